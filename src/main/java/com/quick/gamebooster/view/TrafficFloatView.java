/*
 * Shows a floating overlay window with upload and download speed text, which the user can drag and
 * which snaps to the nearer side edge when released. Because its window gravity is LEFT|TOP, the
 * window's position is held in one shared layoutParams whose x and y count from the top-left
 * corner. The touch listener, translateCoordinate and show all read or write it. lastLocationX and
 * lastLocationY, together with the landscape flag, record the latest settled position, so that a
 * rotation or setStartPosition can remap it into the current orientation. A five-second idle timer
 * fades and shrinks the view. Touching it restores the view, and releasing it restarts the timer.
 */
package com.quick.gamebooster.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ScreenUtil;

public class TrafficFloatView extends LinearLayout {

    /**
     * Obtained from the application context in initView and used for every add, update and remove
     * of this window.
     */
    WindowManager windowManager;
    /**
     * Guards show and hide, so repeated calls neither add the view twice nor remove it when it is
     * not attached.
     */
    boolean shown = false;

    //上次悬浮球位置
    int lastLocationX;
    /**
     * Updated only by translateCoordinate and by the snap on release, not by each drag step, so it
     * holds the last settled position.
     */
    int lastLocationY;
    /**
     * The position of this window, shared by dragging, snapping and orientation remapping.
     */
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Idle countdown that starts shrinkAnimator when it finishes; it is null after
     * removeAlphaTimer.
     */
    private CountDownTimer alphaTimer;
    private int imgResource = R.drawable.app_icon;
    /**
     * Receives the tap from the touch handler, because setOnClickListener is overridden to store
     * the listener here instead of passing it to View.
     */
    OnClickListener clickListener;

    /**
     * Fades to 50% alpha and 60% scale over one second once the view has been idle.
     */
    AnimatorSet shrinkAnimator;
    /**
     * Returns to full alpha and scale in 100 ms; it is started on each touch-down.
     */
    AnimatorSet restoreAnimator;

    //点击和滑动的分隔值，理论值
    private int tapSlop = 20;

    //横屏模式
    boolean landscape;

    //手指是否在屏幕上
    boolean touching;

    /**
     * initView sets the default right-edge position, and refreshLandscape then records the current
     * orientation.
     */
    public TrafficFloatView(Context context) {
        super(context);

        initView(context);
        refreshLandscape();


    }

    /**
     * The given x and y belong to the coordinate system of the given orientation. This only
     * updates layoutParams and the saved location without calling updateViewLayout, so it takes
     * effect at the next show or layout update.
     */
    public void setStartPosition(int lastLocationX, int lastLocationY, boolean landscape) {
        //设置上一显示的位置，由于横竖屏可能导致翻转，所以要注意下
        translateCoordinate(lastLocationX, lastLocationY, landscape);
    }

    private void refreshLandscape() {
        landscape = ScreenUtil.isScreenLandscap();
    }

    //根据横竖屏和分辨率，重新转换坐标位置，传进来的坐标系基于传入landscape的坐标系
    private void translateCoordinate(int x, int y, boolean landscape) {
        // Logs the input coordinates and orientation before conversion.
        Logger.d("translateCoordinate begin", "X:" + x + "Y:" + y + "landscape: " + landscape);
        //当前屏幕横竖屏状态
        boolean curLandscape = ScreenUtil.isScreenLandscap();

        // Uses the short and long screen sides whatever the current orientation. For example, on a
        // 1080x1920 display width is 1080, height is 1920 and baserate is 0.5625.
        int width = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int height = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        double baserate = (double) (width / 1.0) / height;

        //状态不一致，要进行状态变换
        if (landscape != curLandscape) {
            // From portrait to landscape: a position in the left half of the short side (x <= 540
            // here) goes to x = 0, and any other goes to x = height. y is scaled by baserate, so y
            // = 800 becomes 450.
            if (curLandscape) {
                //竖转横
                boolean shrink = x <= (width / 2);
                layoutParams.x = shrink ? 0 : height;
                layoutParams.y = (int) (baserate * y);
                this.landscape = true;

            } else {
                //横转竖
                boolean shrink = x > (height / 2);
                // From landscape to portrait: x above half the long side (x > 960 here) goes to x
                // = width, otherwise to 0. y is divided by baserate, so y = 450 becomes 800.
                layoutParams.x = shrink ? width : 0;
                layoutParams.y = (int) (y / baserate);
                this.landscape = false;

            }

        } else {
            // Same orientation as the saved coordinates, so they are used unchanged.
            layoutParams.x = x;
            layoutParams.y = y;
        }
        Logger.d("translateCoordinate end", "X:" + layoutParams.x + "Y:" + layoutParams.y + "current landscape: " + curLandscape);


        // Saves the converted position, so that the next rotation converts from it rather than
        // from stale values.
        lastLocationX = layoutParams.x;
        lastLocationY = layoutParams.y;
    }

