/*
 * Shows a title-less activity with a loading layout stretched to fill the whole screen.
 */
package com.quavitia.plane2.ui.activity.dialog;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class ToastDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_toast_loading_dialog);

		// MATCH_PARENT for both width and height, so the window fills the screen.
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().setAttributes(lp);
	}
}
