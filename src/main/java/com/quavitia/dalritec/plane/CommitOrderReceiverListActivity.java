/*
 * Opens the address list in select mode through isForOrder, and animates back on finish.
 */
package com.quavitia.dalritec.plane;

public class CommitOrderReceiverListActivity extends BaseReceiverListActivity {
	@Override
	protected boolean isForOrder() {
		return true;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_next_out);
	}

}
