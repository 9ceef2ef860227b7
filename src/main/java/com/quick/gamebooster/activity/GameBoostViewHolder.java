/*
 * Holds the views of one game-boost row, found once at inflation and stored as the row's tag.
 */
package com.quick.gamebooster.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class GameBoostViewHolder{
    LinearLayout root;
    ImageView icon;
    TextView titleText;
    ImageView addButton;
}
