/*
 * Grid adapter over the activity's gameList, the same list the click listener edits, so the count
 * and the rows follow its current contents. Each cell shows a game's icon and label, plus a delete
 * badge and a launch button whose visibility and text follow the activity's mode. Listeners are
 * created once per inflated cell and reused with it, and per-row state reaches them through
 * position tags that are set on every bind.
 */
package com.quick.gamebooster.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;

class ShortcutGridAdapter extends BaseAdapter {

	final GameBoostShortcutActivity activity;
	
	ShortcutGridAdapter(GameBoostShortcutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return activity.gameList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.gameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.shortcut_grid_item, parent, false);
			// One click listener and one long-click listener are shared by the container, the
			// badge and the button, so tapping any of the three behaves the same.
			View.OnClickListener cl = new ShortcutGameClickListener(this);

			View.OnLongClickListener lc = new ShortcutGameLongClickListener(this);

			ViewCache.get(convertView, R.id.layout_container).setOnClickListener(
					cl);
			((ImageView) ViewCache.get(convertView, R.id.item_delete)).setOnClickListener(cl);
			((TextView) ViewCache.get(convertView, R.id.tvLaunch))
					.setOnClickListener(cl);
			ViewCache.get(convertView, R.id.layout_container)
					.setOnLongClickListener(lc);
			((ImageView) ViewCache.get(convertView, R.id.item_delete))
					.setOnLongClickListener(lc);
			((TextView) ViewCache.get(convertView, R.id.tvLaunch))
					.setOnLongClickListener(lc);
		}

		// The icon is looked up on first bind and stored on the AppIconInfo, so later binds of the
		// same entry skip the lookup; a missing icon shows the system default.
		AppIconInfo appEntry = null;
		appEntry = activity.gameList.get(position);
		if (appEntry.icon == null) {
			appEntry.icon = AppManagerUtil.getPackageIcon(appEntry.packageName);
		}
		Drawable icon = appEntry != null ? appEntry.icon : null;
		if (icon != null) {
			((ImageView) ViewCache.get(convertView, R.id.process_icon))
					.setImageDrawable(icon);
		} else {
			((ImageView) ViewCache.get(convertView, R.id.process_icon))
					.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		// The label is cached the same way, but an empty result is looked up again on the next
		// bind.
		if (TextUtils.isEmpty(appEntry.label)) {
			appEntry.label = AppManagerUtil.getNameByPackage(this, activity,
					appEntry.packageName);
		}
		((TextView) ViewCache.get(convertView, R.id.tv_processname))
				.setText(appEntry.label);
		((ImageView) ViewCache.get(convertView, R.id.item_delete))
				.setVisibility(EditMode.EDIT == activity.mode ? View.VISIBLE:View.GONE);
		((ImageView) ViewCache.get(convertView, R.id.item_delete)).setTag(appEntry);
		((TextView) ViewCache.get(convertView, R.id.tvLaunch))
				.setText(EditMode.EDIT == activity.mode ? R.string.delete
						: R.string.boost);
		// These position tags are set last, so the badge's earlier entry tag is replaced. The
		// click listener depends on this, because it casts every tag to Integer.
		ViewCache.get(convertView, R.id.layout_container).setTag(position);
		((TextView) ViewCache.get(convertView, R.id.tvLaunch)).setTag(position);
		((ImageView) ViewCache.get(convertView, R.id.item_delete))
				.setTag(position);

		return convertView;
	}
}
