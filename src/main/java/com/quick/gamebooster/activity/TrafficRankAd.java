/*
 * Ad host for the traffic rank screen that keeps the DefaultAdHost behavior and, when an ad is
 * shown, also reveals the activity's ad separator view.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;

class TrafficRankAd extends DefaultAdHost {
	final GameProtectTrafficRankActivity activity;

	public TrafficRankAd(GameProtectTrafficRankActivity activity, View convertView, String showTime,
			String key1, String key2, boolean facebookAdEmpty) {
		super(convertView, showTime, key1, key2, facebookAdEmpty);
		this.activity = activity;
	}

	@Override
	public void onAdShow() {
		super.onAdShow();
		activity.findViewById(R.id.ad_separator_view).setVisibility(View.VISIBLE);
	}
}
