/*
 * Reuses the shared safety screen, sliding out to the right when closed.
 */
package com.quavitia.dalritec.plane;

public class UserCenterSafeActivity extends BaseSafeActivity {

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_effect, R.anim.pull_right_out);
	}
	
}
