package com.fenriro.sdk.effect_player;

/**
 * Stand-in for the face-AR SDK's effect manager (see README "Stand-ins"): it hands out a new effect
 * for each load. It holds none of them, so unloading frees nothing.
 */
public class EffectManager {
    public Effect load(String path) {
        return new Effect();
    }

    /** Loading happens at once here, so this is load. */
    public Effect loadAsync(String path) {
        return load(path);
    }

    public void unload(Effect effect) {
    }

    /** Nothing is rendered here, so the size is not kept. */
    public void setEffectSize(int width, int height) {
    }
}
