/*
 * Runs the base passenger editor with isForOrder false, and plays a push-out transition each time
 * it finishes.
 */
package com.quavitia.dalritec.plane;

public class UserCenterEditPassengerActivity extends BaseEditPassengerActivity {

	@Override
	protected boolean isForOrder() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.sb_all_pre_back_push_out_start, R.anim.sb_all_pre_back_push_out_end);
	}
}
