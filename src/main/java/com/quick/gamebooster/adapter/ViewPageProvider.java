package com.quick.gamebooster.adapter;

import android.view.View;

/**
 * An interface that used to provide views of a ViewPager
 * 
 * See {@link ViewPagerAdapter}
 * 
 */
public interface ViewPageProvider {

    /**
     * Return the view of the page at the given position.
     * 
     * @param position
     *            the position of the page
     */
    public View getViewPage(int position);
}
