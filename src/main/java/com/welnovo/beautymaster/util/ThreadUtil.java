/*
 * Runs work on the main thread, on a shared pool or on a new thread. Main-thread work goes through
 * one Handler, so it can be delayed or cancelled.
 */
package com.welnovo.beautymaster.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class ThreadUtil {
    public static Looper mainLooper = Looper.getMainLooper();
    public static Handler mainHandler = new Handler(mainLooper);
    private static ExecutorService executor = null;

    @SuppressLint("NewApi")
    public static ExecutorService getThreadPool() {
        // Reuses AsyncTask's shared thread pool executor instead of creating a new pool.
        return (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public static void cancel(Runnable runnable) {
        // Removes only pending posts of this exact Runnable on mainHandler, so work that is
        // already running or was sent to the pool is unaffected.
        mainHandler.removeCallbacks(runnable);
    }

    @SuppressLint("NewApi")
    public static void executeOnPool(Runnable runnable) {
        getThreadPool().execute(runnable);
    }

    public static void runAsync(Runnable runnable, boolean useNewThread) {
        if (useNewThread) {
            new Thread(runnable).start();
        } else {
            executeOnPool(runnable);
        }
    }

    public static void runDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns, and from any
        // other thread it is queued.
        if (Thread.currentThread() == mainLooper.getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
