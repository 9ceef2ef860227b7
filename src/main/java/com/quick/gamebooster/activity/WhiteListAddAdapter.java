/*
 * Adapter over the activity's appList that shows each app's icon, label and version name with an
 * add button. On each bind the button gets a new WhiteListAddClickListener tied to that position,
 * which adds the app and removes it from the lists.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppInfo;

class WhiteListAddAdapter extends BaseAdapter {
    private LayoutInflater inflater;
	final WhiteListAddActivity activity;

    public WhiteListAddAdapter(WhiteListAddActivity activity, Context context) {
    	this.activity = activity;
        this.inflater = LayoutInflater.from(context); 
    }

    @Override
    public int getCount() {
    	return this.activity.appList.size();
    }

    @Override
    public Object getItem(int position) {
    	return this.activity.appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final WhiteListAddViewHolder holder;

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.white_list_item, null);

            holder = new WhiteListAddViewHolder(activity);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
            holder.memory = (TextView) convertView.findViewById(R.id.tv_task_ram);
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.removeButton = (ImageView)convertView.findViewById(R.id.removeBtn);
            
            convertView.setTag(holder);
            
        } else {
            holder = (WhiteListAddViewHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled row keeps its old drawable.
        holder.removeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.whitelist_add_item));
        holder.icon.setImageDrawable(this.activity.getPackageIcon(((AppInfo) this.activity.appList.get(position)).getPkgName()));
        holder.title.setText(((AppInfo) this.activity.appList.get(position)).getAppLable());
        // The memory view is used here to show the version name.
        holder.memory.setText(((AppInfo) this.activity.appList.get(position)).getVersionName());
        // A new listener on each bind captures the current position, so a recycled row never acts
        // on the app it showed before.
        holder.removeButton.setOnClickListener(new WhiteListAddClickListener(this, position));

        return convertView;
    }
}
