/*
 * Wraps a ComputeStage with a numeric operation type and an optional test file. run executes the
 * stage and, when reference floats can be loaded, compares the stage's output with them or
 * replaces it. run calls the stage with an identity 4×4 matrix and two zeroed int pairs, then
 * checks the result. The file check loads floats from the given path or, failing that, from a
 * unit_test directory, logs how far the output is from them, and writes the reference values into
 * the output operand. compute and release only forward to the stage.
 */
package gpu.compute;

import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.utils.FileUtilsNN;

import fp16.HalfFloat;

import gpu.Computable;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class Operation implements Computable, ComputeKernel {
    private final String title;
    private final String testFileName;
    private final ComputeStage stage;
    private final float[] expected;
    /**
     * Selects the behaviour in checkAgainstFile. 1 replaces the output with file data; any other
     * value is compared first and must be 0 to 3 for operationName.
     */
    private final int operationType;

    public Operation(int operation, @NonNull ComputeStage stage, @Nullable String testFileName) {
        this.operationType = operation;
        this.title = null;
        this.stage = stage;
        this.testFileName = testFileName;
        this.expected = null;
    }

    private void checkAgainstFile(int drawStep, @NonNull String testFileName) {
        // The inner call only tests whether the plain path loads. If it yields null, the name is
        // looked up under unit_test, so name N becomes unit_test/N.
        float[] expected = FileUtilsNN.tryReadFloatArray(FileUtilsNN.tryReadFloatArray(testFileName) == null
                ? "unit_test" + File.separator + testFileName
                : testFileName);

        // If neither path yields data, the check is skipped without logging.
        if (expected == null) {
            return;
        }

        int elementWidth = stage.getOperand().getWidth();
        int elementHeight = stage.getOperand().getHeight();

        float[] result = stage.getOperand().readFloats();

        // Type 1 does not compare. The output is overwritten with the file data and read back, and
        // the method throws if any value fails HalfFloat.isClose with tolerance 0.075.
        if (operationType == 1) {
            stage.getOperand().writeFloats(expected);
            Log.d("DEBUG8", "[" + Integer.toString(drawStep) + "] OPERATION INPUT. OUTPUT REPLACED WITH FILE = " + this.testFileName + " TYPE = " + stage.getOperand());

            result = stage.getOperand().readFloats();
            for (int i = 0; i < result.length; i++) {
                if (!HalfFloat.isClose(0.075, expected[i], result[i])) {
                    throw new RuntimeException(" DEBUG Fault !!! set [" + i + "] = " + expected[i] + " read [" + i + "] " + result[i]);
                }
            }
        } else {
            // Any type other than 0 to 3 throws here.
            String operation = operationName(operationType);

            Log.d("DEBUG8", "[" + drawStep + "] OPERATION " + operation + " FILE = " + this.testFileName + " Started  result.length = " + result.length);

            boolean matched = true;
            doOneCompare:
            {


                // Stops at the first value outside tolerance and logs it with up to five values
                // before and nine after, e.g. a miss at 20 logs elements 15 to 29. expected must
                // be at least as long as the output or indexing throws.
                for (int i = 0; i < result.length; i++) {
                    if (!HalfFloat.isClose(0.075, result[i], expected[i])) {
                        int start = Math.max(0, i - 5);
                        Log.w("DEBUG8", "[" + Integer.toString(drawStep) + "] OP = " + operation + " FIRST DELTA ON [" + i + "]: was = " + result[i] + " exp = " + expected[i]);
                        for (int k = start; k < Math.min(result.length, i + 10); k++) {
                            Log.w("DEBUG8", "[" + Integer.toString(drawStep) + "] OP = " + operation + " Compare Array element[" + k + "]: was = " + result[k] + " exp = " + expected[k]);
                        }

                        matched = false;
                        break doOneCompare;
                    }
                }
            }

            // The maximum absolute difference is taken over every element, whatever the first miss
            // was, and is reported on both outcomes.
            double maxDelta = 0;
            for (int i = 0; i < result.length; i++) {
                final float was = result[i];
                final float exp = expected[i];

                final double delta = Math.abs(was - exp);
                maxDelta = Math.max(delta, maxDelta);
            }

            if (matched) {
                Log.d("DEBUG8", "[" + Integer.toString(drawStep) + "] OPERATION = " + operation + " FILE = " + this.testFileName + " OK !!  MaxDelta = " + String.format(Locale.ENGLISH, "%8f", maxDelta) + "  " + maxDelta);
            } else {
                Log.e("DEBUG8", "[" + Integer.toString(drawStep) + "] OPERATION = " + operation + " FILE = " + this.testFileName + " FAILED !!  MaxDelta = " + String.format(Locale.ENGLISH, "%8f", maxDelta) + "  " + maxDelta);
            }

            // The reference data replaces the output on both outcomes, so whatever reads this
            // operand next gets the file values even after a failed compare. The read-back loop
            // covers only the shorter array.
            stage.getOperand().writeFloats(expected);
            final float[] written = stage.getOperand().readFloats();
            for (int i = 0; i < Math.min(written.length, expected.length); i++) {
                if (!HalfFloat.isClose(0.075, expected[i], written[i])) {
                    throw new RuntimeException(" DEBUG Fault !!! set [" + i + "] = " + expected[i] + " read [" + i + "] " + written[i]);
                }
            }
        }
    }

    @NonNull
    private static String operationName(int operation) {
        String result;
        switch (operation) {
            case 0:
                result = "CLEAR";
                break;
            case 1:
                result = "INPUT";
                break;
            case 2:
                result = "WORK";
                break;
            case 3:
                result = "OUTPUT";
                break;
            default:
                throw new RuntimeException("UNKNOWN Operation = " + operation);
        }
        return result;
    }

    /**
     * Logs each element outside tolerance at error level without throwing.
     */
    private void checkExpected(@NonNull float[] expected) {
        final float[] result = stage.getOperand().readFloats();

        double maxDelta = 0;
        for (int i = 0; i < result.length; i++) {
            final float was = result[i];
            final float exp = expected[i];

            final double delta = Math.abs(was - exp);

            maxDelta = Math.max(delta, maxDelta);

            if (!HalfFloat.isClose(0.075, result[i], expected[i])) {
                Log.e("DEBUG8", " ASSERT FAILURE " + title + " Compare Array element[" + i + "]: was = " + result[i] + " exp = " + expected[i]);
            }
        }
    }

    /**
     * drawStep is only used as a label in log messages.
     */
    public void run(int drawStep) {
        final int[] paramsSize = new int[2];
        final int[] paramsOffset = new int[2];
        final float[] localValues = new float[16];

        // The 16 floats become an identity 4×4 matrix passed as weights; both int pairs stay zero.
        Matrix.setIdentityM(localValues, 0);

        stage.compute(localValues, paramsSize, paramsOffset);

        // A stored expected array takes precedence over the test file. With neither, run only
        // computes.
        if (expected != null) {
            checkExpected(expected);
        } else if (testFileName != null) {
            checkAgainstFile(drawStep, testFileName);
        }
    }

    @Override
    public void compute(@NonNull float[] weights, @NonNull int[] offsets, int[] sizes) {
        stage.compute(weights, offsets, sizes);
    }

    @Override
    public void release() {
        stage.release();
    }

    @Override
    public String toString() {
        return "Operation{" +
               "mTitle='" + title + '\'' +
               ", mOperation=" + stage +
               ", mTestFileName='" + testFileName + '\'' +
               ", mExpected=" + Arrays.toString(expected) +
               '}';
    }
}
