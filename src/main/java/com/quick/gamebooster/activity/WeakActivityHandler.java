/*
 * Handler bound to the looper of the thread that constructs it, keeping only a weak reference to
 * its activity; incoming messages are ignored.
 */
package com.quick.gamebooster.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakActivityHandler extends Handler {

    public WeakActivityHandler(GameBoostFullScreenActivity gameBoostFullScreenActivity) {
        super();
        activityRef = new WeakReference(gameBoostFullScreenActivity);
    }

    @Override
    public void handleMessage(Message message) {

    }

    private final WeakReference activityRef;
}
