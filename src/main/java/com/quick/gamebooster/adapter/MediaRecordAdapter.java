/*
 * Lists media items with one row per item, showing the app name for the item's package. Tapping a
 * row starts MediaListActivity with the package name and the display name as extras. Names come
 * from getNameByPackageName, which caches one result per package for the life of the adapter. As
 * in the other media adapter, getView stores the row position in the action button's tag and the
 * row listener reads it back, and notifyDataSetChanged posts a MediaListEmptyEvent whenever the
 * list is empty.
 */
package com.quick.gamebooster.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.MediaListActivity;
import com.quick.gamebooster.model2.MediaListEmptyEvent;
import com.quick.gamebooster.model.AppTrafficItem;
import com.quick.gamebooster.model.TrafficEntry;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Statistics;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class MediaRecordAdapter extends BaseAdapter {
    Context context;
    /**
     * The adapter holds the caller's list itself, not a copy.
     */
    private ArrayList mediaList;
    private ListView listView;
    /**
     * Maps a package name to its display name. The map is never cleared, so a package keeps the
     * name it had at its first lookup.
     */
    private HashMap nameCache = new HashMap();
    private LayoutInflater inflater;

    public MediaRecordAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
    }

    public void setMediaList(ArrayList list) {
        this.mediaList = list;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        LocaleManager.updateLocaleIfNeed(context);

        // A null list posts nothing, while an empty list posts the event on each refresh, before
        // the observers are notified.
        if (null != mediaList && 0 == mediaList.size()) {
            EventBus.getDefault().post(new MediaListEmptyEvent());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.mediaList != null) {
            return this.mediaList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.media_record_list_item, null);
            holder = new RecordViewHolder(this);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.action = (Button) convertView.findViewById(R.id.action);

            // The button is not clickable; its tag only carries the row position for the row
            // listener.
            holder.action.setTag(Integer.valueOf(0));
            holder.action.setClickable(false);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Statistics.logAction(35);
                    RecordViewHolder holder = (RecordViewHolder) view.getTag();
                    // The row view's tag is its holder, and the current position comes from the
                    // holder's action tag.
                    Object mediaInfo = getItem(((Integer) holder.action.getTag()).intValue());
                    Intent intent = new Intent(context, MediaListActivity.class);

                    // The class checks are exact; an item that is neither class starts the
                    // activity with no extras.
                    if (TrafficEntry.class == mediaInfo.getClass()) {
                        TrafficEntry entry = (TrafficEntry) mediaInfo;
                        intent.putExtra("packname", entry.packageName);
                        intent.putExtra("gamename", getNameByPackageName(entry.packageName));
                    } else if (AppTrafficItem.class == mediaInfo.getClass()) {
                        AppTrafficItem item = (AppTrafficItem) mediaInfo;
                        intent.putExtra("packname", item.packageName);
                        intent.putExtra("gamename", getNameByPackageName(item.packageName));
                    }
                    context.startActivity(intent);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }

        // Both branches show the cached display name for the item's package.
        Object mediaInfo = getItem(position);
        if (TrafficEntry.class == mediaInfo.getClass()) {
            TrafficEntry entry = (TrafficEntry) mediaInfo;
            holder.category.setText(getNameByPackageName(entry.packageName));
        } else {
            AppTrafficItem entry = (AppTrafficItem) mediaInfo;
            holder.category.setText(getNameByPackageName(entry.packageName));
        }

        // Refreshed on every bind so that reused rows open the item they currently display.
        holder.thumbnail.setTag(Integer.valueOf(position));
        holder.action.setTag(Integer.valueOf(position));

        return convertView;
    }

    /**
     * The first lookup for a package asks AppManagerUtil, stores the others string when the result
     * is null, empty or "null", and stores the name otherwise. Reading back from the map means
     * both paths return the cached value, and later calls for the same package skip the lookup.
     */
    public String getNameByPackageName(String pkgname) {
        String name;
        if (nameCache.containsKey(pkgname)) {
            name = (String) nameCache.get(pkgname);
        } else {
            name = AppManagerUtil.getNameByPackage(this, context, pkgname);
            if (name == null || name.equals("") || name.equals("null")) {
                nameCache.put(pkgname,
                    ((ApplicationEx) ApplicationEx.getInstance()).getResources().getText(R.string.others).toString());
            } else {
                nameCache.put(pkgname, name);
            }
            name = (String) nameCache.get(pkgname);
        }

        return name;
    }
}
