/*
 * Sends Runnables to the main thread through one shared Handler, or to the background on
 * AsyncTask's shared pool or a fresh Thread.
 */
package com.pay.ad.manager.util;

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
        // The AsyncTask pool is a ThreadPoolExecutor, so the cast holds; tasks share that pool
        // with other AsyncTask users.
        return (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public static void removeMainCallbacks(Runnable runnable){
        // Removes only callbacks posted through this class's handler, not those posted via
        // HandlerUtil.mainHandler, which is a separate instance.
        mainHandler.removeCallbacks(runnable);
    }
    @SuppressLint("NewApi")
    public static void executeInBackground(Runnable runnable) {
        getThreadPool().execute(runnable);
    }

    public static void runInBackground(Runnable runnable, boolean isNewThread) {
        if (isNewThread) {
            new Thread(runnable).start();
            return;
        }
        executeInBackground(runnable);
    }


    public static void postDelayedOnMain(Runnable runnable, long delayMillis){
        mainHandler.postDelayed(runnable, delayMillis);
    }
    /**
     * 在主线程执行，如果当前执行线程不是main、就切换到主线程
     */
    public static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns; on other threads
        // it is queued and runs later.
        if (Thread.currentThread() == mainLooper.getThread()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }
}
