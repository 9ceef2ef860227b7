/*
 * A GridView measured at full content height that can also report touches on blank space to a
 * TouchBlankListener. onTouchEvent forwards down, up, and moves beyond 10 px, but only when the
 * point is not over an item. The event then still goes to the normal GridView handling.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 用来解决GridView在ScrollView中显示不能正常的问题，只显示第一行。
 * <br/>保留了空白位置的触摸处理
 */
public class MyGridView extends GridView{

	private float downX;
	private float downY;
	private TouchBlankListener touchBlankListener;

	/**
	 * A blank-area listener that needs no event: each blank touch calls onTouchBlankPosition.
	 */
	public static abstract class OnTouchBlankPositionListener implements TouchBlankListener {
		/**
		 * Returns whether the touch was used.
		 */
		public abstract boolean onTouchBlankPosition();

		@Override
		public void onTouchBlank(MotionEvent ev) {
			// The boolean result of onTouchBlankPosition is dropped.
			onTouchBlankPosition();
		}
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//0x1FFFFFFF表示最大高度，2^29-1，以AT_MOST模式测量使全部内容展开
		int expandSpec = MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
	
	
	 /**
	  * set针对空白位置的触摸回调
	  */
    public void setOnTouchBlankPositionListener(TouchBlankListener touchBlankListener) {
        this.touchBlankListener = touchBlankListener;
    }

    /**
     * 拦截GridView的onTouchEvent方法，触摸在空白位置时回调touchBlankListener。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchBlankListener != null) {
            // When the view is disabled, neither the listener nor the base class sees the event.
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }

            int action = event.getActionMasked();
            float x = event.getX();
            float y = event.getY();
            
            //点在了子项目上，不用处理
            int pos = pointToPosition((int) x, (int) y);
            // Touches on an item skip the listener entirely, so a drag that moves onto an item
            // stops reporting.
            if (pos != INVALID_POSITION)
            {
            	return super.onTouchEvent(event);
            }
            
            float touchProjection = 10.0f;
            
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    touchBlankListener.onTouchBlank(event);
                    break;
                case MotionEvent.ACTION_UP:
                    downX = 0;
                    downY = 0;
                    touchBlankListener.onTouchBlank(event);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance is measured from the last blank ACTION_DOWN. For example, a down at
                    // (100, 100) and a move to (105, 112) gives dy 12 > 10, so this move is
                    // reported. If the gesture began on an item, the stored point is from an
                    // earlier gesture or zero.
                    if (Math.abs(downX - x) > touchProjection || Math.abs(downY - y) > touchProjection )// 查找点击事件是否移动超出此投影距离
                    {
                        touchBlankListener.onTouchBlank(event);
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }
}
