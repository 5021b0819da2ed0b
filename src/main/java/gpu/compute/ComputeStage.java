package gpu.compute;

import androidx.annotation.Nullable;

/**
 * Interface for a solution that should provide a compute method and stores result
 */

public interface ComputeStage extends ComputeKernel {
    /**
     * @return this computed value
     */
    @Nullable Operand getOperand();
}
