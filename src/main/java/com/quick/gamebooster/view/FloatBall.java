/*
 * Draggable floating ball shown as a 32dp system overlay window through the WindowManager. The
 * constructor runs initView, which sets the window params and parks the ball at the right edge,
 * mid-height. It also builds the fade animators, installs FloatBallTouchListener and starts the
 * idle timer. After five idle seconds FloatBallHideTimer dims and shrinks the ball. The touch
 * listener drags it, snaps it to a side and saves lastLocationX/Y. translateCoordinate remaps
 * those coordinates when the orientation differs from the one they were saved in.
 */
package com.quick.gamebooster.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ScreenUtil;

/**
 * 可拖动的悬浮球View
 */

public class FloatBall extends ImageView {

    private CountDownTimer hideTimer;
    /**
     * Started by FloatBallHideTimer when it finishes: dims to half alpha and scales to 60% over
     * one second.
     */
    AnimatorSet fadeOutAnimator;
    /**
     * Started on each touch down to bring the ball back to full alpha and size in 100 ms.
     */
    AnimatorSet fadeInAnimator;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void initView(Context ctx) {
        windowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setImageResource(imageResId);

        // TYPE_PHONE puts the ball in a system overlay. NOT_FOCUSABLE and NOT_TOUCH_MODAL pass key
        // input and touches outside the ball to the windows beneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        Rect frame = new Rect();
        this.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        int size = CommonUtil.dpToPx(ctx, 32);
        layoutParams.width = size;
        layoutParams.height = size;

        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;

        // Example: on a 1080x1920 screen at density 3.0 the size is 96 px, so the ball starts at x
        // 984 and y (1920 − status bar height) / 2.
        layoutParams.x = screenWidth - size;
        layoutParams.y = (screenHeight - statusBarHeight) / 2;

        // The start point is also saved as the last location, so updateViewPosition has
        // coordinates before any drag.
        lastLocationX = screenWidth - size;
        lastLocationY = (screenHeight - statusBarHeight) / 2;
        createAnimators();

        setOnTouchListener(new FloatBallTouchListener(this));
        // Starts the idle countdown, so the ball fades even if it is never touched.
        controllerViewAlpha();
    }

    public void setImgResource(int resId) {
        this.imageResId = resId;
    }

    public int getLastLocationX() {
        return lastLocationX;
    }

    public int getLastLocationY() {
        return lastLocationY;
    }

    public boolean isLandscape() {
        return landscape;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This goes through updateViewLayout, which the window manager accepts only for a view it
        // currently holds.
        updateViewPosition();
    }

    public void updateViewPosition() {
        translateCoordinate(lastLocationX, lastLocationY, landscape);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void hide() {
        // The attached flag keeps hide and show from removing or adding the view twice.
        if (attached) {
            windowManager.removeViewImmediate(this);
            attached = false;
            removeAlphaTimer();
        }
    }

    public void show() {
        if (!attached) {
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void removeAlphaTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
            hideTimer = null;
        }
    }

    public void controllerViewAlpha() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        // Any pending timer is cancelled first. While dragging, no new one starts, so the ball
        // cannot fade in the middle of a drag.
        if (dragging)
            return;

        // 5000 ms in total with a 1000 ms tick; only onFinish does any work.
        hideTimer = new FloatBallHideTimer(this, 5000, 1000);
        hideTimer.start();
    }


    private void createAnimators() {
        fadeOutAnimator = new AnimatorSet();
        fadeOutAnimator.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", 1f,0.5f),
                ObjectAnimator.ofFloat(this, "scaleX", 1f,0.6f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f,0.6f)
        );
        fadeOutAnimator.setDuration(1000);


        fadeInAnimator = new AnimatorSet();
        fadeInAnimator.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", 0.5f,1f),
                ObjectAnimator.ofFloat(this, "scaleX", 0.6f,1f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.6f,1f)
        );
        fadeInAnimator.setDuration(100);
    }
    /**
     * Writes a saved position into layoutParams for the current orientation. If the given
     * landscape flag differs from the screen's, x snaps to the left or right edge depending on
     * which half of the old width it was in, and y is scaled by short side over long side.
     * Example: 1080x1920 going from portrait to landscape with x 900 and y 960 gives ratio 0.5625.
     * Since 900 > 540, x becomes 1920 and y becomes 540. The result becomes the new last location.
     */
    private void translateCoordinate(int x, int y, boolean landscape){
        Logger.logDebug("translateCoordinate begin", "X:" + x + "Y:" + y + "landscape: " + landscape);
        boolean currentLandscape = ScreenUtil.isScreenLandscap();
        int pixSmall = Math.min(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);
        int pixBig = Math.max(this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);

        // ratio is the short side divided by the long side, so it is at most 1.
        double ratio = (double)pixSmall / 1 / (double)pixBig;
        if (landscape != currentLandscape) //当前的屏幕方向变化了
        {
            if (currentLandscape) //变为了横屏
            {
                boolean isLeft = x <= pixSmall / 2;
                layoutParams.x = isLeft? 0 : pixBig;
                layoutParams.y = (int)(y *ratio);
                // The stored landscape flag changes only when a remap happens.
                this.landscape = true;
            }
            else //变为了竖屏
            {
                boolean isLeft = x <= pixBig / 2;
                layoutParams.x = isLeft? 0 :pixSmall;
                layoutParams.y = (int)(y / ratio);
                this.landscape = false;
            }
        }
        else{
            layoutParams.x = x;
            layoutParams.y = y;
        }

        Logger.logDebug("translateCoordinate end", "X:" + layoutParams.x + "Y:" + layoutParams.y + "current landscape: " + currentLandscape);
        lastLocationX = layoutParams.x;
        lastLocationY = layoutParams.y;
    }

    /**
     * Lets a caller restore a position together with the orientation it was saved in; if that
     * orientation differs, the position is remapped.
     */
    public void setStartPosition(int x, int y, boolean landscape){
        translateCoordinate(x, y, landscape);
    }

    private void updateLandscape(){
        landscape = ScreenUtil.isScreenLandscap();
    }

    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    WindowManager windowManager;

    /**
     * The constructor already runs initView, so setImgResource changes the shown image only if
     * initView runs again.
     */
    private int imageResId = R.drawable.app_icon;
    /**
     * Set by the touch listener from down until up. controllerViewAlpha starts no timer while it
     * is true.
     */
    boolean dragging;
    /**
     * The orientation that lastLocationX/Y belong to.
     */
    boolean landscape;
    boolean attached = false;

    private int touchSlop = 20;

    /**
     * Last settled position in window coordinates, written by translateCoordinate and after a
     * drag.
     */
    int lastLocationX;
    int lastLocationY;


    View.OnClickListener clickListener;

    /**
     * The listener is kept here rather than given to View. FloatBallTouchListener consumes every
     * event and calls it itself on a tap.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public FloatBall(Context ctx) {
        super(ctx);

        // initView sets up and positions the ball but does not add it; show() must be called
        // before it appears.
        initView(ctx);
        updateLandscape();
    }
}
