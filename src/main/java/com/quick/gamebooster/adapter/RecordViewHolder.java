/*
 * Holds the three widgets of one MediaRecordAdapter row, found once per inflated view and stored
 * as that view's tag.
 */
package com.quick.gamebooster.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class RecordViewHolder {
    final MediaRecordAdapter owner;

    public TextView category;
    public ImageView thumbnail;
    public Button action;

    RecordViewHolder(MediaRecordAdapter mediarecordadapter) {
        owner = mediarecordadapter;
    }
}
