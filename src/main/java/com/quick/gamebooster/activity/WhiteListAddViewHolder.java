/*
 * Keeps an add-list row's child views in the row tag, so a recycled row skips the findViewById
 * lookups.
 */
package com.quick.gamebooster.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class WhiteListAddViewHolder {
	public ImageView icon;
	public TextView title;
	public TextView memory;
	public ImageView removeButton;
	
	final WhiteListAddActivity activity;
	public WhiteListAddViewHolder(WhiteListAddActivity activity)  {
		this.activity = activity;
	}
}
