/*
 * Checks that BitmapManager's planar-to-interleaved conversion of a 4x4 frame packs the chroma as
 * alternating U,V bytes after the untouched luma, and that the reverse conversion restores the
 * original planes byte for byte.
 */
package com.elrozo.virtual.beauty.camera1;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BitmapManagerTest {
    @Test
    public void planarAndInterleavedRoundTrip() {
        // 4x4: Y 0..15, U 16..19, V 20..23.
        byte[] planar = new byte[24];
        for (int i = 0; i < planar.length; i++) {
            planar[i] = (byte) i;
        }
        byte[] interleaved = new byte[24];
        BitmapManager.planarToInterleaved(planar, interleaved, 4, 4);
        // Chroma starts at 16, right after the 4*4 luma bytes, and each U byte i (16..19) is
        // followed by the V byte i+4 (20..23).
        assertArrayEquals(new byte[]{16, 20, 17, 21, 18, 22, 19, 23},
                java.util.Arrays.copyOfRange(interleaved, 16, 24));

        byte[] back = new byte[24];
        BitmapManager.interleavedToPlanar(interleaved, back, 4, 4);
        assertArrayEquals(planar, back);
    }
}
