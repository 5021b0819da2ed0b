/*
 * Checks how ComputeUtils.detectComputeSizes splits a width × height × channels job into a local
 * layout and dispatch counts within the limits FakeGl reports. split flattens the resulting
 * ComputeSize into layout x, y, z followed by dispatch x, y, z, so each case is a single array;
 * setupConstrains must run first so the limits are read.
 */
package com.fenriro.utils;

import static org.junit.Assert.assertArrayEquals;

import gpu.FakeGl;
import gpu.compute.ComputeSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGl.Gles20.class, FakeGl.Gles30.class})
public class ComputeUtilsTest {

    private static int[] split(int width, int height, int channels) {
        ComputeSize s = ComputeUtils.detectComputeSizes(width, height, channels);
        return new int[]{s.getLayoutSizeX(), s.getLayoutSizeY(), s.getLayoutSizeZ(),
                s.getDispatchSizeX(), s.getDispatchSizeY(), s.getDispatchSizeZ()};
    }

    @Test
    public void splitsWorkWithinTheLimitsTheDriverGives() {
        // Local sizes up to 128x128x64, at most 128 invocations per group.
        ComputeUtils.setupConstrains();

        // Fits one group.
        assertArrayEquals(new int[]{4, 4, 4, 1, 1, 1}, split(4, 4, 4));
        // Fits one group, but z is past its own limit and is split by its smallest factor.
        assertArrayEquals(new int[]{1, 1, 50, 1, 1, 2}, split(1, 1, 100));
        // One plane per group.
        assertArrayEquals(new int[]{8, 8, 1, 1, 1, 4}, split(8, 8, 4));
        // The plane is cut into the largest, squarest block of factors that fits.
        assertArrayEquals(new int[]{16, 8, 1, 6, 12, 2}, split(96, 96, 2));
    }
}
