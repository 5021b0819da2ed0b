/*
 * Shows long toasts from any thread by posting each one to the main looper, with the application
 * instance as context.
 */
package com.welnovo.beautymaster.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.welnovo.beautymaster.MainApp;

public class ToastUtil {

    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Toast toast;

    private static void initToast() {
        if (toast == null) {
            synchronized (ToastUtil.class) {
                if (toast == null) {
                    toast = Toast.makeText(MainApp.getInstance(), "", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
            }
        }
    }

    public static void showToast(int id) {
        // The string resource is resolved on the calling thread, so an invalid id throws here,
        // before anything is posted.
        showText(MainApp.getInstance().getString(id));
    }

    public static void showText(final String text) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A new toast is made for each message, so toasts shown in quick succession queue
                // up instead of replacing each other.
                Toast.makeText(MainApp.getInstance(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
