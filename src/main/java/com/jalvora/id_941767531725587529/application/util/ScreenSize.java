package com.jalvora.id_941767531725587529.application.util;

/**
 * Width (x) and height (y) of a screen in pixels
 */
public class ScreenSize {

    private final int x;
    private final int y;

    public ScreenSize(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
