/*
 * Holds a white-list row's child views and is stored as the row's tag, so a recycled row skips the
 * findViewById lookups.
 */
package com.quick.gamebooster.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class BlockAddWhiteListViewHolder {
	public ImageView icon;
	public TextView title;
	public TextView memory;
	public ImageView removeButton;
	
	final BlockAddWhiteListActivity activity;
	public BlockAddWhiteListViewHolder(BlockAddWhiteListActivity activity)  {
		this.activity = activity;
	}
}
