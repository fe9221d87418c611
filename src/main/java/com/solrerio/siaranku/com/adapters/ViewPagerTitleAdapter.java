/*
 * Supplies a ViewPager with one fragment page per tab title, returning the fragment at each index
 * and that index's title.
 */
package com.solrerio.siaranku.com.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerTitleAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> LFragments;
    String[] tabTitle;

    public ViewPagerTitleAdapter(FragmentManager fm, ArrayList<Fragment> LFragments, String[] tabTitle) {
        super(fm);
        this.LFragments = LFragments;
        this.tabTitle = tabTitle;
    }

    @Override
    public int getCount() {
        // The page count comes from the titles, so LFragments must hold at least tabTitle.length
        // entries, or getItem throws IndexOutOfBoundsException.
        return tabTitle.length;
    }

    @Override
    public Fragment getItem(int position) {
        return LFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitle[position];
    }

}
