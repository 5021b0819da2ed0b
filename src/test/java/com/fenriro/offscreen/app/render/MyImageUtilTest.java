/*
 * Checks MyImageUtil's colour conversions on a 4x4 RGBA frame of four solid 2x2 blocks, whose
 * expected BT.601 luma and chroma are listed in the constants. rgba2Nv21 and rgba2Yv12 read the
 * frame bottom row first and differ only in chroma layout. rgba2yuv420 reads top down and writes
 * U,V pairs followed by V,U pairs. The other tests build padded TestImage planes to check that
 * YUV_420_888toNV21 drops the row padding and that rgba2ImageYUV writes each plane at its own row
 * stride.
 */
package com.fenriro.offscreen.app.render;

import static org.junit.Assert.assertArrayEquals;

import android.media.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyImageUtilTest {
    // 4x4 picture of 2x2 blocks: red, green on top; blue, white below.
    private static final int[][] BLOCKS = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}, {255, 255, 255}};
    // BT.601 values of those blocks, in the same order.
    private static final int[] Y = {82, 144, 41, 235};
    private static final int[] U = {90, 54, 240, 128};
    private static final int[] V = {240, 34, 110, 128};
    /**
     * Luma of the 16 pixels in row order: each block's value appears twice per row, over two rows.
     */
    private static final int[] LUMA = {82, 82, 144, 144, 82, 82, 144, 144, 41, 41, 235, 235, 41, 41, 235, 235};

    /**
     * With bottomUp, picture row r is stored at memory row 3-r, so a converter that reads bottom
     * up still yields LUMA in top-down order.
     */
    private static byte[] frame(boolean bottomUp) {
        byte[] rgba = new byte[4 * 4 * 4];
        for (int row = 0; row < 4; row++) {
            for (int x = 0; x < 4; x++) {
                // Block index: top-left 0, top-right 1, bottom-left 2, bottom-right 3; for example
                // row 3, x 1 gives (3/2)*2 + 1/2 = 2, the blue block.
                int[] c = BLOCKS[(row / 2) * 2 + x / 2];
                int i = ((bottomUp ? 3 - row : row) * 4 + x) * 4;
                rgba[i] = (byte) c[0];
                rgba[i + 1] = (byte) c[1];
                rgba[i + 2] = (byte) c[2];
                rgba[i + 3] = (byte) 255;
            }
        }
        return rgba;
    }

    private static int[] unsigned(byte[] bytes, int from, int to) {
        int[] out = new int[to - from];
        for (int i = from; i < to; i++) {
            // Masking with 0xff undoes sign extension, so the byte -21 reads as 235.
            out[i - from] = bytes[i] & 0xff;
        }
        return out;
    }

    private static int[] join(int[] a, int... b) {
        // Copies a at its full length, then appends b after it.
        int[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void rgbaBecomesNv21Yv12AndYuv420Planes() {
        byte[] nv21 = MyImageUtil.rgba2Nv21(frame(true), 4, 4);
        // NV21 layout: 16 luma bytes, then one V,U pair per 2x2 block.
        assertArrayEquals(join(LUMA, V[0], U[0], V[1], U[1], V[2], U[2], V[3], U[3]), unsigned(nv21, 0, 24));

        byte[] yv12 = MyImageUtil.rgba2Yv12(frame(true), 4, 4);
        // YV12 layout: all four V values, then all four U values.
        assertArrayEquals(join(LUMA, V[0], V[1], V[2], V[3], U[0], U[1], U[2], U[3]), unsigned(yv12, 0, 24));

        // Read top-down; U,V pairs then V,U pairs.
        byte[] yuv = MyImageUtil.rgba2yuv420(frame(false), 4, 4);
        // 32 bytes in all: 16 luma, 8 in U,V pairs, then 8 in V,U pairs.
        assertArrayEquals(join(join(LUMA, U[0], V[0], U[1], V[1], U[2], V[2], U[3], V[3]),
                V[0], U[0], V[1], U[1], V[2], U[2], V[3], U[3]), unsigned(yuv, 0, 32));
    }

    @Test
    public void yuv420888BecomesNv21WithoutRowPadding() {
        // Row stride 6 for 4 visible pixels; the last row needs only its 4 pixels, so the buffer
        // is 6*3+4 = 22 bytes.
        byte[] y = new byte[6 * 3 + 4];
        for (int row = 0; row < 4; row++) {
            for (int x = 0; x < 4; x++) {
                y[row * 6 + x] = (byte) (row * 10 + x);
            }
        }
        // V,U pairs as the V plane sees them, and the U plane one byte on; 99 is row padding.
        byte[] v = {50, 60, 51, 61, 99, 99, 52, 62, 53};
        // At pixel stride 2, v yields 50,51 on row 0 (offsets 0, 2) and 52,53 on row 1 (offsets 6,
        // 8); u yields 60..63 the same way.
        byte[] u = {60, 51, 61, 99, 99, 52, 62, 53, 63};
        Image image = new TestImage(4, 4, 0, TestImage.plane(y, 6, 1), TestImage.plane(u, 6, 2), TestImage.plane(v, 6, 2));

        // The expected output is the 16 luma bytes without the padding gaps, followed by V,U
        // pairs.
        byte[] nv21 = MyImageUtil.YUV_420_888toNV21(image);

        assertArrayEquals(new int[]{0, 1, 2, 3, 10, 11, 12, 13, 20, 21, 22, 23, 30, 31, 32, 33,
                50, 60, 51, 61, 52, 62, 53, 63}, unsigned(nv21, 0, nv21.length));
    }

    @Test
    public void rgbaIntoPaddedPlanarImageUsesEachPlanesRowStride() {
        byte[] y = new byte[6 * 3 + 4];
        // Two chroma pixels per row at row strides 4 and 5 need 4+2 and 5+2 bytes.
        byte[] u = new byte[4 + 2];
        byte[] v = new byte[5 + 2];
        Image image = new TestImage(4, 4, 0, TestImage.plane(y, 6, 1), TestImage.plane(u, 4, 1), TestImage.plane(v, 5, 1));

        MyImageUtil.rgba2ImageYUV(frame(true), image);

        // Padding bytes stay zero because only 4 luma bytes are written in each 6-byte row.
        assertArrayEquals(new int[]{82, 82, 144, 144, 0, 0, 82, 82, 144, 144, 0, 0,
                41, 41, 235, 235, 0, 0, 41, 41, 235, 235}, unsigned(y, 0, y.length));
        assertArrayEquals(new int[]{U[0], U[1], 0, 0, U[2], U[3]}, unsigned(u, 0, u.length));
        // The second V row starts at offset 5, its row stride.
        assertArrayEquals(new int[]{V[0], V[1], 0, 0, 0, V[2], V[3]}, unsigned(v, 0, v.length));
    }
}
