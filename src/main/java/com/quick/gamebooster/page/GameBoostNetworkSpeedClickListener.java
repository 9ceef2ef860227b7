/*
 * Opens the network speed activity from the game boost page's activity with a parent_type extra
 * set to from_data_page; the page is held only to reach that activity.
 */
package com.quick.gamebooster.page;

import android.content.Intent;
import android.view.View;

import com.quick.gamebooster.activity.LionNetworkSpeedActivity;

class GameBoostNetworkSpeedClickListener implements View.OnClickListener {

	final GameBoostPage page;

	GameBoostNetworkSpeedClickListener(final GameBoostPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(final View view) {
		final Intent intent = new Intent(this.page.activity, LionNetworkSpeedActivity.class);
		intent.putExtra("parent_type", "from_data_page");
		this.page.activity.startActivity(intent);
	}
}
