/*
 * Shows the shared receiver list outside the order flow (isForOrder is false), and slides out to
 * the right when closed.
 */
package com.quavitia.dalritec.plane;

public class UserCenterReceiverListActivity extends BaseReceiverListActivity {

	@Override
	protected String getPageName() {
		return "Y";
	}

	@Override
	protected boolean isForOrder() {
		return false;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_effect, R.anim.pull_right_out);
	}

}
