/*
 * Process-wide singleton that forwards typed reads and writes to an SpProvider built in init, so
 * values live behind the content provider. init must run before any put, remove or the int, long
 * and boolean gets, which use provider or editor without a null check; contains and getString
 * instead answer false and "" before init. Each put commits at once, and every method locks on the
 * instance, so the one shared editor is never used by two threads through this class at the same
 * time.
 */
package com.elrozo.virtual.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private SharedPreferences.Editor editor;
    Context context;
    private SpProvider provider;

    private SharedPreferencesUtil() {
    }

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil();
                }
            }
        }
        return instance;
    }

    public synchronized void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public synchronized boolean contains(String key) {
        if (provider == null) {
            return false;
        }
        return provider.contains(key);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return provider.getBoolean(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        return provider.getInt(key, defValue);
    }

    public synchronized String getString(String key) {
        if (provider == null) {
            return "";
        }
        return provider.getString(key, "");
    }

    public synchronized long getLong(String key, long defValue) {
        return provider.getLong(key, defValue);
    }

    public synchronized void init(Context context) {
        // The application context outlives any single activity, so holding it in the singleton
        // keeps no activity alive.
        this.context = context.getApplicationContext();
        provider = new SpProvider(this.context);
        editor = provider.edit();
    }

    public synchronized void remove(String key) {
        // The removal is sent only when the provider reports the key as present, which costs one
        // query before the update.
        if (provider.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }

    public synchronized void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public synchronized void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public synchronized void putString(String key, String value) {
        // A null value is dropped, so putString(key, null) leaves any existing value in place
        // rather than removing it.
        if (value == null) {
            return;
        }
        editor.putString(key, value);
        editor.commit();
    }
}
