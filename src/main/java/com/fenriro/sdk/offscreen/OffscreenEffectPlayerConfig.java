/*
 * Holds the output size and the two settings objects one offscreen player is built from, and gives
 * the size back without regard to orientation. The min and max getters ignore which side of the
 * Size is the width, so a 1280x720 output and a 720x1280 output both give 720 and 1280.
 */
package com.fenriro.sdk.offscreen;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;

/**
 * Everything the offscreen player needs to make its own effect player: the output size, the
 * player's configuration and the processing settings.
 */
public final class OffscreenEffectPlayerConfig {
    @NonNull
    private final Size outputSize;
    @NonNull
    private final EffectPlayerConfiguration effectPlayerConfig;
    @NonNull
    private final OffscreenSimpleConfig simpleConfig;

    public OffscreenEffectPlayerConfig(@NonNull Size outputSize,
                                       @NonNull EffectPlayerConfiguration effectPlayerConfig,
                                       @NonNull OffscreenSimpleConfig simpleConfig) {
        // Stored as passed; nothing here checks for null or for a zero or negative size.
        this.outputSize = outputSize;
        this.effectPlayerConfig = effectPlayerConfig;
        this.simpleConfig = simpleConfig;
    }

    @NonNull
    public OffscreenSimpleConfig getSimpleConfig() {
        return simpleConfig;
    }

    @NonNull
    public EffectPlayerConfiguration getEffectPlayerConfig() {
        return effectPlayerConfig;
    }

    /** The output's shorter side: the width of the output held upright. */
    public int getVerticalPictureWidth() {
        return getMinDimension();
    }

    /** The output's longer side: the height of the output held upright. */
    public int getVerticalPictureHeight() {
        return getMaxDimension();
    }

    public int getMinDimension() {
        return Math.min(outputSize.getWidth(), outputSize.getHeight());
    }

    public int getMaxDimension() {
        return Math.max(outputSize.getWidth(), outputSize.getHeight());
    }
}
