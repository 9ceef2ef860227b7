/*
 * A ScrollView that lets the ListViews nested in its single child take drags until a list reaches
 * its end in the drag direction. After each layout, collectListViews gathers those lists, and
 * onDraw stores this view's window position. dispatchTouchEvent records the drag direction before
 * the base class runs onInterceptTouchEvent, which tests the touch point against each visible
 * list's window rectangle. It also never scrolls by itself to show a focused child.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来解决ListView在ScrollView中的滚动问题
 */
public class ListScrollView extends ScrollView {

    /**
     * 专门为ListScrollView写的代码，ListView、ScrollView以及其间的总距离
     */
    private List scrollableViews = new ArrayList();

    /**
     * This view's position in the window, refreshed on each draw; it stays (0, 0) until the first
     * draw.
     */
    private int[] windowLocation = new int[2];

    private int scrollTop;

    private int scrollLeft;

    public ListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 专门为ListScrollView写的代码，用于解决当在ListView中滑动到一头时可以向上或向下拖动ScrollView的问题。
     */
    private int touchDownY = 0;// 滑动时手指按下的位置

    private int touchMoveY = 0;// 滑动时手指当前的位置

    private int scrollDirection;// 滑动的方向,1表示手指向下滑动,0表示手指向上滑动

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 记录手指按下和移动的位置

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownY = (int) event.getY();
            break;
        case MotionEvent.ACTION_MOVE:

            touchMoveY = (int) event.getY();
            // A move with no change in y counts as downward. For example, a down at 300 and a move
            // to 280 gives -20, so the direction is 0 (finger moving up).
            if (touchMoveY - touchDownY >= 0) {
                // touchMoveY-touchDownY为负值，则表示向上
                // 否则表示向下
                scrollDirection = 1;
            } else {
                scrollDirection = 0;
            }

            break;
        }

        // super runs onInterceptTouchEvent for this same event, so it sees the direction just
        // stored. On ACTION_DOWN the direction left from the previous gesture remains.
        return super.dispatchTouchEvent(event);
     }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 通过手指的点击区域判断
        int x = (int) event.getX() + windowLocation[0];
        int y = (int) event.getY() + windowLocation[1];

        for (int i = 0; i < scrollableViews.size(); i++) {
            ListView listView = (ListView) scrollableViews.get(i);

            // 如果listView是不可见的，直接进行下一次循环。
            if (listView.getVisibility() != View.VISIBLE) {
                continue;
            }

            // 列表在window中的位置
            int[] listWindowLocation = new int[2];
            listView.getLocationInWindow(listWindowLocation);
            // 宽度
            int listWidth = listView.getWidth();
            // 高度
            int listHeight = listView.getHeight();

            // 是否在其中
            if (x >= listWindowLocation[0] && x <= listWindowLocation[0] + listWidth
                    && y >= listWindowLocation[1] && y <= listWindowLocation[1] + listHeight) {

                // 是否已经移到listView的最后一项或第一项
                if ((listView.getLastVisiblePosition() == listView.getCount() - 1 && scrollDirection == 0)
                        || (listView.getFirstVisiblePosition() == 0 && scrollDirection == 1)) {

                    return super.onInterceptTouchEvent(event);
                }

                // 触摸在ListView内且未到尽头时交给ListView自己滚动
                return false;

            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * This walks the subtree depth first. A ListView is added but not entered, so lists inside it
     * are skipped. Each non-list ViewGroup with children is made unfocusable, plain views are
     * ignored, and a null root does nothing.
     */
    private void collectListViews(View rootView) {

        if (rootView instanceof ViewGroup) {
            int count = ((ViewGroup) rootView).getChildCount();

            for (int i = 0; i < count; i++) {
                if (!(rootView instanceof ListView)) {
                    View view = ((ViewGroup) rootView).getChildAt(i);
                    collectListViews(view);
                    rootView.setFocusable(false);
                }
            }

            if (rootView instanceof ListView) {
                scrollableViews.add(rootView);
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        scrollTop = this.getTop();
        scrollLeft = this.getLeft();
        this.getLocationInWindow(windowLocation);

    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        if (childCount != 1) {
            try {
                throw new Exception();
            } catch (Exception e) {
                // This only logs; the scan below still uses the first child, or nothing if there
                // is none.
                Logger.logDebug("error", e.getStackTrace().toString());
            }
        }

        scrollableViews.clear();
        collectListViews(getChildAt(0));

    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

}
