/*
 * Adapter over a list of AppStat entries, where each row shows an app's icon, name and two
 * formatted speeds. Tapping a row opens an AppInfoDialog for that package. The dialog gets a "one
 * tap stop" button handled by the activity only when the package is not already stopped. The list
 * can be swapped through setList, which keeps the given reference.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.SpeedFormatter;
import com.quick.gamebooster.view.ViewCache;
import com.quick.gamebooster.view.dialog.AppInfoDialog;

import java.util.ArrayList;

public class NetSpeedAdapter extends BaseAdapter {

    /**
     * Does not notify the view; the caller must call notifyDataSetChanged after swapping the list.
     */
    public void setList(ArrayList list) {
        this.list = list;
    }

    public NetSpeedAdapter(LionNetworkSpeedActivity lionnetworkspeedactivity, Context c, ArrayList list) {
        super();
        activity = lionnetworkspeedactivity;
        context = c;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        // A null list yields zero rows, so getItem is never asked for a position in a missing
        // list.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_netspeed_item, null);
            ((LinearLayout) ViewCache.get(view, R.id.id_netspeed_item)).setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view1) {
                    AppStat appstat = (AppStat) getItem(((Integer) view1.getTag()).intValue());
                    Logger.d("speed", (new StringBuilder("item: ")).append(appstat.packageName).toString());
                    // No dialog is shown once the activity is finishing, because a dialog shown on
                    // a closing activity's window can fail.
                    if (!activity.isFinishing()) {
                        AppInfoDialog appinfodialog = new AppInfoDialog(context, appstat.packageName, true, 1);
                        if (!AppManagerUtil.isPackageStopped(appstat.packageName)) {
                            appinfodialog.setBtnContent(ApplicationEx.getInstance().getString(R.string.one_tap_stop));
                            appinfodialog.setIgnoreButtonClickListener(activity);
                        }
                        appinfodialog.show();
                    }
                }
            });
        }
        AppStat appstat = (AppStat) getItem(i);
        ((ImageView) ViewCache.get(view, R.id.id_netspeed_icon)).setImageDrawable(AppManagerUtil.getPackageIcon(appstat.packageName));
        ((TextView) ViewCache.get(view, R.id.id_netspeed_title)).setText(AppManagerUtil.getNameByPackage(this, context, appstat.packageName));
        ((TextView) ViewCache.get(view, R.id.id_netspeed_down_speed)).setText(SpeedFormatter.speedToString(appstat.foreground));
        ((TextView) ViewCache.get(view, R.id.id_netspeed_up_speed)).setText(SpeedFormatter.speedToString(appstat.background));
        ((LinearLayout) ViewCache.get(view, R.id.id_netspeed_item)).setTag(Integer.valueOf(i));
        return view;
    }

    private LayoutInflater inflater;
    Context context;
    private ArrayList list;
    final LionNetworkSpeedActivity activity;
}
