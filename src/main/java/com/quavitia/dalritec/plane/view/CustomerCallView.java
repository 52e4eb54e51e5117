/*
 * Builds a tap target: a call-service button fills the layout, and a 28 dp arrow image sits over
 * it, centred on the right edge with an 8 dp margin; tapping the button opens the customer call
 * dialog through AppUtils.showCustomerCallDlg.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.R;

import unnamed.AppUtils;
import android.view.View;

public class CustomerCallView extends RelativeLayout {

	public CustomerCallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}
	
	public CustomerCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}
	
	public CustomerCallView(Context context) {
		super(context);
		setupViews(context);
	}

	private void setupViews(Context context) {
		// The button is added before the arrow, so the arrow is drawn on top of it; the arrow
		// image is not clickable, so taps on it still reach the button beneath.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Button leftButton = new Button(context);
		leftButton.setLayoutParams(lp);
		leftButton.setBackgroundResource(R.drawable.ic_call_service);
		addView(leftButton);
		LayoutParams lp3 = new LayoutParams(AppUtils.dp2px(context, 28), AppUtils.dp2px(context, 28));
		lp3.addRule(CENTER_VERTICAL);
		lp3.addRule(ALIGN_PARENT_RIGHT);
		lp3.rightMargin = AppUtils.dp2px(context, 8);
		ImageView img = new ImageView(context);
		img.setLayoutParams(lp3);
		img.setBackgroundResource(R.drawable.ic_arrow_right);
		addView(img);
		leftButton.setOnClickListener(new CallClickListener(CustomerCallView.this, context));
	}

	/** Offers to call the service line. */
	private static class CallClickListener implements View.OnClickListener {
		private final Context context;

		CallClickListener(CustomerCallView view, Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Each tap opens a new dialog from the context the view was created with, passing null
			// as the second argument.
			AppUtils.showCustomerCallDlg(context, null);
		}
	}
}
