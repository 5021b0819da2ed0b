/*
 * Shows a dialog with the app's version name and a close button. The base class's two-argument
 * view hook inflates the layout and wires it up before returning it, and closing only dismisses
 * the dialog.
 */
package com.welnovo.beautymaster.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welnovo.beautymaster.MainApp;
import com.welnovo.beautymaster.R;
import com.pay.ad.manager.dialog.BaseDialogFragment;
import com.welnovo.beautymaster.util.AppUtil;

public class AboutDialog extends BaseDialogFragment{

    public AboutDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's alert dialog theme in onCreate, before the dialog and its view are
        // built.
        setStyle(STYLE_NORMAL, R.style.AlertDialogStyle);
    }

    @Nullable
    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_about, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_close)
                .setOnClickListener(v -> onCloseClick(v));
        TextView versionText = view.findViewById(R.id.app_update_title);
        versionText.setText(AppUtil.getVersionName(MainApp.getInstance()));
    }

    private void onCloseClick(View v) {
        // Dismisses even after the host's state was saved, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
