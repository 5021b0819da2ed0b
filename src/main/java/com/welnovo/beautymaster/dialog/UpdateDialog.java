/*
 * Shows whether a newer app version exists. When UpdateManager reports one, its title is shown and
 * both the title and the update button open the app store through one shared listener; otherwise a
 * fixed "already latest" text appears and the button is hidden. The close button dismisses the
 * dialog.
 */
package com.welnovo.beautymaster.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.manager.UpdateManager;
import com.pay.ad.manager.dialog.BaseDialogFragment;

public class UpdateDialog extends BaseDialogFragment{
    /**
     * One listener instance is shared by the title and the update button, so both taps do the same
     * thing.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdateManager.getInstance().openMarket();
        }
    };

    public UpdateDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AlertDialogStyle);
    }

    @Nullable
    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_close)
                .setOnClickListener(v -> onCloseClick(v));
        View update = view.findViewById(R.id.app_update);
        TextView title = view.findViewById(R.id.app_update_title);
        if(UpdateManager.getInstance().hasNewVersion()){
            title.setText(UpdateManager.getInstance().getUpdateTitle());
            title.setOnClickListener(updateClickListener);
            update.setOnClickListener(updateClickListener);
        }else{
            title.setText(R.string.app_update_already_latest);
            update.setVisibility(View.GONE);
        }
    }

    private void onCloseClick(View v) {
        // Allows dismissal even after the host's state was saved.
        dismissAllowingStateLoss();
    }
}
