/*
 * Checks HalfFloat's conversion between float arrays and IEEE 754 half-precision bits held in a
 * ShortBuffer, through exact bit patterns and through round trips made with throughHalf.
 */
package fp16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ShortBuffer;

public class HalfFloatTest {

    private static float[] throughHalf(float... values) {
        float[] back = new float[values.length];
        HalfFloat.fromHalfBuffer(HalfFloat.toHalfBuffer(values), back);
        return back;
    }

    @Test
    public void encodesIeeeHalfBits() {
        ShortBuffer half = HalfFloat.toHalfBuffer(new float[]{1f, -2f, 65504f, 0x1p-24f});
        // Shorts are signed, so & 0xffff reads them as unsigned; 0xC000 would otherwise read as
        // -16384.
        assertEquals(0x3C00, half.get(0) & 0xffff);
        assertEquals(0xC000, half.get(1) & 0xffff);
        assertEquals(0x7BFF, half.get(2) & 0xffff);
        // 2^-24 is the smallest half subnormal, so it encodes as the lowest bit alone.
        assertEquals(0x0001, half.get(3) & 0xffff);
    }

    @Test
    public void powersOfTwoAndSubnormalsComeBackExactly() {
        float[] values = {1f, 2f, 0.5f, -4f, 1024f, 0x1p-14f, 0x1p-24f, 0x1p-20f + 0x1p-24f, 0f};
        assertArrayEquals(values, throughHalf(values), 0f);
    }

    @Test
    public void outOfRangeValuesSaturateVanishOrRound() {
        // 65519 is below 65520, halfway from 65504 to the next step of 32, so it rounds down.
        // 70000 overflows to infinity. 1e-9 is below half of 2^-24 and becomes 0. 1.0006 lies
        // nearer 1 + 2^-10 (about 1.000977) than 1.
        float[] back = throughHalf(70000f, -70000f, 65519f, 1e-9f, 1.0006f, Float.NaN);
        assertEquals(Float.POSITIVE_INFINITY, back[0], 0f);
        assertEquals(Float.NEGATIVE_INFINITY, back[1], 0f);
        assertEquals(65504f, back[2], 0f);
        assertEquals(0f, back[3], 0f);
        assertEquals(1f + 0x1p-10f, back[4], 0f);
        assertTrue(Float.isNaN(back[5]));
    }
}
