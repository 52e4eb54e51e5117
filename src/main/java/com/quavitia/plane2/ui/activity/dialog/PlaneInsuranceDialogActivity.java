/*
 * Shows a full-screen message activity whose text comes from the "toast_text" intent extra and
 * which closes on the first touch anywhere in its container.
 */
package com.quavitia.plane2.ui.activity.dialog;

import android.os.Bundle;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneInsuranceDialogActivity extends BaseActivity {

	@InjectView(id = R.id.container)
	private FrameLayout container;

	@InjectView(id = R.id.toast_text)
	private TextView toastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_insurance);
		// A missing extra gives null, which the TextView shows as empty text.
		toastText.setText(getIntent().getStringExtra("toast_text"));
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				// Returning true consumes the touch, so views below never receive it.
				return true;
			}
		});
	}
}
