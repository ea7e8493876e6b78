/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here. Ad services are not
 * rebuilt: every load answers through the listener's error callback, as a network with no ad to give.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
