package com.fenriro.offscreen.app.render;

// Returns x * a + y + b.
public class ColorMath{
    /**
     * Plain int arithmetic; an overflow wraps silently.
     */
    public static int multiplyAdd(int x, int a, int y, int b){
        return x * a + y + b;
    }
}
