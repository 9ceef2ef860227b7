/*
 * Backs a list of weekly per-app statistics. setList takes an ArrayList of AppWeekStats and sorts
 * it in place so the largest totalStats.bytes comes first. getView then binds each record's icon,
 * display name, start count and formatted totalStats.bytes into a recycled row. Each row stores
 * its position in the container's tag, so the one click listener made when the row is inflated
 * serves whatever position the row currently shows; a click opens NetworkMonitorActivity with a
 * parent_type extra. getCount returns 0 until setList has been called.
 */
package com.quick.gamebooster.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.NetworkMonitorActivity;
import com.quick.gamebooster.model.AppWeekStats;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.TimeUtils;
import com.quick.gamebooster.view.ViewCache;

import java.util.ArrayList;
import java.util.Collections;

public class GameReportWeekAdapter extends BaseAdapter {

    /**
     * Holds the same list object passed to setList, not a copy, so the sort there reorders the
     * caller's list too.
     */
    ArrayList items;
    Context context;
    private LayoutInflater inflater;

    /**
     * @param con
     *            Context
     */
    public GameReportWeekAdapter(Context con) {
        context = con;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Set the list's data source
     * 
     * @param items
     *            List object to be sorted and displayed
     */
    public void setList(ArrayList items) {
        this.items = items;
        // ReportTimeComparator orders by totalStats.bytes ascending and breaks ties by
        // case-insensitive name. Reversing afterwards gives descending order: values 300 and 500
        // sort as 300, 500 and end as 500, 300, while equal values end in reverse alphabetical
        // order.
        ReportTimeComparator comparator = new ReportTimeComparator(this);
        Collections.sort(this.items, comparator);
        Collections.reverse(this.items);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The listener is attached only when a row is inflated, not when a row is reused. It
        // therefore reads the position from the tag rather than capturing the position argument,
        // which would go stale once the row is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.gamereport_week_list_item, null);

            LinearLayout container = ViewCache.get(convertView,
                    R.id.mLinContainer);
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppWeekStats record = (AppWeekStats) items.get((Integer) v
                            .getTag());
                    Intent intent = new Intent(context, NetworkMonitorActivity.class);
                	intent.putExtra("parent_type", "from_game_report");
                    context.startActivity(intent);
                }

            });
        }

        AppWeekStats record = (AppWeekStats) getItem(position);

        ImageView iconView = ViewCache.get(convertView,
                R.id.report_week_game_icon);
        iconView.setImageDrawable(AppManagerUtil.getPackageIcon(record.name));

        TextView nameView = ViewCache.get(convertView,
                R.id.report_week_game_name);
        nameView.setText(AppManagerUtil.getNameByPackage(this, context, record.name));

        TextView start_count = ViewCache.get(convertView,
                R.id.report_week_start_count);
        start_count.setText(String.valueOf(record.totalStats.count));

        // record game uptime
        TextView runtimeView = ViewCache.get(convertView,
                R.id.report_week_runtime);
        runtimeView
                .setText(TimeUtils.formatMsTime(context, record.totalStats.bytes));

        LinearLayout container = ViewCache.get(convertView, R.id.mLinContainer);
        // store current position in the container's tag; the click listener
        // reads it back.
        container.setTag(position);
        return convertView;
    }

}
