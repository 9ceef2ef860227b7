/*
 * Restyles the preference category header each time it is bound. It sets the background colour.
 * When the view is a TextView, it also makes it wrap its width at a fixed dimen height, with 16 dp
 * side padding and 14 dp text in the first-level text colour.
 */
package com.quick.gamebooster.view.preference;

import android.preference.PreferenceCategory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.CommonUtil;

public class LionShoutPreferenceCategory extends PreferenceCategory {

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		view.setBackgroundResource(R.color.background_third_level_color);
		
		// Only the background is changed when the bound view is not a TextView.
		if(view instanceof TextView){
			TextView title = (TextView)view;
			ViewGroup.LayoutParams params = title.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int)(getContext().getResources().getDimension(R.dimen.category_height));
			title.setPadding(CommonUtil.dpToPx(getContext(), 16), 0, CommonUtil.dpToPx(getContext(), 16), 0);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			title.setTextColor(getContext().getResources().getColor(R.color.text_first_level_color));
			// The changed params are set back so the view requests a new layout at the new size.
			title.setLayoutParams(params);
		}
	}

	protected LionShoutPreferenceCategory() {
		super(null);
	}

}
