package fp16;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Conversions between float and half precision (fp16) values.
 */
public final class HalfFloat {

    private static float halfToFloat(final int half) {
        int mantissa = half & 0x03FF;

        int exp = half & 0x7C00;
        if (exp == 0x7C00) { // NaN/Inf
            exp = 0x3fc00; // float NaN/Inf
        } else if (exp != 0) { // normalized value
            exp += 0x1c000; // exp - 15 + 127
        } else if (mantissa != 0) {// && exp==0 -> subnormal
            exp = 0x1c400; // make it normal
            do {
                mantissa <<= 1;// mantissa * 2
                exp -= 0x400; // decrease exp by 1
            } while ((mantissa & 0x400) == 0); // while not normal
            mantissa &= 0x3ff; // discard subnormal bit
        }// else +/-0 -> +/-0

        return Float.intBitsToFloat(// combine all parts
                ((half & 0x8000) << 16) // sign << ( 31 - 15 )
                        | ((exp | mantissa) << 13)); // value << ( 23 - 10 )
    }

    private static int floatToHalf(final float f) {
        final int bits = Float.floatToIntBits(f);

        final int s = (bits >>> 16) & 0x8000; // sign only
        final int abs = bits & 0x7fffffff; // value without sign
        // Adding half of the 13 bits dropped on packing rounds to nearest, with ties away from
        // zero.
        final int rounded = abs + 0x1000; // round the value before pack

        // 0x47800000 is 65536.0f; anything rounding to it or above cannot fit a finite half.
        if (rounded >= 0x47800000) {
            if (abs >= 0x47800000) { // too large, Inf or NaN
                if (rounded < 0x7f800000) {
                    return s | 0x7c00; // Inf
                }
                return ((bits & 0x7fffff) >>> 13) | (s | 0x7c00); // Inf/NaN keeps its mantissa
            }
            // Largest finite half, 65504; finite values that round past it clamp here.
            return s | 0x7bff; // MAX_FFFF
        }

        // 0x38800000 is 2^-14, the smallest normal half.
        if (rounded >= 0x38800000) { // normalized value
            // Subtracting 0x37fff000 rebiases the exponent by 112 and removes the rounding addend.
            // For example, 1.0f (0x3f800000) gives 0x3C00.
            return ((abs - 0x37fff000) >>> 13) | s; // exp - 127 + 15, rounded
        }

        // 0x33000000 is 2^-25, half the smallest subnormal half; anything rounding below it
        // becomes zero.
        if (rounded < 0x33000000) {
            return s; // zero
        }

        // subnormal: add implicit 1, round and shift
        final int e = abs >>> 23; // exponent
        // The added term is half of the lowest bit kept by the final shift, so subnormals also
        // round to nearest.
        return ((((bits & 0x7fffff) | 0x800000) + (0x800000 >>> (e - 102))) >>> (126 - e)) | s;
    }


    // creates a native (direct) buffer
    @NonNull
    public static ShortBuffer toHalfBuffer(@NonNull float[] src) {
        // Two bytes per value, since a half is half the size of a float.
        ShortBuffer shortBuffer = ByteBuffer.allocateDirect(src.length * Float.BYTES / 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        for (int i = 0; i < src.length; i++) {
            short aShort = (short) (floatToHalf(src[i]) & 0xffff);
            shortBuffer.put(aShort);
        }
        // Position goes back to 0 so the caller reads from the first value.
        shortBuffer.rewind();
        return shortBuffer;
    }


    public static void fromHalfBuffer(@NonNull ShortBuffer src, @NonNull float[] dest) {
        // src needs at least dest.length values from position 0 or get() throws; it is left at
        // position 0.
        src.rewind();
        for (int i = 0; i < dest.length; i++) {
            short aShort = src.get();
            dest[i] = halfToFloat(aShort & 0xffff);
        }
        src.rewind();
    }

    public static boolean isClose(double maxRelDiff, float a, float b) {
        double amax = Math.abs(a - b);
        double rmax = (Math.abs(a + b) * maxRelDiff / 2);
        // Relative test against the mean magnitude, with maxRelDiff also acting as an absolute
        // floor near zero. With 0.01, the values 100 and 100.5 differ by 0.5 against a limit of
        // about 1.0, so they count as close.
        return amax <= rmax || amax <= maxRelDiff;
    }
}
