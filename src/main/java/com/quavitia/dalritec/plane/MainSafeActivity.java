package com.quavitia.dalritec.plane;

/**
 * Safe activity that plays a transition when finished.
 * 
 */
public class MainSafeActivity extends BaseSafeActivity {
	
	/**
	 * Add overriding transition when finished
	 */
	@Override
	public void finish() {
		super.finish();
		// This must follow super.finish() so that the animation applies to this close.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
