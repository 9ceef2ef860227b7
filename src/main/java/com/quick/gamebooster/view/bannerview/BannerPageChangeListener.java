/*
 * Reacts to page changes on the banner pager. It writes the selected index into BannerController,
 * gives that page's dot the selected drawable and every other dot the plain one, then sends the
 * page's text to the controller's BannerTextListener.
 */
package com.quick.gamebooster.view.bannerview;

import android.support.v4.view.ViewPager;

import com.quick.gamebooster.R;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final BannerController banner;

	/**
	 * Both fields start at -1, meaning no callback has arrived yet. After that they hold the last
	 * scroll state and page reported.
	 */
	private int scrollState;
	private int scrollPosition;	
	
	BannerPageChangeListener(BannerController bv){
		banner = bv;
		scrollPosition = -1;
		scrollState = -1;	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPosition = position;
	}

	@Override
	public void onPageSelected(int position) {
		banner.selectedIndex = position;
		for(int i = 0 ; i < banner.dots.length; i++){
			banner.dots[position].setBackgroundResource(R.drawable.circle_banner_point_select);
			if(position != i){
				banner.dots[i].setBackgroundResource(R.drawable.circle_banner_point);		
			}
		}	
		// Neither condition is checked, so every child view must be a BannerItem and a listener
		// must already be set through setBannerViewListener.
		banner.textListener.displayTextContent(((BannerItem)banner.childViews.get(position)).text);
	}
}
