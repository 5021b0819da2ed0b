/*
 * Writes data files into the Robolectric application's external files folder and reads them back
 * through FileUtilsNN, which is given that application with setContext before any read. It checks
 * little-endian short and float decoding and how each reader treats a file that is not there.
 */
package com.fenriro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsNNTest {

    /**
     * Writes the whole backing array, including any bytes the buffer's puts never reached, which
     * stay zero.
     */
    private static void write(File file, ByteBuffer data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
    }

    @Test
    public void readsShortAndFloatDataUnderTheAppsFilesFolder() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        FileUtilsNN.setContext(app);
        File folder = app.getExternalFilesDir(null);
        // Three little-endian shorts in 6 bytes.
        write(new File(folder, "weights.bin"),
                ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x3C00)
                        .putShort((short) -2).putShort((short) 7));
        // Two floats and two stray bytes.
        write(new File(folder, "layer.float32"),
                ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).putFloat(-2f));

        ShortBuffer shorts = FileUtilsNN.readShortBuffer("weights.bin");
        // Six bytes give three shorts.
        assertEquals(3, shorts.remaining());
        assertEquals(0x3C00, shorts.get(0));
        assertEquals(-2, shorts.get(1));
        assertEquals(7, shorts.get(2));
        // A delta of 0 demands exact values.
        assertArrayEquals(new float[]{1.5f, -2f}, FileUtilsNN.readFloatArray("layer.float32"), 0f);
    }

    @Test
    public void aMissingFileIsNullForTheTryReaderAndAnErrorForTheOthers() {
        FileUtilsNN.setContext(RuntimeEnvironment.getApplication());
        // The try reader returns null for a missing file, where readShortBuffer throws a
        // RuntimeException naming the file.
        assertNull(FileUtilsNN.tryReadFloatArray("missing.float32"));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> FileUtilsNN.readShortBuffer("missing.bin"));
        assertEquals("FLOAT Data reading error fileName = missing.bin", e.getMessage());
    }
}
