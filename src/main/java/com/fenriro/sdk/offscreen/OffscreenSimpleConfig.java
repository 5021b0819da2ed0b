package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Configuration for Offscreen Effect Player processing. Allows to set custom buffer allocator and save debug frames
 */
@Keep
public final class OffscreenSimpleConfig {

    @Nullable
    private final BufferAllocator bufferAllocator;
    private final boolean debugSaveFrames;
    private final int debugSaveFramesDivider;

    private OffscreenSimpleConfig(Builder builder) {
        bufferAllocator = builder.bufferAllocator;
        debugSaveFrames = builder.debugSaveFrames;
        debugSaveFramesDivider = builder.debugSaveFramesDivider;
    }

    /**
     * Create new builder instance for OffscreenEffectPlayer configuration
     *
     * @param bufferAllocator user custom buffer allocator
     */
    public static Builder newBuilder(@Nullable BufferAllocator bufferAllocator) {
        return new Builder(bufferAllocator);
    }

    /**
     * Get user custom buffer allocator if assigned
     * @return user buffer allocator or null
     */
    @Nullable
    public BufferAllocator getBufferAllocator() {
        return bufferAllocator;
    }

    /**
     * Checks is frame need to be saved by debug options
     *
     * @param frameNumber index of frame
     * @return is frame need to be saved
     */
    public boolean isSaveFrame(int frameNumber) {
        // Frame 0 is always saved when saving is on. With the default divider of 100, frames 0,
        // 100 and 200 are saved. When saving is off, the division never runs, so a zero divider
        // only throws once saving is enabled.
        return debugSaveFrames && frameNumber % debugSaveFramesDivider == 0;
    }

    /**
     * Builder class for easier configuration
     */
    @Keep
    public static class Builder {
        @Nullable
        private final BufferAllocator bufferAllocator;
        private boolean debugSaveFrames = false;
        /**
         * Default divider used unless setDebugSaveFramesDivider is called.
         */
        private int debugSaveFramesDivider = 100;

        private Builder(@Nullable BufferAllocator bufferAllocator) {
            this.bufferAllocator = bufferAllocator;
        }

        @NonNull
        public OffscreenSimpleConfig build() {
            return new OffscreenSimpleConfig(this);
        }

        /**
         * Enable save frames to disk for debugging purpose
         * @param value boolean true, false
         * @return builder instance
         */
        @NonNull
        public Builder setDebugSaveFrames(boolean value) {
            debugSaveFrames = value;
            return this;
        }

        /**
         * Set the divider of frame numbers saved to disk for debugging purpose
         * @param value every frame whose number is divisible by this value is saved
         * @return builder instance
         */
        @NonNull
        public Builder setDebugSaveFramesDivider(int value) {
            // Not validated. The value must be non-zero if saving is enabled, or isSaveFrame
            // throws ArithmeticException.
            debugSaveFramesDivider = value;
            return this;
        }
    }
}
