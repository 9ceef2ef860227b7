/*
 * Maps tab index to its bottom-bar icon view id; selectTab toggles the selected state.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.R;

import java.util.HashMap;

final class TabIconMap extends HashMap {
	{
		put(0, Integer.valueOf(R.id.iv_boost));
		put(2, Integer.valueOf(R.id.iv_data));
		put(1, Integer.valueOf(R.id.iv_game));
	}
}
