/*
 * Runnable that finishes the golden egg activity; it is posted two seconds after the ad fails to
 * load.
 */
package com.quick.gamebooster.activity;

class GoldenEggErrorCloser implements Runnable {
    
    final GoldenEggAdListener listener;
        
    GoldenEggErrorCloser(GoldenEggAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.finish();
    }
}
