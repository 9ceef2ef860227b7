/*
 * A ScrollView that never scrolls on its own to bring a focused or resized child on screen,
 * because the framework's request for that scroll distance always gets zero.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ChildNoChangeScrollView extends ScrollView {

	public ChildNoChangeScrollView(Context context) {
		super(context);
	}

	public ChildNoChangeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildNoChangeScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// 子View获得焦点或改变大小时不自动滚动
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}
}
