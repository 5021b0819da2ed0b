/*
 * Checks ReduceValidator.validateReduce on a pooling layer. When FileUtilsNN.isDebug is set, it
 * throws RuntimeException if the given output width or height differs from what the kernel, stride
 * and padding give; when the flag is clear, it checks nothing. The @After hook clears the static
 * flag so it doesn't leak into other tests.
 */
package compute;

import static org.junit.Assert.assertThrows;

import com.fenriro.utils.FileUtilsNN;

import org.junit.After;
import org.junit.Test;

public class ReduceValidatorTest {
    // A 3x4 pooling with stride 3x4 takes a 9x16 map to 3x4: pairs are (height, width).
    private static final int[] KERNEL = {3, 4};
    private static final int[] STRIDE = {3, 4};
    private static final int[] PADDING = {0, 0, 0, 0};

    @After
    public void debugOff() {
        FileUtilsNN.isDebug = false;
    }

    @Test
    public void acceptsTheOutputSizeTheLayerGives() {
        FileUtilsNN.isDebug = true;
        // Arguments run input width 16, height 9, then output width 4, height 3: (16 - 4) / 4 + 1
        // = 4 and (9 - 3) / 3 + 1 = 3.
        ReduceValidator.validateReduce("POOL", 16, 9, 4, 3, KERNEL, STRIDE, PADDING);
    }

    @Test
    public void rejectsAWrongWidthOrAWrongHeight() {
        FileUtilsNN.isDebug = true;
        assertThrows(RuntimeException.class,
                () -> ReduceValidator.validateReduce("POOL", 16, 9, 5, 3, KERNEL, STRIDE, PADDING));
        assertThrows(RuntimeException.class,
                () -> ReduceValidator.validateReduce("POOL", 16, 9, 4, 4, KERNEL, STRIDE, PADDING));
    }

    @Test
    public void checksNothingWithDebugOff() {
        // Outputs 5 and 4 are both wrong; only the cleared flag keeps this call from throwing.
        ReduceValidator.validateReduce("POOL", 16, 9, 5, 4, KERNEL, STRIDE, PADDING);
    }
}
