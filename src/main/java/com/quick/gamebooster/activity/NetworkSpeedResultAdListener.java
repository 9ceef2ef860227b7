/*
 * Ad host for the network speed result screen. A manual refresh forces the activity's adLoader to
 * reload and logs a statistics event. Showing an ad also reveals the two separators around it.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.util.Statistics;

import java.util.HashMap;
import java.util.Map;

class NetworkSpeedResultAdListener extends DefaultAdHost {
	final LionNetworkSpeedResultActivity activity;

	public NetworkSpeedResultAdListener(LionNetworkSpeedResultActivity activity, View adHolder,
			String placement, String adType, String adUnitId, boolean isPreLoad) {
		super(adHolder, placement, adType, adUnitId, isPreLoad);
		this.activity = activity;
	}
	
	@Override
	public String getFbKey() {
		return "YOUR_FB_PLACEMENT_ID";
	}

	@Override
	public void onRefreshClicked() {
		this.activity.adLoader.forceRefreshAD(true);	

		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("广告位ID", "主页广告位");
		Statistics.logEvent("用户手动刷新广告", logMap);
	}
	
	@Override
	public void onAdShow() {
		// The base class handling runs first, and then the separators become visible.
		super.onAdShow();
		activity.findViewById(R.id.separator_up).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.separator_down).setVisibility(View.VISIBLE);
	}
}
