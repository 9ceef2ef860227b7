/*
 * Runnable posted 1.5 seconds after the current ad loads: it slides the ad in, then stops the
 * flying bubble animation.
 */
package com.quick.gamebooster.activity;

class GoldenEggAdSlideIn implements Runnable {
    
    final GoldenEggAdListener listener;
        
    GoldenEggAdSlideIn(GoldenEggAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.slideInAd();
        listener.activity.flyBubbleView.stopAnimation(false);
    }
}
