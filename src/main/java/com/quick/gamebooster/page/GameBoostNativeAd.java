/*
 * Ad host for the main page's native ad slot. It gives the DefaultAdHost base its layout, key and
 * margin, and logs an analytics event and action each time the ad shows. A manual refresh flags
 * the owning page and forces the page's AdController to reload.
 */
package com.quick.gamebooster.page;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.CommonUtil;

import java.util.HashMap;

class GameBoostNativeAd extends DefaultAdHost {
    final GameBoostPage owner;

    @Override
    public int getFbViewRes() {
        return R.layout.facebook_gameboost_native_big_ads;
    }

    @Override
    public String getFbKey() {
        return "YOUR_FB_PLACEMENT_ID";
    }

    public GameBoostNativeAd(GameBoostPage owner, View actionView, String adKey, String publisherId, String adPlace, boolean forceLoad) {
        super(actionView, adKey, publisherId, adPlace, forceLoad);
        this.owner = owner;
    }

    @Override
    public void onAdShow() {
        super.onAdShow();
        HashMap m = new HashMap();
        m.put("广告位ID", "主页广告位");
        Statistics.logEvent("主页广告位展现", m, true);

        Statistics.logAction(5);
    }

    @Override
    public int getAdViewMargin() {
        // A 16 dp margin converted to pixels with the owner's activity, so the pixel value scales
        // with screen density.
        return CommonUtil.dpToPx(owner.activity, 16);
    }

    @Override
    public void onRefreshClicked() {
        // Records on the page that this refresh came from the user, then forces the page's loader
        // to reload immediately.
        owner.adRefreshRequested = true;
        owner.adLoader.forceRefreshAD(true);
        HashMap m = new HashMap();
        m.put("广告位ID", "主页广告位");
        Statistics.logEvent("用户手动刷新广告", m);
    }
}
