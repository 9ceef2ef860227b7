/*
 * A ListView that measures tall enough to show every row inside a scroll container, and never
 * consumes touches, leaving them to its parent.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView根据内容自适应高度
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewForScrollView(Context context) {
		super(context);
	}

	/**
	 * 用于计算ListView的高度，以最大高度的AT_MOST模式测量，使全部内容展开
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's width spec is kept, but its height spec is replaced, so any height limit
		// from the parent is ignored.
		int specSize = widthMeasureSpec;
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0x1FFFFFFF,
				MeasureSpec.AT_MOST);
		super.onMeasure(specSize, heightSpec);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
