/*
 * Hosts three order-list tabs in a TabLayout linked to a ViewPager. Each time the view is created,
 * it builds new OrderAll, Ordering and Ordered fragments in that order and hands them to
 * OrderAdapter together with Constant.tabs. Swiping and tapping a tab then move together.
 */
package com.zalnerio.server.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnerio.server.R;
import com.zalnerio.server.adapters.OrderAdapter;
import com.zalnerio.server.interfaces.Constant;

import java.util.ArrayList;
import java.util.List;

public class  MyOrderFragment extends Fragment{
    private TabLayout tabLayout;
    private ViewPager mOrderViewPager;
    private OrderAll mOrderAll;
    private Ordering mOrdering;
    private Ordered mOrdered;
    private List<Fragment> orderFragmentLists;
    private OrderAdapter mArderAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_order, container, false);

        tabLayout = ((TabLayout)view.findViewById(R.id.tabLayout));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mOrderViewPager = ((ViewPager)view.findViewById(R.id.orderViewPager));

        // The order of this list is the page order. Index 0, 1 and 2 must line up with
        // Constant.tabs[0..2], or the tab labels would name the wrong list.
        orderFragmentLists = new ArrayList<>();
        mOrderAll = new OrderAll();
        orderFragmentLists.add(mOrderAll);
        mOrdering = new Ordering();
        orderFragmentLists.add(mOrdering);
        mOrdered = new Ordered();
        orderFragmentLists.add(mOrdered);

        tabLayout.addTab(tabLayout.newTab().setText(Constant.tabs[0]));
        tabLayout.addTab(tabLayout.newTab().setText(Constant.tabs[1]));
        tabLayout.addTab(tabLayout.newTab().setText(Constant.tabs[2]));

        tabLayout.getTabAt(0).setText(Constant.tabs[0]);
            tabLayout.getTabAt(1).setText(Constant.tabs[1]);
            tabLayout.getTabAt(2).setText(Constant.tabs[2]);

        // The child fragment manager makes the three pages nested fragments owned by this one. The
        // adapter is set before setupWithViewPager so the link has pages to match.
        mOrderViewPager.setAdapter(new OrderAdapter(getChildFragmentManager(),orderFragmentLists,Constant.tabs));
        tabLayout.setupWithViewPager(mOrderViewPager);

        return view;
    }
}
