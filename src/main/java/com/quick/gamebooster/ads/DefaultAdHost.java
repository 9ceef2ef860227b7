/*
 * Gives an AdController all it needs for one ad place, from a root view and five constructor
 * values. Both containers are looked up in root on each call, so they are null when root's layout
 * lacks them, and AdController then shows nothing. The banner flag picks both the native layout
 * and the AdMob size. The other look values are neutral defaults that AdController reads as "leave
 * the layout as it is".
 */
package com.quick.gamebooster.ads;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * The usual ad place: the ad goes in the nativeAdContainer under the given root view, shows and
 * clicks are logged under the place's name, and a banner place gets the small native layout.
 * Screens subclass it to change the look or react to a shown ad.
 */
public class DefaultAdHost implements AdHost {

    private final View root;
    private final String fbKey;
    private final String admobKey;
    private final String placeName;
    private final boolean banner;

    public DefaultAdHost(View root, String fbKey, String admobKey, String placeName, boolean banner) {
        this.root = root;
        this.fbKey = fbKey;
        this.admobKey = admobKey;
        this.placeName = placeName;
        this.banner = banner;
    }

    @Override
    public FrameLayout getAdmobContainerView() {
        return (FrameLayout) root.findViewById(R.id.layout_admob);
    }

    @Override
    public LinearLayout getFbContainerView() {
        return (LinearLayout) root.findViewById(R.id.nativeAdContainer);
    }

    @Override
    public int getFbViewRes() {
        return banner ? R.layout.facebook_native_banner_ad_for_game_view : R.layout.layout_facebook_big_ad_2;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public String getAdmobKey() {
        return admobKey;
    }

    @Override
    public String getFbKey() {
        return fbKey;
    }

    @Override
    public void onAdShow() {
        logPlaceEvent("广告位展示");
    }

    @Override
    public void onAdClicked(boolean isNativeAd) {
        logPlaceEvent("广告位被点击");
    }

    /**
     * Each event carries one entry holding placeName, so shows and clicks of different places are
     * told apart.
     */
    private void logPlaceEvent(String event) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("广告位ID", placeName);
        Statistics.logEvent(event, map);
    }

    @Override
    public boolean isBanner() {
        return banner;
    }

    @Override
    public void onRefreshClicked() {
    }

    @Override
    public int getBgColor() {
        // 0 makes AdController's show skip setBackgroundColor; with getBgDrawable null too, the
        // layout keeps its own background.
        return 0;
    }

    @Override
    public Drawable getBgDrawable() {
        return null;
    }

    @Override
    public int getPaddingLeft() {
        return 0;
    }

    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public int getPaddingRight() {
        return 0;
    }

    @Override
    public int getPaddingBottom() {
        return 0;
    }

    @Override
    public ImageView getSmallIconView() {
        return null;
    }

    @Override
    public int getMediaViewPadding() {
        // AdController pads the media view by this on both sides and takes twice it from the
        // screen width: on a 1080-pixel screen with margin 0 and no cover, 1016 * 628 / 1200 gives
        // a height of 531.
        return 32;
    }

    @Override
    public int getMediaViewHeight() {
        return 0;
    }

    @Override
    public int getAdViewMargin() {
        return 0;
    }

    @Override
    public int getAdmobWidth() {
        // Banner places get 320 x 50, other places 300 x 250, together with getAdmobHeight.
        return banner ? 320 : 300;
    }

    @Override
    public int getAdmobHeight() {
        return banner ? 50 : 250;
    }
}
