package com.quick.gamebooster.activity;

class GoldenEggAdListener$2 implements Runnable {
    
    final GoldenEggAdListener listener;
        
    GoldenEggAdListener$2(GoldenEggAdListener listener) {
        this.listener = listener;
    }

    /**
     * Runs 1.5 seconds after the ad loads. It slides the ad in first, then stops the bubble
     * animation.
     */
    @Override
    public void run() {
        listener.activity.slideInAd();
        listener.activity.flyBubbleView.stopAnimation(false);
    }
}
