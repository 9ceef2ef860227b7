package com.quick.gamebooster.view;

import java.util.Random;

/**
 * Helpers of FlyBubbleView's animation thread.
 */
class InsituscreenMagnetGestureUtil {

    /**
     * When set, the animation thread redraws at once instead of sleeping; it clears the flag.
     */
    static volatile boolean isNeedRefreshBubble = false;

    private static final Random random = new Random();

    /**
     * A random x from 0 up to the width, or 0 for a width below 1.
     */
    static int getRandomXByWidth(int width) {
        return width < 1 ? 0 : random.nextInt(width);
    }
}
