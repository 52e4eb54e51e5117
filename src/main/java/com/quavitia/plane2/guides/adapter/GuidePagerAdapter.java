package com.quavitia.plane2.guides.adapter;

import android.support.v4.app.f;
import android.support.v4.app.i;
import android.support.v4.app.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages appear in the order addFragment was called; nothing removes a page.
 */
public class GuidePagerAdapter extends l {

    private List<f> fragments = new ArrayList<>();

    public GuidePagerAdapter(i fm) {
        super(fm);
    }

    public void addFragment(f fragment){
        fragments.add(fragment);
    }

    // Number of guide pages
    @Override
    public int b() {
        return fragments.size();
    }

    // Guide page at the given position
    @Override
    public f a(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return fragments.get(position);
    }
}
