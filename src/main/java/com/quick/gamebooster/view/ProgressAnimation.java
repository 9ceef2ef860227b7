/*
 * Animation that moves a CircleProgressBar's displayed value from startProgress toward
 * targetProgress as time passes, and requests a redraw on each frame.
 */
package com.quick.gamebooster.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimation extends Animation{  
    final CircleProgressBar progressBar;  
  
  
    public ProgressAnimation(CircleProgressBar progressBar) {  
        this.progressBar = progressBar;  
    }  
  
  
    @Override  
    protected void applyTransformation(float interpolatedTime, Transformation t) {  
        super.applyTransformation(interpolatedTime, t);  
        // Before the end it interpolates: for example, start 20 with delta 60 at time 0.5 shows
        // 50. At the end it takes targetProgress itself.
        if (interpolatedTime < 1.0f) {  
             progressBar.displayProgress = (progressBar.startProgress + progressBar.progressDelta * interpolatedTime);  
        } else {  
            progressBar.displayProgress = Float.valueOf(progressBar.targetProgress);  
        }  
        progressBar.postInvalidate();  
    }  
  
  
}
