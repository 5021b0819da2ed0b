/*
 * Process-wide registry that maps string keys to BinderInvocationStub objects. Both accessors lock
 * the same map, so lookups and registrations from different threads do not interleave.
 */
package com.elrozo.virtual.client.core;

import com.elrozo.virtual.client.hook.base.BinderInvocationStub;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocalManager {

    private static final Map<String, BinderInvocationStub> services = new HashMap<>();

    public static BinderInvocationStub getStub(String key) {
        synchronized (services) {
            return services.get(key);
        }
    }

    /**
     * Replaces any stub already stored under the key; getStub returns null for a key that was
     * never added.
     */
    public static void addStub(String key, BinderInvocationStub invocationStub) {
        synchronized (services) {
            services.put(key, invocationStub);
        }
    }

}
