/*
 * Shows long toasts from any thread by posting to the main Looper. init must be called first,
 * because showToast uses the stored Application.
 */
package com.pay.ad.manager.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static Application application = null;

    public static void init(Application application) {
        // The toast field acts as the once-only guard, so a later init with another Application is
        // ignored.
        if (toast == null) {
            synchronized (ToastUtil.class){
                if (toast == null) {
                    toast = Toast.makeText(application, "", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtil.application = application;
                }
            }
        }
    }

    public static void showToastById(int strId) {
        showToast(application.getString(strId));
    }

    public static void showToast(final String string) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new Toast is made for each call, with the Application as its context.
                Toast.makeText(application, string, Toast.LENGTH_LONG).show();
            }
        });
    }
}
