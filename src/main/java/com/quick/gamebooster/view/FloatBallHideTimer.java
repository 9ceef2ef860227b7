/*
 * Countdown whose finish starts the owning ball's fade-out animation; ticks do nothing.
 * FloatBall.controllerViewAlpha creates and restarts it.
 */
package com.quick.gamebooster.view;

import android.os.CountDownTimer;

class FloatBallHideTimer extends CountDownTimer {
    final FloatBall owner;

    FloatBallHideTimer(FloatBall ball, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture,countDownInterval);
        this.owner = ball;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        owner.fadeOutAnimator.start();
    }
}
