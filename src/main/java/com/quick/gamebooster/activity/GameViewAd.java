/*
 * Ad host for the game view screen whose only change from DefaultAdHost is the layout it supplies
 * for the Facebook native banner.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;

class GameViewAd extends DefaultAdHost {
	final GameViewActivity activity;
	
	public GameViewAd(GameViewActivity activity, View convertView, String showTime,
			String key1, String key2, boolean facebookAdEmpty) {
		super(convertView, showTime, key1, key2, facebookAdEmpty);
		this.activity = activity;
	}

	/**
	 * Returns the game-view-specific layout instead of the base host's choice.
	 */
	@Override
	public int getFbViewRes() {
		return R.layout.facebook_native_banner_ad_for_game_view;
	}

}
