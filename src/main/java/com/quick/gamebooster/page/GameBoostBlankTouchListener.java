/*
 * Switches the game boost page from edit mode back to normal mode when a blank-area touch is
 * reported; any other mode is left unchanged.
 */
package com.quick.gamebooster.page;

import android.view.MotionEvent;

import com.quick.gamebooster.view.TouchBlankListener;

class GameBoostBlankTouchListener implements TouchBlankListener {

	final GameBoostPage page;

	GameBoostBlankTouchListener(final GameBoostPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onTouchBlank(final MotionEvent motionEvent) {
		if (this.page.mode == ListMode.EDIT) {
			this.page.setMode(ListMode.NORMAL);
		}
	}
}
