/*
 * Renders a fixed add-passenger row that holds no data and opens PlanePassengerManagerActivity
 * when tapped. initView restyles it for a list: an underline background, a larger title indented
 * by the leftwidth dimension, and the middle container's left margin cleared. The activity starts
 * from the foreground activity with mode 1 and request code 1.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.activity.PlanePassengerManagerActivity;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerSelectAddLaberHolder extends
		PlanePassengerLabelHolder<Void> {

	@Override
	protected void initView() {
		getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
		mRightIcon.setVisibility(View.GONE);
		mTitle.setText("添加乘机人");
		mTitle.setTextSize(16);

		// Both casts require the title and the middle container to sit inside a LinearLayout, or a
		// ClassCastException follows.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle
				.getLayoutParams();
		layoutParams.leftMargin = UIUtils
				.getResources().getDimensionPixelSize(R.dimen.leftwidth);

		LinearLayout.LayoutParams layoutParamsMiddleRoot = (LinearLayout.LayoutParams) mMiddleRoot
				.getLayoutParams();
		layoutParamsMiddleRoot.leftMargin = 0;

		getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(),PlanePassengerManagerActivity.class);
				intent.putExtra("mode", 1);
				UIUtils.getForegroundActivity().startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void refreshView(Void data) {}


	

}
