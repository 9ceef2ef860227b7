/*
 * Keeps a white-list row's child views in the row tag, so a recycled row skips the findViewById
 * lookups.
 */
package com.quick.gamebooster.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class WhiteListViewHolder {
	public ImageView icon;
	public TextView title;
	public TextView memory;
	public ImageView removeButton;
	
	final WhiteListViewActivity activity;
	public WhiteListViewHolder(WhiteListViewActivity activity)  {
		this.activity = activity;
	}
}
