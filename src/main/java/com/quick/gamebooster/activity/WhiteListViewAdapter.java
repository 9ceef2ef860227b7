/*
 * Adapter over a list of white-listed apps that shows each app's icon, label and version name with
 * a remove button. On each bind it creates a WhiteListViewClickListener for that position, which
 * posts the removal and drops the app from the lists.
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
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;

class WhiteListViewAdapter extends BaseAdapter {
	ArrayList items;
    private LayoutInflater inflater;
	final WhiteListViewActivity activity;
    
    public WhiteListViewAdapter(WhiteListViewActivity activity, Context context, ArrayList data) {
    	this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        items = data;
    }
    
    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(ArrayList data) {
    	items = data;
    }

    @Override
    public int getCount() {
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

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WhiteListViewHolder holder;
		// Each call also increments the activity's currentIndex, which numbers the binds in the
		// log.
		Logger.d(activity.tag, "getView" + activity.currentIndex++);
		if (null == convertView) {

			convertView = inflater.inflate(R.layout.white_list_item, null);

			holder = new WhiteListViewHolder(activity);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			holder.memory = (TextView) convertView.findViewById(R.id.tv_task_ram);
			// Made visible once per inflated row, because this list shows the version name in this
			// view.
			holder.memory.setVisibility(View.VISIBLE);
			holder.title = (TextView) convertView.findViewById(R.id.textview_title);
			holder.removeButton = (ImageView) convertView.findViewById(R.id.removeBtn);

			convertView.setTag(holder);

		} else {
			holder = (WhiteListViewHolder) convertView.getTag();
		}

		holder.icon.setImageDrawable(this.activity.getPackageIcon(((AppInfo) items.get(position)).getPkgName()));
		holder.title.setText(((AppInfo) items.get(position)).getAppLable());
		holder.memory.setText(((AppInfo) items.get(position)).getVersionName());
		// A new listener on each bind, so the captured position matches the row's current item.
		holder.removeButton.setOnClickListener(new WhiteListViewClickListener(this, position));

		return convertView;
	}
}
