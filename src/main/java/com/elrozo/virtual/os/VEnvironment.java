/*
 * Gives the virtual space's code the platform's system uid under its own name.
 */
package com.elrozo.virtual.os;

import android.os.Process;

public class VEnvironment {

    public static final int SYSTEM_UID = Process.SYSTEM_UID;
}
