/*
 * List adapter over the activity's illegalAccessList that reads the list afresh on every call, so
 * changes show after notifyDataSetChanged. Each row shows the package icon, or the system default
 * icon when none is found, the app name, and the bytes field formatted with the activity's shared
 * dateFormat.
 */
package com.quick.gamebooster.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppTraffic;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;

import java.util.Date;

class IllegalAccessAdapter extends BaseAdapter {


    IllegalAccessAdapter(IllegalAccessActivity illegalaccessactivity) {
        super();
        activity = illegalaccessactivity;
    }

    public int getCount() {
        return activity.illegalAccessList.size();
    }

    public Object getItem(int i) {
        return activity.illegalAccessList.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // Inflating with a null parent means the row root's layout_* attributes are not applied; a
        // recycled row is reused as it is.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.layout_block_list_item, null);
        // Here bytes is treated as a time in milliseconds, since it goes into new Date below; a
        // value of 0 shows the epoch start.
        AppTraffic appTraffic = (AppTraffic) activity.illegalAccessList.get(i);
        Drawable drawable = AppManagerUtil.getPackageIcon(appTraffic.name);
        if (drawable != null)
            ((ImageView) ViewCache.get(view, R.id.iv_icon)).setImageDrawable(drawable);
        else
            ((ImageView) ViewCache.get(view, R.id.iv_icon)).setImageResource(android.R.drawable.sym_def_app_icon);
        ((TextView) ViewCache.get(view, R.id.tv_app_name)).setText(AppManagerUtil.getNameByPackage(this, activity, appTraffic.name));
        ((TextView) ViewCache.get(view, R.id.tv_block_time)).setText(IllegalAccessActivity.dateFormat.format(new Date(appTraffic.bytes)));
        return view;
    }

    final IllegalAccessActivity activity;
}
