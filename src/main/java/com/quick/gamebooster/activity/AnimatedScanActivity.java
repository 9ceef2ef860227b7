/*
 * Runs a subclass's work on a background thread while a two-layout scan animation plays, then
 * reveals the subclass's content view. onCreate fixes the order: set layout, build content view,
 * start animation, start worker thread, call init, then post run to the worker. run calls dowork
 * and then sets scanDone, which ScanSecondAnimationListener checks together with loopCount at the
 * end of each round to decide when to hide scanLayout and show contentView.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.quick.gamebooster.R;

public abstract class AnimatedScanActivity extends BaseActivity implements Runnable
{

    /**
     * Final so subclasses cannot reorder setup; they hook in only through getContentView, init and
     * dowork.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_detecting);

        scanLayout = (ViewGroup)findViewById(R.id.layout_scan);
        container = (FrameLayout)findViewById(R.id.viewcontainer);

        contentView = getContentView(container);
        // 内容view一开始就添加进去
        container.addView(contentView, 0);

        applyLanguageSetting();

        workThread = new HandlerThread("");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        // init runs before the worker is posted, so anything it prepares is in place when dowork
        // starts.
        init(savedInstanceState);

        // run, and with it dowork, executes on workThread's looper, not the UI thread.
        workHandler.post(this);
    }

    protected abstract void dowork();
    protected abstract View getContentView(ViewGroup viewGroup);
    protected abstract void init(Bundle savedInstanceState);

    /**
     * Sets up two 1000 ms linear vertical sweeps that chain through their listeners: layout moves
     * from -0.5 to 1 parent heights, then layout1 from 0.5 to -1, alternating until the scan ends.
     */
    private void applyLanguageSetting() {

        final View firstLayout = findViewById(R.id.layout);
        final View secondLayout = findViewById(R.id.layout1);

        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);

        TranslateAnimation firstAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, -0.5f,
                    Animation.RELATIVE_TO_PARENT, 1f);

        firstAnim.setDuration(1000);
        firstAnim.setRepeatCount(0);
        firstAnim.setInterpolator(new LinearInterpolator());

        final TranslateAnimation secondAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, -1f);

        secondAnim.setDuration(1000);
        secondAnim.setRepeatCount(0);
        secondAnim.setInterpolator(new LinearInterpolator());

        firstAnim.setAnimationListener(new ScanFirstAnimationListener(this, secondLayout, firstLayout, secondAnim));
        secondAnim.setAnimationListener(new ScanSecondAnimationListener(this, firstLayout, secondLayout, firstAnim));
        firstLayout.startAnimation(firstAnim);
	}

    @Override
    public void run() {

        dowork();

        // Set only after dowork returns; the animation loop cannot finish before this.
        scanDone = true;
    }

    protected Handler workHandler;

    private FrameLayout container;
    ViewGroup scanLayout;

    protected boolean scanDone;
    /**
     * Counts completed rounds; only ScanSecondAnimationListener increments it.
     */
    int loopCount;
    View contentView;

    protected HandlerThread workThread;
}
