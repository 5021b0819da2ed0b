package gpu.compute;

import androidx.annotation.NonNull;

import gpu.Computable;

/**
 * Interface for a solution that can be computed
 */

public interface ComputeKernel extends Computable {
    /**
     * Performs the computation with the given parameters.
     */
    void compute(@NonNull float[] weights, @NonNull int[] offsets, @NonNull int[] sizes);
}
