/*
 * Cuts the fragment view hook for dialogs down to the two arguments that subclasses use.
 */
package com.pay.ad.manager.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the library's and the app's dialogs: each builds its view in the two-argument
 * onCreateView, which the framework's onCreateView calls.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // savedInstanceState is dropped here, so subclasses restore state in another callback such
        // as onCreate or onViewCreated.
        return onCreateView(inflater, container);
    }

    protected abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container);
}
