/*
 * Starts permission requests and holds their callbacks between the caller and PermissionActivity.
 * requestPermissionsWithTip answers at once when everything is already granted. Otherwise it
 * stores the listener in a static map under a fresh key and launches PermissionActivity with that
 * key; the activity later removes the listener and calls it. Both check helpers treat an empty
 * array as not granted.
 */
package com.welnovo.beautymaster.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import java.io.Serializable;
import java.util.HashMap;

public class PermissionsUtil
{
    public static final String TAG = "PermissionGrantor";
    /**
     * Listeners waiting for a PermissionActivity result, keyed by the string passed as the "key"
     * extra; an entry stays until removeListener takes it out.
     */
    private static HashMap<String, PermissionListener> listeners = new HashMap<>();

    /**
     * Dialog texts carried to PermissionActivity as a Serializable intent extra; any null or empty
     * field falls back to that activity's default text.
     */
    public static class TipInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
        String title, content, cancel, ensure;
        public TipInfo(
                @Nullable String title,
                @Nullable String content,
                @Nullable String cancel,
                @Nullable String ensure)
        {
            this.title = title;
            this.content = content;
            this.cancel = cancel;
            this.ensure = ensure;
        }
    }

    /**
     * 取出并移除回调
     */
    static PermissionListener removeListener(final String key)
    {
        // Returns null when nothing is stored under key, so a second removal for the same key gets
        // null.
        return listeners.remove(key);
    }

    /**
     * open application settings activity
     */
    public static void openAppSettings(@NonNull Context context)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the settings screen at this app's own detail page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     *
     * 检查权限是否全部允许,有一个未允许或列表为空则返回false
     *
     * @param permissions 权限列表
     */
    public static boolean hasPermissions(@NonNull Context context,
                                         @NonNull String... permissions)
    {
        // Example: an empty array gives false; {CAMERA} with the camera permission held gives
        // true.
        if (permissions.length == 0)
            return false;
        for (String permission : permissions)
        {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     *
     *
     * 判断所有结果是否为允许
     *
     * @param grantResults 结果数组
     */
    public static boolean allGranted(@NonNull int... grantResults)
    {
        // An empty array counts as not granted, so a request that returned no results is handled
        // as denied.
        if (grantResults.length == 0)
            return false;
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     *   自定义提示框
     * @param permissions  权限列表
     * @param showTip     是否显示 AlertDialog
     * @param tipInfo       AlertDialog 属性
     */
    public static void requestPermissionsWithTip(@NonNull Context context,
                                                 @NonNull PermissionListener listener,
                                                 @NonNull String[] permissions,
                                                 boolean showTip,
                                                 @Nullable TipInfo tipInfo)
    {
        // A null listener is only logged; no check, request or callback happens.
        if (listener == null)
            Log.e(TAG, "listener is null");
        else if (hasPermissions(context, permissions))
        {
            // Called synchronously on the caller's thread, and no activity is started.
            listener.onGranted(permissions);
        }
        else
        {
            // The nanosecond clock supplies the key that links this listener to the launched
            // activity.
            String key = String.valueOf(System.nanoTime());
            listeners.put(key, listener);
            Intent intent = new Intent(context, PermissionActivity.class);
            // These extra names must match the ones PermissionActivity.onCreate reads. A null
            // tipInfo is stored as a null extra, which the activity replaces with resource texts.
            intent.putExtra("permission", permissions);
            intent.putExtra("key", key);
            intent.putExtra("showTip", showTip);
            intent.putExtra("tip", tipInfo);
            // NEW_TASK lets a non-Activity context, such as an application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * @param permissions 权限列表
     */
    public static void requestPermissions(Context context, PermissionListener listener, String... permissions)
    {
        // Shows the tip dialog with the activity's resource texts.
        requestPermissionsWithTip(context, listener, permissions, true, null);
    }
}
