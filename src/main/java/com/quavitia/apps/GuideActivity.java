/*
 * Builds the first-start guide: a pager adapter on the support fragment manager gets three guide
 * fragments in a fixed order and is attached to the guide_pager view of the activity_guide layout.
 */
package com.quavitia.apps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.quavitia.plane2.guides.FirstGuideFragment;
import com.quavitia.plane2.guides.SecondGuideFragment;
import com.quavitia.plane2.guides.ThirdGuideFragment;
import com.quavitia.plane2.guides.adapter.GuidePagerAdapter;
import com.quavitia.dalritec.plane.R;

/**
 * kxplane://guide: the guide pages of the first start, one after another; the last page opens
 * the main screen.
 */
public class GuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or the pager lookup below finds no view.
		setContentView(R.layout.activity_guide);
		GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
		// Pages appear in the order of the addFragment calls: first, second, third.
		adapter.addFragment(new FirstGuideFragment());
		adapter.addFragment(new SecondGuideFragment());
		adapter.addFragment(new ThirdGuideFragment());
		((ViewPager) findViewById(R.id.guide_pager)).setAdapter(adapter);
	}
}
