/*
 * Draws a background circle and, over it, an arc whose sweep is displayProgress out of 100, both
 * on an oval inset by half the 3 dp stroke so the stroke stays inside the view. setProgressAnim
 * stores the step from the previous target to the new one, and startCustomAnimation runs a
 * ProgressAnimation built on this view for animationDuration. The colour setters redraw at once;
 * direction, start angle and duration apply from the next draw or animation.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quick.gamebooster.util.CommonUtil;

/**
 * A ring on a background circle with an arc for progress out of 100. setProgressAnim sets the
 * next target; startCustomAnimation moves the arc from the previous target to it through
 * ProgressAnimation.
 */
public class CircleProgressBar extends View {

    /**
     * The value onDraw draws, out of 100; setProgressAnim leaves it as it is.
     */
    float displayProgress;
    float startProgress;
    float progressDelta;
    /**
     * 0 at first, so the first animation starts from 0.
     */
    int targetProgress;

    private int bgColor = Color.LTGRAY;
    private int paintColor = Color.GREEN;
    private boolean clockwise = true;
    private int startAngle = -90;
    private long animationDuration = 1000L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CommonUtil.dpToPx(context, 3));
    }

    public void setCircleProgressBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setCirclePaintColor(int color) {
        paintColor = color;
        invalidate();
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    public void setStartAngle(int angle) {
        startAngle = angle;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    /**
     * The animation started next runs from the target set before this one to this one.
     */
    public void setProgressAnim(int progress) {
        startProgress = targetProgress;
        targetProgress = progress;
        // Targets 30 then 75 give startProgress 30 and progressDelta 45; a lower target gives a
        // negative delta.
        progressDelta = targetProgress - startProgress;
    }

    public void startCustomAnimation() {
        ProgressAnimation animation = new ProgressAnimation(this);
        animation.setDuration(animationDuration);
        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(bgColor);
        canvas.drawOval(oval, paint);
        paint.setColor(paintColor);
        float sweep = 360f * displayProgress / 100f;
        // At 25 the sweep is 90 degrees: from -90, the top, to the right side when clockwise or to
        // the left side otherwise.
        canvas.drawArc(oval, startAngle, clockwise ? sweep : -sweep, false, paint);
    }
}
