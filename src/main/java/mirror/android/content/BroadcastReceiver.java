/*
 * Reaches the mToken field of the nested PendingResult class by reflection. The nested class is
 * named with a $ because that is the form Class.forName expects.
 */
package mirror.android.content;

import android.os.IBinder;

import mirror.RefClass;
import mirror.RefObject;

/**
 * Reflection holder for android.content.BroadcastReceiver.
 */
public class BroadcastReceiver {

    public static class PendingResult {

        public static final Class<?> TYPE = RefClass.load("android.content.BroadcastReceiver$PendingResult");

        /**
         * The token that identifies the broadcast to the system.
         */
        public static final RefObject<IBinder> mToken = new RefObject<>(TYPE, "mToken");
    }
}
