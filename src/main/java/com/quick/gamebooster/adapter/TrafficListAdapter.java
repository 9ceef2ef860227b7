/*
 * Shows a list of NamedValue entries, each as an installed app's icon, display name and a byte
 * count formatted as a file size. The list and a page-type string are fixed at construction.
 * getView reuses rows and writes each row's position into the container tag. The click listener,
 * attached once per inflated row, reads that tag back, fetches the entry and opens an
 * AppInfoDialog for its package with a flag chosen from the page type. On click the context is
 * cast to Activity, so it must be an Activity.
 */
package com.quick.gamebooster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.view.ViewCache;
import com.quick.gamebooster.view.dialog.AppInfoDialog;

import java.util.ArrayList;

public class TrafficListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList items;
    Context context;
    String pageType;

    /**
     * TrafficListAdapter's constructor
     * 
     * @param activity
     *            the context, expected to be an Activity
     * @param items
     *            the data of this adapter
     * @param flag
     *            the page type
     */
    public TrafficListAdapter(Context activity, ArrayList items, String flag) {
        this.context = activity;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.pageType = flag;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem for a position.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_traffic_list_item,
                    null);

            LinearLayout container = ViewCache.get(convertView,
                    R.id.mLinContainer);
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // item click
                    int position = (Integer) v.getTag();
                    NamedValue data = (NamedValue) getItem(position);
                    // The dialog flag stays 0 unless one of the two page-type branches sets it to
                    // 2 or 3.
                    int flag = 0;
                    if(pageType == "day_page"){
                        flag = 2;
                    }else if(pageType == "month_page"){
                        flag = 3;
                    }
                    // Opens no dialog while the activity is finishing, since a dialog cannot be
                    // shown on a window that is going away.
                    if(!((Activity) context).isFinishing()){
                        AppInfoDialog dialog = new AppInfoDialog(context, data.name, true, flag);
                        dialog.show();
                    }
                }

            });
        }

        NamedValue item = (NamedValue) getItem(position);

        ImageView packageIcon = ViewCache.get(convertView, R.id.iv_icon);
        // getPackageIcon returns null for a package it cannot look up, which clears the image, so
        // a recycled row never keeps the previous app's icon.
        packageIcon.setImageDrawable(getPackageIcon(item.name));
        TextView packageName = ViewCache.get(convertView, R.id.tv_app_name);
        packageName.setText(AppManagerUtil.getNameByPackage(this, context, item.name));
        TextView packageData = ViewCache.get(convertView, R.id.tv_traffic_data);
        packageData.setText(Formatter.formatFileSize(context, item.bytes));
        LinearLayout container = ViewCache.get(convertView, R.id.mLinContainer);

        // store current position in the container's tag; the click listener
        // reads it back.
        container.setTag(position);
        return convertView;
    }

    /**
     * get package's icon
     * 
     * @param packageName
     *            the package name to get package's icon
     * @return The icon of the package
     */
    protected Drawable getPackageIcon(String packageName) {
        // Lookup failures, such as a package that is not installed, are caught and logged, leaving
        // the result null instead of throwing into getView.
        Drawable icon = null;
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                icon = appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            Logger.logDebug("error",e.getStackTrace().toString());
        }

        return icon;
    }

}
