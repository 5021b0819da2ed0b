/*
 * Home screen with two entries found in the host activity's views: one asks for camera permission
 * and opens the beauty preview when it is granted, the other opens the help screen. A denial shows
 * a toast, and a permanent denial also opens the app's system settings page.
 */
package com.welnovo.beautymaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.activity.BeautyPreviewActivity;
import com.welnovo.beautymaster.activity.HelpActivity;
import com.welnovo.beautymaster.util.ToastUtil;

import java.util.List;

public class HomeFragment extends BaseFragment {
    public HomeFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_home, container, false);
        // Relies on onAttach having already stored the activity, which happens before onCreateView
        // runs.
        initListeners(view);
        return view;
    }

    private void initListeners(View view) {
        // Both layouts are looked up in the attached activity's views rather than in the inflated
        // one, so these ids must be findable there.
        ViewGroup suiteLayout = getAttachedActivity().findViewById(R.id.suite_layout);
        suiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });

        ViewGroup helpLayout = getAttachedActivity().findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Failures to start the screen are printed and swallowed, so a tap cannot
                    // crash the fragment.
                    getAttachedActivity().startActivity(new Intent(getAttachedActivity(), HelpActivity.class));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestCameraPermission() {
        // The preview opens only from onGranted, after the camera permission is held.
        XXPermissions.with(getAttachedActivity())
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtil.showToast(R.string.permission_denied);
                        // never signals a permanent denial, so the app details settings page is
                        // the only place left to grant the permission.
                        if(never){
                            try {
                                // The URI is "package:" followed by this app's package name, so
                                // settings opens this app's own page.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        android.net.Uri.parse("package:" + getAttachedActivity().getPackageName()));
                                getAttachedActivity().startActivity(intent);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        try {
                            getAttachedActivity().startActivity(new Intent(getAttachedActivity(), BeautyPreviewActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
