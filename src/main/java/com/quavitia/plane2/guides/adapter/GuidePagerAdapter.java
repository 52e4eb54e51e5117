/*
 * Pager adapter serving guide pages from an in-memory list: addFragment appends pages, and the
 * pager reads the count and each item from that list in insertion order.
 */
package com.quavitia.plane2.guides.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to the end, so a page's position equals the number of pages added before it.
     */
    public void addFragment(Fragment fragment){
        fragments.add(fragment);
    }

    // Number of guide pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    // Guide page at the given position
    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
        return fragments.get(position);
    }
}
