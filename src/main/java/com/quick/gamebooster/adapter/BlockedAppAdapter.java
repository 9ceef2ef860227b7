/*
 * Shows a list of ProcessInfo entries, one row each with an app icon, an app label and a formatted
 * time. Tapping a row opens an AppInfoDialog for that entry. getView stores each row's position as
 * a tag on the row container, and the click listener, which is installed once when a row view is
 * inflated, reads that tag back to find the entry. A missing icon falls back to the system default
 * app icon, and an empty label falls back to the app_removed string.
 */
package com.quick.gamebooster.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.ProcessInfo;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;
import com.quick.gamebooster.view.dialog.AppInfoDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BlockedAppAdapter extends BaseAdapter {
    /**
     * One formatter is shared by all instances; the pattern gives year, month, day and 24-hour
     * time with minute precision and no seconds.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    Context context;
    private LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list rather than a copy, and its elements are cast to
     * ProcessInfo.
     */
    ArrayList items;

    public BlockedAppAdapter(Context context, ArrayList itemList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = itemList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before any data exists.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check, because the list view only asks for positions below
        // getCount.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The listener below is attached only to newly inflated views, and recycled views keep
            // it, so it must find its entry through the tag and not through a captured position.
            convertView = this.inflater.inflate(R.layout.layout_block_list_item, null);
            ((LinearLayout) ViewCache.get(convertView, R.id.mLinContainer)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the position written by the latest getView for this view, so a
                    // recycled row opens the entry it currently shows.
                    ProcessInfo processInfo = (ProcessInfo) BlockedAppAdapter.this.items.get(((Integer) v.getTag()).intValue());
                    // The context has to be an Activity or this cast fails; the check avoids
                    // showing a dialog on an activity that is already finishing.
                    if (!((Activity) BlockedAppAdapter.this.context).isFinishing()) {
                        new AppInfoDialog(BlockedAppAdapter.this.context, processInfo.name, false, 4).show();
                    }
                }
            });
        }
        // Further down, the entry's size field is rendered through dateFormat as a millisecond
        // timestamp.
        ProcessInfo entry = (ProcessInfo) getItem(position);
        Drawable icon = AppManagerUtil.getPackageIcon(entry.name);
        if (icon != null) {
            ((ImageView) ViewCache.get(convertView, (int) R.id.iv_icon)).setImageDrawable(icon);
        } else {
            ((ImageView) ViewCache.get(convertView, (int) R.id.iv_icon)).setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // A null or empty result is treated as an app that is no longer installed.
        String label = AppManagerUtil.getNameByPackage(this, this.context, entry.name);
        if (TextUtils.isEmpty(label)) {
            label = this.context.getResources().getString(R.string.app_removed);
        }
        ((TextView) ViewCache.get(convertView, (int) R.id.tv_app_name)).setText(label);
        ((TextView) ViewCache.get(convertView, (int) R.id.tv_block_time)).setText(dateFormat.format(new Date(entry.size)));
        ((LinearLayout) ViewCache.get(convertView, R.id.mLinContainer)).setTag(Integer.valueOf(position));
        return convertView;
    }
}
