/*
 * Lifecycle listener for hosted apps: three app-level hooks carry the package name, the process
 * name and a Context or Application, and the remaining hooks report per-activity events. EMPTY
 * implements every method as a no-op, so it serves as a default that ignores all events.
 */
package com.elrozo.virtual.client.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * All thirteen methods are abstract, so an implementer must define every one of them, even when it
 * only cares about a few events.
 */
public interface AppCallback {

    void onAppAttachedBaseContext(String packageName, String processName, Context context);


    void onAppLoaded(String packageName, String processName, Application application);


    void onAppReady(String packageName, String processName, Application application);


    void onActivityCreated(Activity activity);


    void onActivityRestarted(Activity activity);


    void onActivityStarted(Activity activity);


    void onActivityStopped(Activity activity);


    void onActivityResumed(Activity activity);


    void onActivityPaused(Activity activity);


    void onActivityNewIntent(Activity activity);


    void onActivityConfigChanged(Activity activity);


    void onActivitySaveInstanceState(Activity activity);


    void onActivityDestroyed(Activity activity);

    /**
     * Shared stateless instance, so one object can be handed to any number of callers. Its methods
     * are declared in a different order from the interface, which has no effect on behavior.
     */
    public static final AppCallback EMPTY = new AppCallback() {
        @Override
        public void onActivityConfigChanged(Activity activity) {
        }

        @Override
        public void onAppAttachedBaseContext(String packageName, String processName,
                Context context) {
        }

        @Override
        public void onAppLoaded(String packageName, String processName, Application application) {
        }

        @Override
        public void onAppReady(String packageName, String processName, Application app) {
        }

        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityRestarted(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityNewIntent(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
