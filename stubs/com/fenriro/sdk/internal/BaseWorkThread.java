package com.fenriro.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Stand-in for the face-AR SDK's work thread base (see README "Stand-ins"): a thread with its own
 * Looper. preRunInit runs on the thread before its first message, postRunClear after its Looper
 * quits; startAndGetHandler starts it and waits for its handler.
 */
public abstract class BaseWorkThread<H extends Handler> extends Thread {
    private H handler;

    public BaseWorkThread(String name) {
        super(name);
    }

    @NonNull
    protected abstract H constructHandler();

    protected void preRunInit() {
    }

    protected void postRunClear() {
    }

    @Override
    public void run() {
        Looper.prepare();
        H created = constructHandler();
        preRunInit();
        synchronized (this) {
            handler = created;
            notifyAll();
        }
        Looper.loop();
        postRunClear();
    }

    @NonNull
    public synchronized H startAndGetHandler() {
        start();
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return handler;
    }
}
