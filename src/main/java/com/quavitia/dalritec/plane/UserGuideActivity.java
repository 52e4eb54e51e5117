/*
 * Onboarding screen whose whole content is a ViewPager built in code and filled by
 * GuidePagerAdapter, with the activity as its page listener. The query hooks and page callbacks
 * are empty, so paging triggers nothing here.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import unnamed.GuidePagerAdapter;

public class UserGuideActivity extends RootNextAnimActivity implements ViewPager.OnPageChangeListener {

	private ViewPager guidePager;

	private GuidePagerAdapter guideAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		guidePager = new ViewPager(this);
		// A ViewPager created in code needs an id for its state to be saved and restored.
		guidePager.setId(8592);

		guideAdapter = new GuidePagerAdapter(this);
		guidePager.setAdapter(guideAdapter);
		guidePager.setOnPageChangeListener(this);

		setContentView(guidePager);
	}

	@Override
	protected void onQueryStart(String api) {
	}

	@Override
	protected void onQueryEnd(String api, String response) {
	}

	@Override
	protected void onQueryError(String api) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
