package com.elrozo.virtual.client.core;

import android.content.Context;

/**
 * Stand-in for the app-virtualization engine's core (the engine that runs another app inside this
 * one is not part of this project; see README "Stand-ins"). Only the members the project calls.
 */
public final class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();
    private Context context;

    public static VirtualCore get() {
        return INSTANCE;
    }

    public void startup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public String getHostPkg() {
        return context.getPackageName();
    }
}
