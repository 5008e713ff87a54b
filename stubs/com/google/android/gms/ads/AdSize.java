package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad sizes, in dp.
 */
public class AdSize {
    /** The banner that fits the screen; the stand-in draws it at the standard 320 x 50 dp. */
    public static final AdSize SMART_BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
