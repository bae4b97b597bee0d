/*
 * Supplies pager pages from a fixed list of fragments, with tab titles taken from a parallel array
 * at the same index. The tabs array must have at least as many entries as the list.
 */
package com.zalnerio.server.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 订单模块adapter
 */
public class OrderAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> orderFragmentLists;
    private String[] tabs;

    public OrderAdapter(FragmentManager fm, List<Fragment> orderFragmentLists, String[] tabs) {
        super(fm);
        this.orderFragmentLists = orderFragmentLists;
        this.tabs = tabs;
    }

    public OrderAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return orderFragmentLists.get(position);
    }

    @Override
    public int getCount() {
        return orderFragmentLists.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, position 2 shows the fragment at index 2 under the title tabs[2].
        return tabs[position];
    }
}
