/*
 * Builds a grid of AppWeekStats, showing each app's icon, its name, and its rxStats.bytes value
 * formatted by TimeUtils.formatMsTime as a millisecond duration. setList copies the input, keeps
 * only entries with a positive value, sorts them with RuntimeComparator, reverses the order and
 * cuts the list to at most eight. setList does not notify the view itself, so the caller has to
 * call notifyDataSetChanged afterwards for the grid to refresh. getView only binds the list that
 * setList prepared.
 */
package com.quick.gamebooster.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppWeekStats;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.TimeUtils;
import com.quick.gamebooster.view.ViewCache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class GameReportAdapter extends BaseAdapter {
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private Context context;
    /**
     * The adapter owns this list and it starts empty, so getCount returns 0 until setList runs.
     */
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater;

    public GameReportAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
    }

    public void setList(ArrayList appWeekStats) {
        // Iterates a shallow copy, so the caller's list is only read; the AppWeekStats objects
        // themselves stay shared.
        ArrayList statsClone = (ArrayList) appWeekStats.clone();
        // Each call replaces the previous contents instead of appending to them.
        this.items.clear();
        Iterator it = statsClone.iterator();
        while (it.hasNext()) {
            AppWeekStats perApp = (AppWeekStats) it.next();
            // Entries with a value of zero or less are dropped and never appear in the grid.
            if (perApp.rxStats.bytes > 0) {
                this.items.add(perApp);
            }
        }
        // RuntimeComparator sorts in ascending order and the reverse makes it descending, which
        // also flips ties by name. For example, a at 5000, b at 5000 and c at 9000 sort to a, b,
        // c, then reverse to c, b, a.
        Collections.sort(this.items, new RuntimeComparator(this));
        Collections.reverse(this.items);
        // The list is cut after sorting, so the eight longest-running apps are kept.
        if (this.items.size() > 8) {
            // Clearing the subList removes the tail in place; with 11 items, indices 8 to 10 are
            // removed and 8 remain.
            this.items.subList(8, this.items.size()).clear();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int posiiton) {
        return this.items.get(posiiton);
    }

    @Override
    public long getItemId(int pos) {
        return (long) pos;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false takes layout params from the grid without attaching
            // the view twice.
            convertView = this.inflater.inflate(R.layout.gamereport_grid_item, parent, false);
            // Clicks on the icon and the name are consumed without any action
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            ((ImageView) ViewCache.get(convertView, (int) R.id.gamereport_griditem_icon)).setOnClickListener(onClickListener);
            ((TextView) ViewCache.get(convertView, (int) R.id.gamereport_griditem_game_name)).setOnClickListener(onClickListener);
        }
        AppWeekStats stats = (AppWeekStats) getItem(postion);
        // A null icon falls back to the system default app icon; the name and the formatted
        // duration are then set from the same stats.
        Drawable icon = AppManagerUtil.getPackageIcon(stats.name);
        if (icon != null) {
            ((ImageView) ViewCache.get(convertView, (int) R.id.gamereport_griditem_icon)).setImageDrawable(icon);
        } else {
            ((ImageView) ViewCache.get(convertView, (int) R.id.gamereport_griditem_icon)).setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) ViewCache.get(convertView, (int) R.id.gamereport_griditem_game_name)).setText(AppManagerUtil.getNameByPackage(this, this.context, stats.name));
        ((TextView) ViewCache.get(convertView, (int) R.id.gamereport_griditem_runtime)).setText(TimeUtils.formatMsTime(this.context, stats.rxStats.bytes));
        return convertView;
    }
}
