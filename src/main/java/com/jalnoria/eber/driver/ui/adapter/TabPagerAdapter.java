package com.jalnoria.eber.driver.ui.adapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages and tab titles are stored in two parallel lists, indexed alike.
 */
public class TabPagerAdapter extends androidx.fragment.app.m {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * @param fragmentManager fragment manager for the pages
     */
    public TabPagerAdapter(androidx.fragment.app.i_2 fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public CharSequence a(int position) {
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        // Fragments and titles are always added together so both lists keep the same size and
        // order.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment c(int position) {
        return fragments.get(position);
    }
}
