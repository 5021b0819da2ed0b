package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;

/**
 * Everything the offscreen player needs to make its own effect player: the output size, the
 * player's configuration and the processing settings.
 */
public interface OffscreenEffectPlayerConfig {
    @NonNull
    OffscreenSimpleConfig getSimpleConfig();

    @NonNull
    EffectPlayerConfiguration getEffectPlayerConfig();

    /** The output's shorter side: the width of the output held upright. */
    int getVerticalPictureWidth();

    /** The output's longer side: the height of the output held upright. */
    int getVerticalPictureHeight();

    int getMinDimension();

    int getMaxDimension();
}
