/*
 * Single-method callback that is handed a MotionEvent.
 */
package com.quick.gamebooster.view;

import android.view.MotionEvent;

public interface TouchBlankListener
{
	public void onTouchBlank(MotionEvent ev);
}
