/*
 * Wires up a banner: it holds the page views, the AutoBannerViewPager and a container for
 * indicator dots. init must run before notif or setChildViewList, because it creates the adapter
 * they use. init draws the dots, sets a smooth auto-scroll interval of 6000 ms and attaches a
 * BannerPageChangeListener. That listener writes selectedIndex and recolours the dots, and initTab
 * reads selectedIndex to choose which dot starts highlighted. pause and resume only stop or start
 * the pager's timer.
 */
package com.quick.gamebooster.view.bannerview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerController {
	
	private AutoBannerViewPager pager;
	List childViews;
	BannerPagerAdapter adapter;
	ImageView[] dots;
	BannerTextListener textListener;

	public Context context;
	public ViewGroup indicatorContainer;
	/**
	 * BannerPageChangeListener writes this on each page selection. It starts at 0, so the first
	 * dot is highlighted until then.
	 */
	public int selectedIndex; 
	
	public BannerController(Context cxt , ArrayList views ,AutoBannerViewPager vp ,ViewGroup container){
		context = cxt;
		childViews = views;
		pager = vp;
		indicatorContainer = container;
	}
	
	public void setBannerViewListener(BannerTextListener listener){
		textListener = listener;
	}
	
	public void setChildViewList(List views){
		childViews = views;
		// Pages are refreshed before the dots are rebuilt, so the dot count follows the size of
		// the new list.
		notif();
		initTab();
	}
	
	public void init(){
		initTab();
		pager.setSmoothScroll(true);
		pager.setSpeed(6000);
		pager.setMethod(1);
		adapter = new BannerPagerAdapter(this,context, childViews);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new BannerPageChangeListener(this));
	}
	
	public void pause(){
		if(pager != null){
			pager.stopScroll();
		}
	}
	
	public void resume(){
		if(pager != null){
			pager.startScroll();
		}
	}
	
	public void notif(){
		// The adapter reports every page as POSITION_NONE, so this refresh rebuilds all pages. The
		// pager then returns to page 0.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0);
	}
	
	// rebuilds the page indicator dots
	public void initTab(){
		indicatorContainer.removeAllViews();
		if(dots != null){
			dots = null;
		}
		// One dot per child view; an empty list draws no dots.
		dots = new ImageView[childViews.size()];
		
		for(int i =0 ; i < childViews.size(); i++){
			ImageView point = new ImageView(context);
			// Each dot is 6 dp square with 2 dp on each side, converted to pixels for this
			// context.
			LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(CommonUtil.dpToPx(context, 6), CommonUtil.dpToPx(context, 6));
			params.setMargins(CommonUtil.dpToPx(context, 2),0,CommonUtil.dpToPx(context, 2),0);
			point.setLayoutParams(params);
			dots[i] = point;
			if(i == selectedIndex){
				dots[i].setBackgroundResource(R.drawable.circle_banner_point_select);
			}else{
				dots[i].setBackgroundResource(R.drawable.circle_banner_point);
			}
			indicatorContainer.addView(dots[i]);
		}
		
		
	}
	
	

}
