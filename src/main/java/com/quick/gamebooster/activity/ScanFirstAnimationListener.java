/*
 * Ends the first half of a scan round: when one layout's sweep finishes, it hides that layout,
 * shows the other and starts the other layout's sweep, whose own listener decides whether to loop
 * back.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ScanFirstAnimationListener implements Animation.AnimationListener {
    final AnimatedScanActivity owner;
    final View showView;
    final View hideView;
    final TranslateAnimation animation;

    ScanFirstAnimationListener(AnimatedScanActivity scanActivity, View view, View view1, TranslateAnimation translateAnimation) {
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

    @Override
    public void onAnimationEnd(Animation animation) {
        showView.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);

        // This starts the animation passed in at construction, not the one that just ended.
        showView.startAnimation(this.animation);
    }
}
