/*
 * Chooses compute work-group sizes and counts for a width x height x channels grid from GPU
 * limits, and prepares shader source. setupConstrains must run first, with a current GL ES 3.1
 * context, because detectComputeSizes reads the static limits it stores. ComputeSize takes the
 * local x, y, z sizes first and the group counts after them. The grid's size compared with the
 * invocation limit selects one of three layouts, and the larger layouts are built from the prime
 * factors that getDividers returns.
 */
package com.fenriro.utils;

import android.opengl.GLES30;
import android.opengl.GLES31;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import gpu.compute.ComputeSize;
import gpu.compute.Operand;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ComputeUtils {
    /**
     * Stays 0 until setupConstrains runs; with 0 every call takes the last branch and yields 1x1x1
     * groups, one per element.
     */
    public static int sMaxInvocation;
    private static int sMaxSizeX;
    private static int sMaxSizeY;
    private static int sMaxSizeZ;

    public static ComputeSize detectComputeSizes(int width, int height, int channels) {

        ComputeSize computeSize;
        // The whole grid fits in one group; each axis is split only if it exceeds its own axis
        // limit.
        if (width * height * channels < sMaxInvocation) {
            // create single group
            int[] xSize = balanceLayoutAndDispatch(width, sMaxSizeX);
            int[] ySize = balanceLayoutAndDispatch(height, sMaxSizeY);
            int[] zSize = balanceLayoutAndDispatch(channels, sMaxSizeZ);

            computeSize = new ComputeSize(xSize[0], ySize[0], zSize[0], xSize[1], ySize[1], zSize[1]);
            computeSize.logDebugInfo(width, height, channels, sMaxInvocation);
        } else if (width * height < sMaxInvocation) {
            // give one item of Z to each group
            computeSize = new ComputeSize(width, height, 1, 1, 1, channels);
            computeSize.logDebugInfo(width, height, channels, sMaxInvocation);
        } else {
            // split image on multiple group.
            int bestZ;
            int bestK;

            float bestK_K = Float.MAX_VALUE;
            int maxMultiplicationForBestK = 0;

            // A prefix product of these prime factors always divides its side exactly.
            List<Integer> dWidth = getDividers(width);
            List<Integer> dHeight = getDividers(height);

            int[][] allVariantsForJ_K = new int[dWidth.size()][dHeight.size()];

            for (int i = 0; i < dWidth.size(); i++) {
                for (int j = 0; j < dHeight.size(); j++) {
                    int j_k = getMultiplication(dWidth, i) * getMultiplication(dHeight, j);
                    allVariantsForJ_K[i][j] = j_k;
                }
            }

            bestZ = 0;
            bestK = 0;
            // Scans from the largest prefix products down, keeping a pair that fits the limit, is
            // no smaller than the best so far and is closer to square. For 96x96 with a limit of
            // 1024 the factors are 2,2,2,2,2,3. The first pair checked, 32x32 = 1024, has ratio 0,
            // which nothing later can beat.
            for (int i = dWidth.size() - 1; i >= 0; i--) {
                for (int k = dHeight.size() - 1; k >= 0; k--) {
                    int multiplication = allVariantsForJ_K[i][k];

                    int j = getMultiplication(dWidth, i);
                    int K = getMultiplication(dHeight, k);

                    float relation_J_K = (float) Math.abs(j - K) / (j + K);
                    if (multiplication <= sMaxInvocation && multiplication >= maxMultiplicationForBestK && relation_J_K < bestK_K) {
                        maxMultiplicationForBestK = multiplication;
                        bestK_K = relation_J_K;
                        bestZ = i;
                        bestK = k;
                    }
                }
            }

            int bestJ = getMultiplication(dWidth, bestZ);
            int bestL = getMultiplication(dHeight, bestK);

            // The division is exact: 96 / 32 gives 3 groups per axis, and each channel gets its
            // own z group.
            int x_g = Math.max(width / bestJ, 1);
            int y_g = Math.max(height / bestL, 1);
            int z_g = Math.max(channels, 1);

            computeSize = new ComputeSize(bestJ, bestL, 1, x_g, y_g, z_g);
            computeSize.logDebugInfo(width, height, channels, sMaxInvocation);
        }
        return computeSize;
    }

    @NonNull
    public static ComputeSize detectComputeSizes(@NonNull Operand operand) {
        return detectComputeSizes(operand.getWidth(), operand.getHeight(), operand.getChannels());
    }

    /**
     * Returns {local size, group count} for one axis. Each prime factor, in ascending order, is
     * tried as the group count, e.g. 128 with a limit of 64 gives {64, 2}; it throws if no single
     * factor works.
     */
    private static int[] balanceLayoutAndDispatch(int size, int maxSize) {
        if (size <= maxSize){
            return new int[]{size, 1};
        }
        List<Integer> sizeDivJ = getDividers(size);
        for (int i = 0; i < sizeDivJ.size(); i++) {
            int j = sizeDivJ.get(i);
            int x_g = size / j;
            if (x_g <=  maxSize){
                return new int[]{x_g, j};
            }
        }
        throw new RuntimeException(" Can not balanceLayoutAndDispatch");
    }

    // prime factors in ascending order
    private static List<Integer> getDividers(int d2) {
        // Restarts at 2 after each hit, so a repeated factor appears once per multiplicity: 12
        // gives [2, 2, 3], and 1 or less gives an empty list.
        List<Integer> additional = new ArrayList<>();
        while (d2 > 1) {
            for (int i = 2; i <= d2; i++) {
                if (d2 % i == 0) {
                    additional.add(i);
                    d2 /= i;
                    break;
                }
            }
        }
        return additional;
    }

    /**
     * Multiplies only the first i entries, so i = 0 gives 1.
     */
    private static int getMultiplication(List<Integer> dWidth, int i) {
        int result = 1;
        for (int k = 0; k < i; k++) {
            result *= dWidth.get(k);
        }
        return result;
    }

    @NonNull
    public static String readShader(@NonNull String shaderName) {
        // Only in debug mode is a file tried; a failed read returns "", which falls back to
        // ShaderRepository.
        String shaderCode = "";
        if (FileUtilsNN.isDebug) {
            shaderCode = FileUtilsNN.readTextFile(shaderName);
        }
        return !TextUtils.isEmpty(shaderCode) ? shaderCode : ShaderRepository.getShaderSource(shaderName);
    }

    /**
     * One array first gets the group-count limits, which are only logged, then the per-axis size
     * limits, which are stored.
     */
    public static void setupConstrains() {
        int[] intValues = new int[3];
        GLES30.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_COUNT,0, intValues,0);
        GLES30.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_COUNT,1, intValues,1);
        GLES30.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_COUNT,2, intValues,2);
        Log.e("DEV5", " MAX_COMPUTE_WORK_GROUP_COUNT  x = " +  intValues[0] + " y = " +  intValues[1] + " z = " +  intValues[2]);
        GLES30.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE,0, intValues,0);
        GLES30.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE,1, intValues,1);
        GLES30.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE,2, intValues,2);

        Log.e("DEV5", " GL_MAX_COMPUTE_WORK_GROUP_SIZE  x = " +  intValues[0] + " y = " +  intValues[1] + " z = " +  intValues[2]);
        sMaxSizeX = intValues[0];
        sMaxSizeY = intValues[1];
        sMaxSizeZ = intValues[2];

        int[] currentValue = new int[1];
        GLES30.glGetIntegerv(GLES31.GL_MAX_COMPUTE_WORK_GROUP_INVOCATIONS, currentValue, 0);
        Log.e("DEV5", " GL_MAX_COMPUTE_WORK_GROUP_INVOCATIONS "+" = " +  currentValue[0]);
        sMaxInvocation = currentValue[0];
        // currentValue is reused, so sMaxInvocation is copied before these log-only queries
        // overwrite it.
        GLES30.glGetIntegerv(GLES30.GL_MAX_TEXTURE_SIZE, currentValue, 0);
        Log.e("DEV5", " GL_MAX_TEXTURE_SIZE "+" = " + currentValue[0]);
        GLES30.glGetIntegerv(GLES31.GL_MAX_SHADER_STORAGE_BLOCK_SIZE, currentValue, 0);
        Log.e("DEV5", " GL_MAX_SHADER_STORAGE_BLOCK_SIZE "+" = " + currentValue[0]);
        GLES30.glGetIntegerv(GLES31.GL_MAX_COMPUTE_SHADER_STORAGE_BLOCKS, currentValue, 0);
        Log.e("DEV5", " GL_MAX_COMPUTE_SHADER_STORAGE_BLOCKS "+" = " + currentValue[0]);
        GlUtils2.checkGlError("Data GET");
    }

    @NonNull
    public static String setupPrecisionAndLayout(@NonNull String shader, @NonNull ComputeSize computeSize) {
        // String.replace changes every occurrence and leaves the text unchanged when a marker is
        // absent.
        String replace = shader.replace("//[LAYOUT]", computeSize.layoutDeclaration());
        return replace.replace("//[PRECISION]", "precision highp float;\nprecision highp int;\n");
    }
}
