/*
 * Adds nothing to ViewPager; both constructors, one for code and one for layout inflation with
 * attributes, just call the parent.
 */
package com.quavitia.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's page switcher (banners): a ViewPager.
 */
public class CoreViewPager extends ViewPager {

	public CoreViewPager(Context context) {
		super(context);
	}

	public CoreViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
