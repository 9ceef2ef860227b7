package com.quick.gamebooster.view;

import android.util.SparseArray;
import android.view.View;

/**
 * A class with static utility methods that help when working with views.
 */
public class ViewCache {

	/**
	 * Return a view object associated with a particular resource ID.
	 * <p>
	 * This is equivalent to calling {@link View#findViewById(int)}, but the
	 * resulting view will be cached in the convertView using {@link
	 * View#setTag(int, Object)}.  Subsequent calls to this method will reuse that
	 * view.
	 * </p>
	 * 
	 * @param convertView
	 *            The Views in which to look for child views.
	 * @param viewId
	 *            The resource id of the view to return.
	 * @return The view with id viewId.
	 */
	public static <T extends View> T get(View convertView, int viewId) {
		// The cache lives in the view's tag under this fixed key. Another setTag with the same key
		// replaces it and breaks the cast.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag(2130706432);
		if (views == null) {
			views = new SparseArray<View>(5);
			convertView.setTag(2130706432, views);
		}
		View view = views.get(viewId);
		// A null result is stored as null, so a missing id is searched again on every call.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

}
