/*
 * List adapter over the activity's displayedPackages that shows each package's icon and name in a
 * recycled row with an add button. Each inflated row gets one BlockWhiteListClickListener. Every
 * bind stores the row's current position in the button tag, and the listener reads that tag to
 * find the package to move into the white list.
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
import com.quick.gamebooster.util.AppManagerUtil;

class BlockAddWhiteListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	final BlockAddWhiteListActivity activity;

	public BlockAddWhiteListAdapter(BlockAddWhiteListActivity activity, Context context) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Locks displayedPackages while it reads the size.
		synchronized (this.activity.displayedPackages) {
			return this.activity.displayedPackages.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return this.activity.displayedPackages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BlockAddWhiteListViewHolder holder;

		if (null == convertView) {
			convertView = this.inflater.inflate(R.layout.white_list_item, null);

			holder = new BlockAddWhiteListViewHolder(activity);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			holder.memory = (TextView) convertView.findViewById(R.id.tv_task_ram);
			holder.title = (TextView) convertView.findViewById(R.id.textview_title);
			holder.removeButton = (ImageView) convertView.findViewById(R.id.removeBtn);
			// Attached once per inflated row. The position comes from the tag set on each bind, so
			// a recycled row does not need a new listener.
			holder.removeButton.setOnClickListener(new BlockWhiteListClickListener(this));

			convertView.setTag(holder);

		} else {
			holder = (BlockAddWhiteListViewHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled row keeps whatever drawable it showed before.
		holder.removeButton.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.whitelist_add_item));
		holder.icon.setImageDrawable(this.activity.getPackageIcon((String) this.activity.displayedPackages.get(position)));
		holder.title.setText(AppManagerUtil.getNameByPackage(this, this.activity.getApplicationContext(), (String) this.activity.displayedPackages.get(position)));
		// Must be refreshed on every bind, because a recycled row may now stand for a different
		// position.
		holder.removeButton.setTag(Integer.valueOf(position));
		return convertView;
	}
}
