/*
 * Maps tab index to its bottom-bar label id, whose text colour selectTab switches.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.R;

import java.util.HashMap;

final class TabTextMap extends HashMap {

	{
		put(0, Integer.valueOf(R.id.tv_boost));
		put(2, Integer.valueOf(R.id.tv_data));
		put(1, Integer.valueOf(R.id.tv_game));
	}

}
