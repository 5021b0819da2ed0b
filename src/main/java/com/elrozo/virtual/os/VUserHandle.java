/*
 * Works out Android user ids from uids.
 */
package com.elrozo.virtual.os;

import android.os.Process;

public class VUserHandle {

    /**
     * Uids of one Android user lie in a range of this size.
     */
    private static final int PER_USER_RANGE = 100000;

    /**
     * The host's Android user this process runs as, not a user of the virtual space.
     */
    public static int realUserId() {
        // Integer division by the per-user range: uid 1010123 gives user 10, and uid 10123 gives
        // user 0.
        return Process.myUid() / PER_USER_RANGE;
    }
}