    public void initView(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added as the single child of this layout.
        View rootView = inflater.inflate(R.layout.layout_traffic_floatview, null);
        addView(rootView);
        // TYPE_PHONE puts the view in its own overlay window. FLAG_NOT_TOUCH_MODAL lets touches
        // outside it reach the windows behind, and FLAG_NOT_FOCUSABLE keeps key input away from
        // it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        Rect outRect1 = new Rect();
        getWindowVisibleDisplayFrame(outRect1);
        // The top of the visible display frame is treated as the status bar height when placing
        // the window vertically.
        int statusHeight = (int) outRect1.top;
        int ballSize = CommonUtil.dpToPx(context, 60);


        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // The default position is one 60dp ball width from the right edge, one fifth of the way
        // down. For example, with 1080x1920 pixels, a 180 px ball and a 72 px status bar, x = 900
        // and y = 1848 / 5 = 369.
        layoutParams.x = screenWidth - ballSize;
        layoutParams.y = (screenHeight - statusHeight) / 5;
        lastLocationX = screenWidth - ballSize;
        lastLocationY = (screenHeight - statusHeight) / 5;


        // Must run before the touch listener and controllerViewAlpha can start the animators.
        initAnimators();

        setOnTouchListener(new OnTouchListener() {
                               // startX and startY are re-captured on every event while no drag is
                               // active, so during a drag they keep the window position from
                               // before the drag began.
                               int startX;
                               int startY;
                               float downX;
                               float downY;
                               boolean activeMove = false;

                               @Override
                               public boolean onTouch(View v, MotionEvent event) {
                                   int action = event.getAction();
                                   float moveX = event.getX();
                                   float moveY = event.getY();
                                   if (!activeMove) {
                                       startX = layoutParams.x;
                                       startY = layoutParams.y;
                                   }
                                   // Setting touching first keeps controllerViewAlpha from
                                   // scheduling a new timer; it only cancels the pending one.
                                   if (action == MotionEvent.ACTION_DOWN) {
                                       touching = true;
                                       controllerViewAlpha();
                                       restoreAnimator.start();
                                       downX = moveX;
                                       downY = moveY;
                                   } else if (action == MotionEvent.ACTION_MOVE) {
                                       touching = true;
                                       // Moves the window by a third of the finger's offset from
                                       // the touch-down point, truncated to int; a 30 px offset
                                       // moves it 10 px.
                                       layoutParams.x = layoutParams.x + (int) ((moveX - downX) / 3);
                                       layoutParams.y = layoutParams.y + (int) ((moveY - downY) / 3);
                                       activeMove = true;

                                       windowManager.updateViewLayout(getRootView(), layoutParams);

                                   } else if (action == MotionEvent.ACTION_UP) {
                                       //点击事件处理
                                       touching = false;
                                       // Cleared so that the next gesture captures a fresh start
                                       // position.
                                       activeMove = false;
                                       int endX = layoutParams.x;
                                       int endY = layoutParams.y;
                                       // A move of more than tapSlop (20 px) on either axis counts
                                       // as a drag; anything smaller counts as a tap. A move from
                                       // x 900 to 880 is exactly 20 px, so it is a tap.
                                       if (Math.abs(startX - endX) > tapSlop || Math.abs(startY - endY) > tapSlop) {
                                           //自动吸附边缘
                                           activeMove = false;
                                           DisplayMetrics dm = getResources().getDisplayMetrics();

                                           int[] location = new int[2];
                                           // 获取应用窗口的位置
                                           TrafficFloatView.this.getLocationOnScreen(location);

                                           if (ScreenUtil.isScreenLandscap()) {
                                               //横屏
                                               landscape = true;
                                               // Snaps to whichever side the window's left edge is
                                               // nearer to judged by half the screen width; x for
                                               // the right edge is the screen width minus this
                                               // view's width.
                                               if (location[0] >= dm.widthPixels / 2) {
                                                   layoutParams.x = dm.widthPixels - getWidth();
                                               } else {
                                                   layoutParams.x = 0;
                                               }
                                               // Keeps the vertical position and changes only x.
                                               layoutParams.y = location[1];
                                           } else {
                                               //竖屏
                                               landscape = false;
                                               if (location[0] >= dm.widthPixels / 2) {
                                                   layoutParams.x = dm.widthPixels - getWidth();
                                               } else {
                                                   layoutParams.x = 0;
                                               }
                                               layoutParams.y = location[1];

                                           }
                                           // Records the snapped position so that rotation and the
                                           // getters use it.
                                           lastLocationX = layoutParams.x;
                                           lastLocationY = layoutParams.y;
                                           windowManager.updateViewLayout(getRootView(), layoutParams);
                                       } else {
                                           if (clickListener != null) {
                                               // The listener gets a null View, so it must not
                                               // depend on its argument.
                                               clickListener.onClick(null);
                                           }
                                       }

                                       // touching is now false, so this starts a fresh five-second
                                       // idle countdown.
                                       controllerViewAlpha();

                                       Logger.d("translateCoordinate end", "X:" + layoutParams.x + "Y:" + layoutParams.y);

                                   }

                                   // Consumes every event, so normal View click handling never
                                   // runs.
                                   return true;
                               }
                           }

        );

        // Starts the first idle countdown, so an untouched view shrinks after five seconds.
        controllerViewAlpha();
    }

