/*
 * Holds the widget references of one media list row, which MediaListAdapter finds once per
 * inflated view and stores as that view's tag.
 */
package com.quick.gamebooster.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class MediaViewHolder {
    final MediaListAdapter owner;

    public TextView category;
    public ImageView thumbnail;
    public ImageView deleteIcon;
    public TextView time;
    public TextView detail;
    public Button action;
    public Button edit;

    MediaViewHolder(MediaListAdapter medialistadapter) {
        owner = medialistadapter;
    }
}
