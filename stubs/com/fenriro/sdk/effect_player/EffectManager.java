package com.fenriro.sdk.effect_player;

import androidx.annotation.Nullable;

/**
 * Stand-in for the face-AR SDK's effect manager (see README "Stand-ins"): it hands out effects by
 * path and keeps the current one.
 */
public class EffectManager {
    @Nullable
    private Effect current;

    public synchronized Effect load(String path) {
        current = new Effect();
        return current;
    }

    /** Loading happens at once here, so this is load. */
    public Effect loadAsync(String path) {
        return load(path);
    }

    public synchronized void unload(Effect effect) {
        if (current == effect) {
            current = null;
        }
    }

    @Nullable
    public synchronized Effect current() {
        return current;
    }

    /** Nothing is rendered here, so the size is not kept. */
    public void setEffectSize(int width, int height) {
    }
}
