package com.quavomex.buttonview.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments, added in page order (the preview's cover and pages).
 * Several pages share the screen: each takes 1/pagesPerScreen of the pager's width, matching
 * the newsstand grid whose column count the preview passes.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final int pagesPerScreen;

    public MyFragmentPagerAdapter(int pagesPerScreen, FragmentManager fm) {
        super(fm);
        this.pagesPerScreen = Math.max(1, pagesPerScreen);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public float getPageWidth(int position) {
        return 1f / pagesPerScreen;
    }
}
