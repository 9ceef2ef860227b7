/*
 * Holds the views of one whitelist row, kept as the row's tag so recycled rows skip lookups, along
 * with the owning activity.
 */
package com.quick.gamebooster.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class WhiteListViewHolder2 {
    public ImageView iconView;
    public TextView ramText;
    public TextView titleText;
    public ImageView removeButton;
    final BlockWhiteListActivity activity;


    public WhiteListViewHolder2(BlockWhiteListActivity blockWhiteListActivity) {
        activity = blockWhiteListActivity;
    }
}
