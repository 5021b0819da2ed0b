/*
 * Reads an archive's entry names to learn which ARM native-library folders it ships, then decides
 * whether the archive fits the bitness of the current runtime. isCompatible keeps one scanned
 * instance per File in a static map, so each file is opened once and later calls reuse the stored
 * set; no code removes entries. An archive with no matching lib folders counts as compatible on
 * any runtime, and so does one that failed to open.
 */
package com.elrozo.virtual.beauty.util;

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
     * ABI names found under lib/; stays empty if the archive holds none or could not be read.
     */
    private final Set<String> abis = new HashSet<>();

    /**
     * Cache keyed by File equality, filled lazily by isCompatible.
     */
    private static final Map<File, AbiUtils> instances = new HashMap<>();

    public AbiUtils(File file) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);

            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();

            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();

                String entryName = entry.getName();

                // The prefix checks run in this order and the first match wins, so each entry adds
                // at most one name.
                if (entryName.startsWith("lib/arm64-v8a")) {
                    abis.add("arm64-v8a");
                } else if (entryName.startsWith("lib/armeabi")) {
                    abis.add("armeabi");
                } else if (entryName.startsWith("lib/armeabi-v7a")) {
                    abis.add("armeabi-v7a");
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing or corrupt file, is only printed; the instance stays
            // usable with an empty set.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; zipFile is still null here if opening the archive
            // threw.
            closeQuietly(zipFile);
        }

    }

    /**
     * Closes each non-null argument in turn and swallows IOException, so one failed close does not
     * stop the rest; a null array does nothing.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                // ignore exception
            }
        }
    }


    public static boolean isCompatible(File file) {
        AbiUtils abiUtils = instances.get(file);
        if (abiUtils == null) {
            abiUtils = new AbiUtils(file);
            instances.put(file, abiUtils);
        }
        // An archive with no native code has nothing to match against, so any process accepts it.
        if (abiUtils.hasNoNativeLibs()) {
            return true;
        }
        // Example: on a 64-bit runtime, an archive with only lib/armeabi entries returns false
        // here.
        if (VirtualRuntime.is64bit()) {
            return abiUtils.hasArm64();
        } else {
            return abiUtils.hasArm32();
        }
    }


    public boolean hasArm32() {
        return abis.contains("armeabi") || abis.contains("armeabi-v7a");
    }

    public boolean hasArm64() {
        return abis.contains("arm64-v8a");
    }

    public boolean hasNoNativeLibs() {
        return abis.isEmpty();
    }
}
