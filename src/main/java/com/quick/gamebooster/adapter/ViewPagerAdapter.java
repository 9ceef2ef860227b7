package com.quick.gamebooster.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter that helps to show multiple views in a ViewPager. The view can
 * be any type, such as Button, TextView, etc. The view must be add to the
 * ViewPager by it's index, so we need to manager the views first, and then we
 * need to tell the ViewPager how to display these views.
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {

    private ViewPageProvider pageProvider;
    private int pageCount;

    /**
     * Constructor of ViewPagerAdapter
     * 
     * @param count
     *            The count of the page in the ViewPager
     * @param provider
     *            The provider of the page views
     */
    public ViewPagerAdapter(int count, ViewPageProvider provider) {
        // The page count is fixed here; getCount never changes it.
        pageCount = count;
        pageProvider = provider;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Called to instantiate the view of the page.
     * 
     * @param container
     *            The ViewPager
     * @param position
     *            The position of the page
     * @return The view of the current page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The provider builds the view. It is added to the ViewPager and returned as the page key,
        // which isViewFromObject compares by identity.
        View page = pageProvider.getViewPage(position);
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added.
        container.removeView((View) object);
    }

    /**
     * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
     */
    @Override
    public int getItemPosition(Object object) {
        // Always answering POSITION_NONE makes notifyDataSetChanged destroy and recreate every
        // page from the provider.
        return POSITION_NONE;
    }
}
