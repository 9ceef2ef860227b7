/*
 * Feeds a list of ready-made views to the banner pager. Each position's page is the list element
 * itself; it is added to the container when created and removed when destroyed.
 */
package com.quick.gamebooster.view.bannerview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class BannerPagerAdapter extends PagerAdapter {
	Context context;
	private List views;
	final BannerController controller;
	

	public BannerPagerAdapter(BannerController cntr, Context cxt, List views) {
		super();
		this.controller = cntr;
		this.context = cxt;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity works because instantiateItem returns the view itself as the page key.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes each notifyDataSetChanged destroy and recreate all
		// pages, so list changes always show.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The list must hold Views, and each view may sit in only one container at a time.
		container.addView((View) views.get(position));
		return views.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

}
