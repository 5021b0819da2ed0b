/*
 * Decides whether an APK's native libraries match the bitness of the current runtime by scanning
 * its zip entries for lib/ folders. isCompatible scans each file once and caches the result. An
 * APK with no recognised native folder is treated as compatible on either runtime.
 */
package com.welnovo.beautymaster.util;

import com.elrozo.virtual.client.env.VirtualRuntime;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AbiUtils {

    /**
     * Keyed by File, so a path is scanned only once per process, and later changes to that file
     * are not seen.
     */
    private static final Map<File, AbiUtils> cache = new HashMap<>();
    private final Set<String> abis = new HashSet<>();


    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // ignore exception
                }
            }
        }
    }

    public static boolean isCompatible(File apkPath) {
        AbiUtils utils = cache.get(apkPath);
        if (utils == null) {
            utils = new AbiUtils(apkPath);
            cache.put(apkPath, utils);
        }
        // This also covers a file that could not be read, because the constructor leaves the set
        // empty on any exception, and such a file is reported as compatible.
        if (utils.hasNoAbis()) {
            return true;
        }
        // A 64-bit runtime needs an arm64-v8a folder, and a 32-bit runtime accepts armeabi or
        // armeabi-v7a. For example, an APK with only armeabi-v7a libraries is rejected on a 64-bit
        // runtime.
        if (VirtualRuntime.is64bit()) {
            return utils.hasArm64Lib();
        }
        return utils.hasArm32Lib();
    }

    public AbiUtils(File apkFile) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                if (name.startsWith("lib/arm64-v8a")) {
                    abis.add("arm64-v8a");
                } else if (name.startsWith("lib/armeabi")) {
                    abis.add("armeabi");
                } else if (name.startsWith("lib/armeabi-v7a")) {
                    abis.add("armeabi-v7a");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, and the null check in closeQuietly covers a ZipFile
            // that never opened.
            closeQuietly(zipFile);
        }
    }

    public boolean hasArm32Lib() {
        return abis.contains("armeabi") || abis.contains("armeabi-v7a");
    }

    public boolean hasArm64Lib() {
        return abis.contains("arm64-v8a");
    }

    public boolean hasNoAbis() {
        return abis.isEmpty();
    }

}
