/*
 * Drags the floating ball and tells taps apart from drags. A down marks the ball as dragging and
 * grows it back. Each move shifts the window by a third of the finger's offset from the down
 * point. On up, a net shift of at most 20 px on both axes counts as a click. Otherwise the ball
 * snaps to the nearer side edge and its position is saved. Every event is consumed.
 */
package com.quick.gamebooster.view;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quick.gamebooster.util.ScreenUtil;

class FloatBallTouchListener implements View.OnTouchListener {
    final FloatBall owner;
    FloatBallTouchListener(FloatBall ball) {
        this.owner = ball;
        this.moved = 0;
    }

    float downX, downY;
    /**
     * moved stays 0 until the first move of a gesture. Until then startX/Y are reread from
     * layoutParams on each event, and from then on they hold the start position of the drag.
     */
    int startX,startY;
    int moved = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float nowX = event.getX();
        float nowY = event.getY();
        if(moved == 0){
            startX = owner.layoutParams.x;
            startY = owner.layoutParams.y;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            owner.dragging = true;
            owner.controllerViewAlpha();
            owner.fadeInAnimator.start();

            //鼠标按下的时候记下坐标
            downX = nowX;
            downY = nowY;
        } else if (action == MotionEvent.ACTION_MOVE) {
            //移动x和y
            owner.dragging = true;
            // The cast applies before the division. Example: a finger 30 px right of the down
            // point adds 10 to x on this event, and offsets under 3 px add nothing.
            owner.layoutParams.x += (int) (nowX - downX) / 3;
            owner.layoutParams.y += (int) (nowY - downY) / 3;

            moved = 1;
            owner.windowManager.updateViewLayout(owner, owner.layoutParams);
        } else if (action == MotionEvent.ACTION_UP) {
            owner.dragging = false;

            int x = owner.layoutParams.x;
            int y = owner.layoutParams.y;

            // Tap test: the window is within 20 px of where it started on both axes.
            if (Math.abs(startX - x) <= 20 && Math.abs(startY - y) <= 20) {
                moved = 0;
                if (owner.clickListener != null) {
                    // The click listener receives null rather than a view.
                    owner.clickListener.onClick(null);
                }
            }
            else{
                moved =0;
                DisplayMetrics dm = owner.getResources().getDisplayMetrics();


                int[] i = new int[2];
                // The side is chosen from the ball's on-screen position, not from layoutParams.
                owner.getLocationOnScreen(i);
                if (ScreenUtil.isScreenLandscap()) {

                    // Records the orientation the saved position belongs to, which
                    // translateCoordinate later compares.
                    owner.landscape = true;
                    // If the ball's left edge is at or past mid-screen, it goes flush to the right
                    // edge; otherwise it goes to x 0. y keeps the on-screen top.
                    if (i[0] >= dm.widthPixels / 2) {
                        owner.layoutParams.x = dm.widthPixels - owner.getWidth();
                    } else {
                        owner.layoutParams.x = 0;
                    }
                    owner.layoutParams.y = i[1];
                } else {
                    owner.landscape = false;
                    if (i[0] >= dm.widthPixels / 2) {
                        owner.layoutParams.x = dm.widthPixels - owner.getWidth();
                    } else {
                        owner.layoutParams.x = 0;
                    }
                    owner.layoutParams.y = i[1];
                }

                owner.lastLocationX = owner.layoutParams.x;
                owner.lastLocationY = owner.layoutParams.y;
                owner.windowManager.updateViewLayout(owner, owner.layoutParams);
            }

            // Restarts the five-second fade now that dragging is false.
            owner.controllerViewAlpha();
        }
        return true;
    }

}
