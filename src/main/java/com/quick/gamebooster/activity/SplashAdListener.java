/*
 * Ad host for the splash screen. The first loaded ad fills the title and content views from
 * adLoader, sets adReady and starts the activity's countdown. It also supplies the splash native
 * layout, the small icon view and zero media padding. It resizes the ad box when the ad is shown
 * and records clicks in pendingJump.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.util.Logger;

class SplashAdListener extends DefaultAdHost {

	final SplashActivity activity;

	public SplashAdListener(SplashActivity activity, View adHolder, String placement,
			String adType, String adUnitId, boolean isPreLoad) {
		super(adHolder, placement, adType, adUnitId, isPreLoad);
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		// adReady guards the fill and the countdown, so a later load callback does not start them
		// again.
		if (!this.activity.adReady.get()) {
			Logger.d("splash", "onAdLoaded");
			((TextView) this.activity.findViewById(TextView.class, R.id.tv_ad_title)).setText(this.activity.adLoader.getAdTitle());
			((TextView) this.activity.findViewById(TextView.class, R.id.tv_ad_content)).setText(this.activity.adLoader.getAdContent());	
			this.activity.adReady.set(true);
			this.activity.startCountdown();
		}
	}

	@Override
	public int getFbViewRes() {
		return R.layout.facebook_native_big_ads_splash;
	}

	@Override
	public ImageView getSmallIconView() {
		return (ImageView) activity.findViewById(ImageView.class, R.id.iv_ad_icon);
	}

	@Override
	public int getMediaViewPadding() {
		return 0;
	}
	
	@Override
	public void onAdShow() {
		super.onAdShow();
		int defaultMediaViewHeight = this.activity.adLoader.getDefaultMediaViewHeight();
		// The ad box takes the full parent width, and its height comes from adLoader's default
		// media view height.
		this.activity.findViewById(R.id.layout_ad_box).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, defaultMediaViewHeight));
	}

	@Override
	public void onAdClicked(boolean isNativeAD) {
		super.onAdClicked(isNativeAD);
		this.activity.pendingJump = true;
	}
}
