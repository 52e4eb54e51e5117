/*
 * Keeps the base receiver editor as is, except for the exit animation on finish.
 */
package com.quavitia.dalritec.plane;

public class CommitOrderEditReceiverActivity extends BaseEditReceiverActivity {

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_next_out);
	}

}
