/*
 * Fragment base that keeps the host activity from onAttach so subclasses can reach it; it is null
 * before attachment.
 */
package com.welnovo.beautymaster.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment{

    private Activity activity;

    public Activity getAttachedActivity() {
        return activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }
}
