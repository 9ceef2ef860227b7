/*
 * Native ad host for the game list banner, using the large image layout, no media padding and a
 * 160dp media height. Once its ad loads it asks GameListPage to insert the ad view at the front of
 * the banner.
 */
package com.quick.gamebooster.page;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.util.CommonUtil;

class GameListNativeAd extends DefaultAdHost {

	final GameListPage listPage;

	public GameListNativeAd(final GameListPage gameListPage, final View view, final String name, final String value, final String s, final boolean b) {
		super(view, name, value, s, b);
		this.listPage = gameListPage;
	}

	@Override
	public int getFbViewRes() {
		return R.layout.facebook_native_ad_big_image;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		this.listPage.addAdToBanner();
	}

	@Override
	public int getMediaViewPadding() {
		return 0;
	}

	@Override
	public int getMediaViewHeight() {
		return CommonUtil.dpToPx(this.listPage.activity, 160);
	}
}
