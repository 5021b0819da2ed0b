/*
 * Holds the local workgroup size that a compute shader declares and the number of workgroups along
 * each axis. layoutDeclaration turns the local size into the GLSL layout line for shader source,
 * and the dispatch getters expose the group counts. logDebugInfo prints both, with the total
 * invocations per axis, next to values the caller supplies.
 */
package gpu.compute;

import android.util.Log;

import androidx.annotation.NonNull;

public class ComputeSize {

    private int layoutSizeX;
    private int layoutSizeY;
    private int layoutSizeZ;
    private int dispatchSizeX;
    private int dispatchSizeY;
    private int dispatchSizeZ;

    public ComputeSize(int layoutSizeX, int layoutSizeY, int layoutSizeZ, int dispatchSizeX, int dispatchSizeY, int dispatchSizeZ) {
        this.layoutSizeX = layoutSizeX;
        this.layoutSizeY = layoutSizeY;
        // Local Z is raised to at least 1 (0 becomes 1), so the declared local_size_z is never 0.
        // The dispatch counts are stored as given.
        this.layoutSizeZ = Math.max(layoutSizeZ, 1);
        this.dispatchSizeX = dispatchSizeX;
        this.dispatchSizeY = dispatchSizeY;
        this.dispatchSizeZ = dispatchSizeZ;
    }

    public int getDispatchSizeX() {
        return dispatchSizeX;
    }

    public @NonNull String layoutDeclaration() {
        // For local sizes 8, 8, 1 this yields "layout (local_size_x = 8, local_size_y = 8,
        // local_size_z = 1) in;".
        return "layout (local_size_x = " + getLayoutSizeX() +
                ", local_size_y = " + getLayoutSizeY() +
                ", local_size_z = " + getLayoutSizeZ() + ") in;";
    }

    /**
     * Logs at warning level under tag DEBUG5. x, y, z and size are only printed, beside the local
     * invocation count, so requested extents can be compared with what the chosen sizes cover.
     */
    public void logDebugInfo(int x, int y, int z, int size) {

        Log.w("DEBUG5", " --------------------------------------- ");
        Log.w("DEBUG5", " INCOME   [" + x + "," + y + "," + z + "]");
        Log.w("DEBUG5", " Layout   [" + layoutSizeX + "," + layoutSizeY + "," + layoutSizeZ + "] = " +
                (layoutSizeX * layoutSizeY * layoutSizeZ) + " MAX = " + size);
        Log.w("DEBUG5", " Dispatch [" + dispatchSizeX + "," + dispatchSizeY + "," + dispatchSizeZ + "] ");
        // Each axis shows local size times group count, e.g. 8*4=32 invocations along X.
        Log.w("DEBUG5", " RESULT   [" +
                (layoutSizeX + "*" + dispatchSizeX + "=" + (layoutSizeX * dispatchSizeX)) + "," +
                (layoutSizeY + "*" + dispatchSizeY + "=" + (layoutSizeY * dispatchSizeY)) + "," +
                (layoutSizeZ + "*" + dispatchSizeZ + "=" + (layoutSizeZ * dispatchSizeZ)) + "]");
    }

    public int getDispatchSizeY() {
        return dispatchSizeY;
    }

    public int getLayoutSizeX() {
        return layoutSizeX;
    }

    public int getDispatchSizeZ() {
        return dispatchSizeZ;
    }

    public int getLayoutSizeY() {
        return layoutSizeY;
    }

    public int getLayoutSizeZ() {
        return layoutSizeZ;
    }

    @Override
    public String toString() {
        return "ComputeSize{" +
               "mLayoutSizeX=" + layoutSizeX +
               ", mLayoutSizeY=" + layoutSizeY +
               ", mLayoutSizeZ=" + layoutSizeZ +
               ", mDispatchSizeX=" + dispatchSizeX +
               ", mDispatchSizeY=" + dispatchSizeY +
               ", mDispatchSizeZ=" + dispatchSizeZ +
               '}';
    }
}
