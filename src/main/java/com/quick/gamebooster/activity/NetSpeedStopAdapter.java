/*
 * Grid adapter over the activity's dataList of TrafficRecord tiles, each showing an icon, a name
 * and a checked or unchecked mark for active. Tapping a tile flips active, redraws the grid, and
 * recounts the whole list: the number of active records goes to numText and the sum of their start
 * values, formatted as a file size, goes to allSizeText. Taps are ignored while activity.stopping
 * is true.
 */
package com.quick.gamebooster.activity;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;

class NetSpeedStopAdapter extends BaseAdapter {

    NetSpeedStopAdapter(LionNetworkSpeedBoostActivity lionnetworkspeedboostactivity) {
        super();
        activity = lionnetworkspeedboostactivity;
    }

    public int getCount() {
        return activity.dataList.size();
    }

    public Object getItem(int i) {
        return activity.dataList.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            // Inflating against the grid parent with attachToRoot false keeps the tile's layout
            // parameters without adding it to the grid twice.
            view = activity.getLayoutInflater().inflate(R.layout.net_speed_stop_grid_item, viewgroup, false);
            ((RelativeLayout) ViewCache.get(view, R.id.rel_container)).setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view1) {
                    // While a stop is in progress, the selection is frozen, so the totals shown
                    // match the records being stopped.
                    if (!activity.stopping) {
                        int idx = ((Integer) view1.getTag()).intValue();
                        if (activity.dataList.get(idx).active) {
                            activity.dataList.get(idx).active = false;
                        } else {
                            activity.dataList.get(idx).active = true;
                        }
                        notifyDataSetChanged();
                        // The totals are recomputed over every record after each tap; for example,
                        // two active records with start 1024 and 2048 give a count of 2 and a size
                        // of 3072 bytes.
                        int count = 0;
                        long allSize = 0L;
                        for (int i = 0; i < activity.dataList.size(); i++) {
                            if (activity.dataList.get(i).active) {
                                count++;
                                allSize += activity.dataList.get(i).start;
                            }
                        }
                        activity.allSizeText.setText((new StringBuilder()).append("").append(Formatter.formatFileSize(activity.context, allSize)).toString());
                        activity.numText.setText((new StringBuilder()).append("").append(count).toString());
                    }
                }
            });
        }
        TrafficRecord trafficRecord = (TrafficRecord) activity.dataList.get(i);
        ((ImageView) ViewCache.get(view, R.id.process_icon)).setImageDrawable(AppManagerUtil.getPackageIcon(trafficRecord.name));
        ((TextView) ViewCache.get(view, R.id.tvAppName)).setText(AppManagerUtil.getNameByPackage(this, activity.getApplicationContext(), trafficRecord.name));
        // The mark shows the current active flag, so a tap's toggle appears after
        // notifyDataSetChanged.
        if (trafficRecord.active)
            ((ImageView) ViewCache.get(view, R.id.item_delete)).setImageResource(R.drawable.checked);
        else
            ((ImageView) ViewCache.get(view, R.id.item_delete)).setImageResource(R.drawable.unchecked);
        ((RelativeLayout) ViewCache.get(view, R.id.rel_container)).setTag(Integer.valueOf(i));
        return view;
    }

    final LionNetworkSpeedBoostActivity activity;
}
