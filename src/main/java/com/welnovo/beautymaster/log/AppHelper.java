/*
 * Creates files and folders, and checks whether logs can be written.
 */
package com.welnovo.beautymaster.log;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import androidx.core.content.PermissionChecker;

import java.io.File;
import java.io.IOException;

public class AppHelper {
    /**
     * Creates the file and its missing parent folders; an existing file is kept as it is.
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent; then only the file itself is created, relative to the
        // working directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            // createNewFile throws IOException when its folder could not be made, and that
            // exception reaches the caller.
            file.createNewFile();
        }
        return file;
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The logs go to external storage, so they are off while it is not mounted or the app may not
     * write there.
     */
    public static boolean isLogDisabled(Context context) {
        // Either an unmounted storage or a missing write permission is enough to turn logging off.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED;
    }
}