    /**
     * Looks both TextViews up on each call and sets their text from the given strings.
     */
    public void setText(String upSpeed, String downSpeed) {
        TextView tvUpSpeed = ((TextView) findViewById(R.id.speed_up));
        tvUpSpeed.setText(upSpeed);

        TextView tvDownSpeed = ((TextView) findViewById(R.id.speed_down));
        tvDownSpeed.setText(downSpeed);

        invalidate();
    }

    public void setImgResource(int img) {
        imgResource = img;
    }


    /**
     * Also cancels the idle timer, so that shrinkAnimator does not fire on a removed view.
     */
    public void hide() {

        if (shown) {
            windowManager.removeViewImmediate(this);
            shown = false;
            //同时移除计数器
            removeAlphaTimer();
        }
    }

    /**
     * Adds the window with whatever position layoutParams currently holds, which may come from
     * setStartPosition.
     */
    public void show() {
        if (!shown) {
            windowManager.addView(this, layoutParams);
            shown = true;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Together with getLastLocationY and isLandscape, this returns a position and the orientation
     * it belongs to, matching the arguments of setStartPosition.
     */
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

        updateViewPosition();

    }

    /**
     * Converts the saved position with the orientation it was recorded in, then applies it.
     * updateViewLayout expects this view to be already added to the window manager.
     */
    public void updateViewPosition() {
        translateCoordinate(lastLocationX, lastLocationY, landscape);
        windowManager.updateViewLayout(this, layoutParams);

    }

    /**
     * Cancels and drops the timer; calling it again is harmless.
     */
    public void removeAlphaTimer() {
        if (alphaTimer != null) {
            alphaTimer.cancel();
            alphaTimer = null;
        }
    }

    //重置终止计时器
    public void controllerViewAlpha() {


        // Cancels before replacing, so at most one countdown is ever pending.
        if (alphaTimer != null) {
            alphaTimer.cancel();
        }

        // While a finger is down no countdown is created; the ACTION_UP path restarts it.
        if (!touching) {
            // Runs for 5000 ms with one-second ticks; only onFinish does any work.
            alphaTimer = new CountDownTimer(1000 * 5, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Fades and shrinks the view after five seconds without a touch.
                    shrinkAnimator.start();
                }
            };
            alphaTimer.start();
        }

    }

    /**
     * Builds both animator sets on this view's alpha, scaleX and scaleY, with each set running its
     * three animations together.
     */
    private void initAnimators() {
        shrinkAnimator = new AnimatorSet();
        ObjectAnimator shrinkTransparentAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f);
        ObjectAnimator shrinkXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.6f);
        ObjectAnimator shrinkYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.6f);
        shrinkAnimator.playTogether(shrinkTransparentAnim, shrinkXAnim, shrinkYAnim);
        shrinkAnimator.setDuration(1000);


        restoreAnimator = new AnimatorSet();
        ObjectAnimator restoreTransparentAnim = ObjectAnimator.ofFloat(this, "alpha", 0.5f, 1f);
        ObjectAnimator restoreXAnim = ObjectAnimator.ofFloat(this, "scaleX", 0.6f, 1f);
        ObjectAnimator restoreYAnim = ObjectAnimator.ofFloat(this, "scaleY", 0.6f, 1f);
        restoreAnimator.playTogether(restoreTransparentAnim, restoreXAnim, restoreYAnim);
        restoreAnimator.setDuration(100);
    }

}
