/*
 * Ends the second half of a scan round and either stops the scan animation or starts the next
 * round.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ScanSecondAnimationListener implements Animation.AnimationListener
{
    final AnimatedScanActivity owner;
    final View showView;
    final View hideView;
    final TranslateAnimation animation;

    ScanSecondAnimationListener(AnimatedScanActivity scanActivity, View view, View view1, TranslateAnimation translateAnimation) {
        owner = scanActivity;
        showView = view;
        hideView = view1;
        animation = translateAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Stopping needs the background work done and loopCount at 2 or more. loopCount starts at 0
     * and the first two ends raise it to 1 and 2, so the scan runs at least three rounds, about
     * six seconds with 1000 ms sweeps, even if the work finishes at once.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // 完成了，切换到主窗口
        if (owner.scanDone && owner.loopCount >= 2)
        {
            owner.scanLayout.setVisibility(View.GONE);
            owner.contentView.setVisibility(View.VISIBLE);
            return;
        }

        // 还不能结束,切换回来继续播放
        owner.loopCount++;
        showView.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);

        showView.startAnimation(this.animation);
    }
}
