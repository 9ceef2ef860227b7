/*
 * Adapts a list of AppStat entries into rows of the speed rank, each showing an app icon, an app
 * name and a speed figure. Rows come from the shared speed rank item layout, are reused through
 * convertView, and child views are found through ViewCache.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.SpeedFormatter;
import com.quick.gamebooster.view.ViewCache;

import java.util.ArrayList;

class SpeedRankAdapter extends BaseAdapter {

	final GameProtectSpeedRankActivity activity;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList items;

	public SpeedRankAdapter(GameProtectSpeedRankActivity activity, Context context, ArrayList items) {
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return items != null ? items.size() : 0;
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
		// Inflated without a parent, so the item layout is used without parent layout params.
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.layout_game_protect_speed_rank_list_item, null);
		}
		// Every element of items must be an AppStat, or this cast throws.
		AppStat appEntry = (AppStat) getItem(position);

		// The icon is looked up by package name, and a null result falls back to the system
		// default app icon.
		Drawable icon = AppManagerUtil.getPackageIcon(appEntry.packageName);
		if (icon != null) {
			((ImageView) ViewCache.get(convertView, R.id.iv_icon))
					.setImageDrawable(icon);
		} else {
			((ImageView) ViewCache.get(convertView, R.id.iv_icon))
					.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		// An empty label shows the app_removed string. The speed text formats the sum of
		// foreground and background, e.g. 100 and 50 pass 150 to SpeedFormatter.
		String desc = AppManagerUtil.getNameByPackage(this, context,
				appEntry.packageName);
		((TextView) ViewCache.get(convertView, R.id.tv_app_name)).setText(TextUtils.isEmpty(desc) ? context.getResources().getString(R.string.app_removed):desc);
		((TextView) ViewCache.get(convertView, R.id.tv_block_time)).setText(SpeedFormatter.speedToString(appEntry.foreground + appEntry.background));
		((LinearLayout) ViewCache.get(convertView, R.id.mLinContainer)).setTag(position);
		return convertView;
	}
}
