/*
 * Stacks two children in one full-size layout: a button with the expander background that fills
 * the view, and a 28dp call icon vertically centred at the right edge with an 8dp right margin.
 * The icon is not clickable, so a tap anywhere reaches the button, which opens the call-centre
 * dialog.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneCustomerCallView extends RelativeLayout {

	public PlaneCustomerCallView(Context context) {
		super(context);
		initView(context);
	}

	public PlaneCustomerCallView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PlaneCustomerCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Button button = new Button(context);
		button.setLayoutParams(rlParams);
		button.setBackgroundResource(R.drawable.expander);
		addView(button);

		// The icon size and margin are converted from dp so they look the same on any screen
		// density.
		int size = AppUtils.dpToPx(context, 28);
		RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(
				size, size);
		rlParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		rlParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams2.rightMargin = AppUtils.dpToPx(context, 8);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(rlParams2);
		imageView.setBackgroundResource(R.drawable.plane_customercall);
		addView(imageView);

		// The dialog is shown with a null Runnable, cast to Runnable.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打客服电话
				StringUtils.showCallCenterDialog(context, (Runnable) null);
			}
		});
	}

}
