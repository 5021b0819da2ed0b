/*
 * Callback pair that receives the requested permission array once a request ends.
 */
package com.welnovo.beautymaster.permission;

import androidx.annotation.NonNull;

public interface PermissionListener
{
    void onGranted(@NonNull String[] permissions);
    void onDenied(@NonNull String[] permissions);
}
