/*
 * Serves fragments from a list given at construction. The pager calls getCount for the number of
 * pages and getItem for each page it needs to create.
 */
package com.telterio.ccd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager over a fixed list of fragments, one page each in list order.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so the index stays within the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return fragments == null ? 0 : fragments.size();
    }
}
