/*
 * Extends ViewPager into a banner that changes pages on its own timer. startScroll posts a delayed
 * message to an AutoScrollHandler. Handling that message calls scroll and posts the next message,
 * so pages keep moving every scrollInterval milliseconds until stopScroll clears the queue. scroll
 * walks forward to the last page and then back to the first. When pauseOnTouch is set, a press
 * stops the timer and a release restarts it. When the reflective swap succeeds, page animations
 * run at the fixed duration of a FixedSpeedScroller.
 */
package com.quick.gamebooster.view.bannerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

@SuppressLint("HandlerLeak")
public class AutoBannerViewPager extends ViewPager {

    /**
     * AutoScrollHandler reads and writes this flag too. dispatchTouchEvent uses it to decide
     * whether a press pauses the timer or a release resumes it.
     */
    boolean scrolling = false;
    /**
     * Delay in milliseconds between automatic page changes. A value set through setSpeed takes
     * effect from the next posted message.
     */
    int scrollInterval = 4000;
    private int scrollMethod = 0;
    private boolean scrollForward = true;
    private boolean smoothScroll = true;
    private boolean pauseOnTouch = true;

    /**
     * The direction flips when a backward step lands on this page. pageStep is how many pages each
     * tick moves.
     */
    private final int initialPosition = 0;
    private final int pageStep = 1;

    /**
     * Each constructor creates this before anything can post to it. The no-argument Handler
     * constructor binds it to the Looper of the thread that builds the pager.
     */
    AutoScrollHandler scrollHandler;

    private void initScroller() {
        scrollHandler = new AutoScrollHandler(this);
        // swap the pager's internal scroller for one with a fixed duration
        try {
            // Replaces ViewPager's field "mScroller" with a FixedSpeedScroller that uses the
            // pager's static sInterpolator. If either field is missing, the exception is swallowed
            // and the pager keeps its own scroller.
            Field Lm = ViewPager.class.getDeclaredField("mScroller");
            Lm.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);
            Lm.set(this, new FixedSpeedScroller(getContext(), (Interpolator) sInterpolator.get(null)));
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }


    }

    public AutoBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();

    }

    public AutoBannerViewPager(Context context) {
        super(context);
        initScroller();
    }

    /**
     * Pending messages are cleared first, so repeated calls leave a single timer chain. Otherwise
     * ticks would stack up and advance several pages per interval.
     */
    public void startScroll() {
        scrolling = true;
        scrollHandler.removeCallbacksAndMessages(null);
        scrollHandler.sendEmptyMessageDelayed(0, scrollInterval);
    }

    public void stopScroll() {
        scrolling = false;
        scrollHandler.removeCallbacksAndMessages(null);
        // A stopped pager has no pending messages until startScroll posts a new one.
    }

    public void setSpeed(int speed) {
        scrollInterval = speed;
    }

    public void setMethod(int method) {
        scrollMethod = method;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    /**
     * Does nothing when there is no adapter or when there are fewer than two pages.
     */
    public void scroll() {
        PagerAdapter adapter = this.getAdapter();
        int targetPostion = getCurrentItem();

        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 1) {

                // bounce back and forth between the first and the last page
                if (scrollForward) {
                    targetPostion = getCurrentItem() + pageStep;
                    // Example with count 3: from page 2 the target is 3, which flips the
                    // direction. ViewPager clamps 3 to the last page, so page 2 stays for one more
                    // interval before the walk back to 1 and then 0.
                    if (targetPostion == count) {
                        scrollForward = false;
                    }
                } else {
                    targetPostion = getCurrentItem() - pageStep;
                    // Reaching page 0 while going backward turns the walk forward again on the
                    // next tick.
                    if (targetPostion == initialPosition) {
                        scrollForward = true;
                    }
                }

                setCurrentItem(targetPostion, smoothScroll);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (pauseOnTouch) {
            // The test is on scrolling alone, so a release also starts the timer on a pager that
            // stopScroll stopped or that was never started.
            if (scrolling && action == MotionEvent.ACTION_DOWN) {
                stopScroll();
            } else if (!scrolling && (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)) {
                startScroll();
            }
        }

        // The event is always passed on, so pausing on touch never takes swipes away from
        // ViewPager.
        return super.dispatchTouchEvent(ev);
    }


}
