/*
 * Maps tab index to its bottom-bar container id; selectTab recolours that background, and tab 1
 * uses layout_media.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.R;

import java.util.HashMap;

final class TabLayoutMap extends HashMap {

	{
		put(0, Integer.valueOf(R.id.layout_boost));
		put(2, Integer.valueOf(R.id.layout_data));
		put(1, Integer.valueOf(R.id.layout_media));
	}
	
}
