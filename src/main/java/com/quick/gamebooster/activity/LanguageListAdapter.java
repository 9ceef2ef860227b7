/*
 * Adapter over the activity's languages list that shows each language name, with a check mark on
 * the one that matches the current locale.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.LanguageItem;

class LanguageListAdapter extends BaseAdapter {
	final SettingActivity activity;
	
	LanguageListAdapter(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return activity.languages.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = View.inflate(activity, R.layout.item_list_language, null);
		TextView language = (TextView) view.findViewById(R.id.tv_country);
		ImageView iv_show_select = (ImageView) view
				.findViewById(R.id.iv_checked);

		language.setText(((LanguageItem) activity.languages.get(position)).getLanguageName());

		// Only the locale side is lowercased, so the short name must be lowercase to match: "en"
		// matches a locale language of "en", but "EN" does not. endsWith compares only the tail of
		// the string, not the whole string.
		String currentLanguage = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
		String shortName = ((LanguageItem) activity.languages.get(position)).getShortName();
		if (currentLanguage.endsWith(shortName)) {
			iv_show_select.setBackgroundResource(R.drawable.ic_checked);
		} else {
			iv_show_select.setBackgroundResource(R.drawable.transparent_icon);
		}
		return view;
	}

}
