/*
 * Pairs a receiver's ActivityInfo with its declared filters as one value. Both references are
 * stored as given, with no copy.
 */
package com.elrozo.virtual.remote;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import java.util.List;

/**
 * A guest's manifest receiver with the filters it declares.
 */
public class ReceiverInfo {

    public ActivityInfo activityInfo;
    public List<IntentFilter> filters;

    public ReceiverInfo(ActivityInfo activityInfo, List<IntentFilter> filters) {
        this.activityInfo = activityInfo;
        this.filters = filters;
    }
}
