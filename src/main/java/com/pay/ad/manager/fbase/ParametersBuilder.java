/*
 * Wraps one Bundle that each put method writes into and getBundle returns, so a caller holding the
 * returned Bundle sees every later put; a repeated key replaces the earlier value.
 */
package com.pay.ad.manager.fbase;

import android.os.Bundle;

public class ParametersBuilder {
    private final Bundle bundle = new Bundle();

    public ParametersBuilder() {
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    public final void putDouble(String key, double value) {
        this.bundle.putDouble(key, value);
    }



    public final void putLong(String key, long value) {
        this.bundle.putLong(key, value);
    }

    public final void putBundle(String key, Bundle value) {
        this.bundle.putBundle(key, value);
    }


    public final void putParcelableArray(String key, Bundle[] value) {
        this.bundle.putParcelableArray(key, value);
    }

    public final void putString(String key, String value) {
        this.bundle.putString(key, value);
    }


}
