/*
 * Holds four path strings for a package's code, optimized output, library and native locations;
 * the fields are public and mutable, and the constructor stores them unchecked.
 */
package com.elrozo.virtual.client;

public class DexOverride {
    public String dexPath;
    public String optimizedPath;
    public String libraryPath;

    public String nativePath;

    public DexOverride(String dexPath, String optimizedPath, String libraryPath, String nativePath) {
        this.dexPath = dexPath;
        this.optimizedPath = optimizedPath;
        this.libraryPath = libraryPath;
        this.nativePath = nativePath;
    }
}
