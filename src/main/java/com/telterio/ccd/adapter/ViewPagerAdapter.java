/*
 * Shows prebuilt views as pages. The pager adds a view to its container when the page is needed
 * and removes it when the page is dropped. The view itself serves as the page's key.
 */
package com.telterio.ccd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of page views (the guide pages), one page each in list order.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mListViews;
    Context context;

    public ViewPagerAdapter(List<View> mListViews, Context context) {
        this.mListViews = mListViews;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added, found again by its position.
        container.removeView(mListViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        // The view is added at child index 0, and the view itself is returned as the key that
        // isViewFromObject checks.
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return mListViews == null ? 0 : mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check matches because instantiateItem returns the view as its key.
        return view == object;
    }
}
