package com.quick.gamebooster.activity;

class GoldenEggAdListener$1 implements Runnable {
    
    final GoldenEggAdListener listener;
        
    GoldenEggAdListener$1(GoldenEggAdListener listener) {
        this.listener = listener;
    }

    /**
     * Runs 2 seconds after a load error and closes the ad activity.
     */
    @Override
    public void run() {
        listener.activity.finish();
    }
}
