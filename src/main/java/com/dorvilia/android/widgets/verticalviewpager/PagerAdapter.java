package com.dorvilia.android.widgets.verticalviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager: instantiateItem adds page position to the container
 * and returns its key object.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * The container arrives as a plain View. instantiateItem must add the page view to the
     * container itself.
     */
    public abstract void destroyItem(View container, int position, Object object);
}
