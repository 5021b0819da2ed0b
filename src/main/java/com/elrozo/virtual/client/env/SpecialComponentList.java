/*
 * Keeps guests apart from the host's system components and broadcasts. A small set of host
 * packages stays outside the virtual space, and protectIntentFilter rewrites a guest's filter so
 * that it no longer matches the real system broadcasts in PROTECTED_ACTIONS, only their prefixed
 * names.
 */
package com.elrozo.virtual.client.env;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SpecialComponentList {

    /**
     * Packages whose components stay with the host system and are never run in the virtual space.
     */
    public static final Set<String> SPECIAL_PACKAGES = new HashSet<>(Arrays.asList(
            "android", "com.android.systemui"));

    /**
     * Broadcasts only the system sends. A guest's filter takes them under a private name, so they
     * reach it only when the virtual space passes them on.
     */
    private static final Set<String> PROTECTED_ACTIONS = new HashSet<>(Arrays.asList(
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_USER_PRESENT));

    /**
     * For example, BOOT_COMPLETED becomes "_VA_protected_android.intent.action.BOOT_COMPLETED".
     * The virtual space must send it under this name for a rewritten filter to match.
     */
    public static String protectAction(String action) {
        return "_VA_protected_" + action;
    }

    public static void protectIntentFilter(IntentFilter filter) {
        List<String> renamed = new ArrayList<>();
        Iterator<String> actions = filter.actionsIterator();
        // The null check covers a filter that returns no iterator. Removing through the iterator
        // is the only change made to the filter during the loop.
        while (actions != null && actions.hasNext()) {
            String action = actions.next();
            if (PROTECTED_ACTIONS.contains(action)) {
                actions.remove();
                // New names are gathered and added after the loop, because adding to the filter
                // while iterating would disturb the iterator.
                renamed.add(protectAction(action));
            }
        }
        // Renamed actions go at the end. A filter of {BOOT_COMPLETED, VIEW} ends up as {VIEW,
        // "_VA_protected_…BOOT_COMPLETED"}, and calling this again changes nothing because the
        // prefixed names are not in PROTECTED_ACTIONS.
        for (String action : renamed) {
            filter.addAction(action);
        }
    }
}
