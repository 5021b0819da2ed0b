/*
 * Carries the install flags from the caller to the installer.
 */
package com.elrozo.virtual.remote;

/**
 * How a package is installed into the virtual space.
 */
public class VAppInstallerParams {

    public int installFlags;

    public VAppInstallerParams(int installFlags) {
        this.installFlags = installFlags;
    }
}
