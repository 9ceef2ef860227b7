/*
 * Wraps one banner page: a LinearLayout holding a content view stretched to fill it. It also holds
 * the text that BannerPageChangeListener passes to the BannerTextListener when this page is
 * selected.
 */
package com.quick.gamebooster.view.bannerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class BannerItem extends LinearLayout {
	
	public View contentView;
	private Context context;
	public String text;

	public BannerItem(Context context,View view ,String content) {
		super(context, null);
		this.context = context;
		contentView = view;
		text = content;
		init();
	}

	/**
	 * The constructor runs this. A view can have only one parent, so contentView must not already
	 * be attached elsewhere.
	 */
	public void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		this.addView(contentView);
	}
}
