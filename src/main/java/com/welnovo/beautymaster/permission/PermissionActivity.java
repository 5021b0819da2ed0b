/*
 * Runs one runtime-permission request for a caller that PermissionsUtil registered under a key,
 * then reports the outcome to that caller's PermissionListener and closes. onCreate reads the
 * permission list, listener key, tip flag and tip texts from the intent. onResume checks the
 * permissions or requests them. onRequestPermissionsResult either reports the grant or, when the
 * tip is enabled, shows a dialog that leads the user to the app's settings page. The shouldRequest
 * flag flips on each resume, so the resume right after the system prompt is skipped, while the
 * resume after coming back from settings checks again.
 */
package com.welnovo.beautymaster.permission;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.activity.ActivityCore;

import java.io.Serializable;

public class PermissionActivity extends AppCompatActivity
{
    /**
     * Request code matched in onRequestPermissionsResult; a result carrying any other code takes
     * the tip or denied path.
     */
    private static final int REQUEST_CODE = 0x40;
    private String[] permissions;
    private String listenerKey;
    private boolean showTip;
    /**
     * True when the next onResume should check the permissions and, if needed, request them; see
     * onResume for how it flips.
     */
    private boolean shouldRequest;
    private PermissionsUtil.TipInfo tipInfo;

    /**
     * Fallback dialog texts, used field by field when the matching TipInfo field is null or empty.
     */
    private final String defaultTitle = "帮助";
    private final String defaultMessage = "当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。";
    private final String defaultCancel = "取消";
    private final String defaultEnsure = "设置";

    /**
     * The listener is removed before it is called, so for one key the callback runs at most once;
     * a later removal for the same key returns null.
     */
    private void notifyDenied()
    {
        final PermissionListener listener = PermissionsUtil.removeListener(listenerKey);
        if (null != listener)
            listener.onDenied(permissions);
        finish();
    }

    private void notifyGranted()
    {
        final PermissionListener listener = PermissionsUtil.removeListener(listenerKey);
        if (null != listener)
            listener.onGranted(permissions);
        finish();
    }

    private void requestRuntimePermissions(final String[] permissions)
    {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so it ends only through its
     * buttons. The negative button reports denial and finishes. The positive button opens the
     * settings page and leaves this activity running, so onResume checks again on return.
     */
    private void showTipDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TextUtils.isEmpty(tipInfo.title) ? defaultTitle : tipInfo.title);
        builder.setMessage(TextUtils.isEmpty(tipInfo.content) ? defaultMessage : tipInfo.content);
        builder.setNegativeButton(TextUtils.isEmpty(tipInfo.cancel) ? defaultCancel : tipInfo.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                notifyDenied();
            }
        });
        builder.setPositiveButton(TextUtils.isEmpty(tipInfo.ensure) ? defaultEnsure : tipInfo.ensure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PermissionsUtil.openAppSettings(PermissionActivity.this);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // ActivityCore.fixOrientation is called only on API 26, and before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            ActivityCore.fixOrientation(this);
        super.onCreate(savedInstanceState);
        // Without a "permission" extra the activity finishes at once and no listener is called;
        // shouldRequest stays false, so no request is made.
        if (null == getIntent() || (!getIntent().hasExtra("permission")))
            finish();
        else
        {
            shouldRequest = true;
            permissions = getIntent().getStringArrayExtra("permission");
            listenerKey = getIntent().getStringExtra("key");
            // The tip dialog stays on unless the caller passes showTip false.
            showTip = getIntent().getBooleanExtra("showTip", true);
            Serializable serializable = getIntent().getSerializableExtra("tip");
            // A missing "tip" extra (PermissionsUtil passes null when the caller gives no TipInfo)
            // makes the texts come from string resources instead.
            if (serializable == null)
            {
                tipInfo = new PermissionsUtil.TipInfo(getResources().getString(R.string.permission_title),
                        getResources().getString(R.string.permission_content),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.confirm));
            }
            else
            {
                tipInfo = (PermissionsUtil.TipInfo) serializable;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Drops a listener that never got a result, so the static map does not keep it after the
        // activity is gone; a recreated activity (rotation) still finds it.
        if (isFinishing())
            PermissionsUtil.removeListener(listenerKey);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted needs the matching code, a non-empty result array with every entry granted, and
        // a fresh check that still finds all permissions held. Anything else, including an empty
        // result array, takes the tip or denied branch.
        if (REQUEST_CODE == requestCode && PermissionsUtil.allGranted(grantResults) && PermissionsUtil.hasPermissions(this, permissions))
            notifyGranted();
        else if (showTip)
            showTipDialog();
        else
            notifyDenied();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sequence: the first resume after onCreate requests and clears the flag. The resume after
        // the system prompt closes sets it back without checking. If the user then opens settings
        // from the tip dialog, the resume on return sees true and checks again, either reporting
        // granted or requesting once more.
        if (shouldRequest)
        {
            // Permissions that are already held are reported without showing the system prompt.
            if (PermissionsUtil.hasPermissions(this, permissions))
                notifyGranted();
            else
            {
                requestRuntimePermissions(permissions);
                shouldRequest = false;
            }
        }
        else
        {
            shouldRequest = true;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation)
    {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        {
            // orientation requests are ignored on Android 8.0
        }
        else
            super.setRequestedOrientation(requestedOrientation);
    }
}
