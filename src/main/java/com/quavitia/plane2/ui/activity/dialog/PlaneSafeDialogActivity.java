/*
 * Shows a full-screen activity that closes on the first touch of its container. If the "pagetype"
 * extra is non-empty, it first records one analytics page event for leaving the banner.
 */
package com.quavitia.plane2.ui.activity.dialog;

import android.os.Bundle;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneSafeDialogActivity extends BaseActivity {

	@InjectView(id = R.id.container)
	private FrameLayout container;

	private String pageType;

	private boolean analyticsSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_safe);
		pageType = getIntent().getStringExtra("pagetype");
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (!TextUtils.isEmpty(pageType)) {
					// Touch events keep arriving for one gesture before finish takes effect, so
					// this flag keeps the exit event from being logged more than once.
					if (!analyticsSent) {
						AnalystManager.trackPage(pageType, "homepage_exit_Securitysystembanner");
						analyticsSent = true;
					}
				}
				finish();
				return true;
			}
		});
	}

}
