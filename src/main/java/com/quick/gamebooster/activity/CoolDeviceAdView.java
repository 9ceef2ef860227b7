/*
 * Ad host for the cool-device result screen that supplies its own large ad layout and placement
 * key, lets the user force a banner refresh, and shows separators around the ad once it appears.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.util.Statistics;

import java.util.HashMap;
import java.util.Map;

class CoolDeviceAdView extends DefaultAdHost {
    final CoolDeviceResultActivity activity;

    public CoolDeviceAdView(CoolDeviceResultActivity activity, View container, String adKey,  String placementId, String key, boolean useIndex) {
        super(container,adKey, placementId, key, useIndex);
        this.activity = activity;
    }

    @Override
    public String getFbKey() {
        return "YOUR_FB_PLACEMENT_ID";
    }

    @Override
    public int getFbViewRes() {
        return R.layout.layout_facebook_big_ad_2;
    }

    /**
     * Forces the activity's banner to reload and logs a manual-refresh event tagged with the home
     * ad slot.
     */
    @Override
    public void onRefreshClicked() {
        activity.adBanner.forceRefreshAD(true);

        // event:用户手动刷新广告
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("广告位ID", "主页广告位");
        Statistics.logEvent("用户手动刷新广告", paramMap);
    }

    @Override
    public void onAdShow() {
        // Default show handling runs first, then both separators are shown.
        super.onAdShow();

        activity.findViewById(R.id.separator_up).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.separator_down).setVisibility(View.VISIBLE);

    }
}
