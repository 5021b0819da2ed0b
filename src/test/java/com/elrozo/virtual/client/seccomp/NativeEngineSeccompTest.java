/*
 * Checks that, when loadNativeLibrary runs under Robolectric without the native library, both path
 * translations return their input unchanged rather than failing.
 */
package com.elrozo.virtual.client.seccomp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeEngineSeccompTest {

    @Test
    public void pathsComeBackUnchangedWithoutTheNativeLibrary() {
        NativeEngineSeccomp.loadNativeLibrary();
        assertEquals("/data/data/com.whatsapp/files", NativeEngineSeccomp.translateToGuestPath("/data/data/com.whatsapp/files"));
        assertEquals("/sdcard/WhatsApp", NativeEngineSeccomp.translateToHostPath("/sdcard/WhatsApp"));
    }
}
