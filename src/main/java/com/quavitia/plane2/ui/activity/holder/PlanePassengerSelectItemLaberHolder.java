/*
 * Binds one PlanePassenger2 to a list row that shows a check box, the name, a child-ticket tag,
 * the card type and number, and the insurance count. init inflates the layout, finds the child
 * views and wires two clicks. Tapping the row toggles the passenger's checked flag. Tapping the
 * right icon opens PlanePassengerManagerActivity with the passenger attached. The checked state
 * lives on the bean, so setCheck and changeCheckStatus change the data first and then redraw from
 * it.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.ui.activity.PlanePassengerManagerActivity;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerSelectItemLaberHolder extends
		AbsHolder<PlanePassenger2> implements android.view.View.OnClickListener{
	public CheckBox mLeftIcon;
	public TextView mSubTitleLabel;
	public TextView mTitleLabel;
	public ImageView mRightIcon;
	public TextView mCardTypeStrLabel;
	public TextView mCardNumLabel;
	public TextView mInsuranceLabel;
	@Override
	protected void initView() {

	}

	@Override
	public void refreshView(PlanePassenger2 data) {
		// A null passenger leaves every view unchanged, so values from an earlier bind stay
		// visible.
		if (data != null) {

			mTitleLabel.setText(data.getName());

			mCardNumLabel.setText(data.getCardnum());
			mCardTypeStrLabel.setText(PlanePassenger2.getCardTypeStr(data
					.getCardtype()));
			// Type 1 shows the child-ticket subtitle; any other value hides it, so a row bound
			// again never keeps an old subtitle.
			if (data.getType() == 1) {
				mSubTitleLabel.setVisibility(View.VISIBLE);
				mSubTitleLabel.setText("儿童票");
			} else {
				mSubTitleLabel.setVisibility(View.GONE);
			}

			mInsuranceLabel.setText("保险"
					+ PlanePassenger2.getInsuranceStr(data.getInsurancecount()
							));

			mLeftIcon.setChecked(data.isChecked());
		}
	}



	@Override
	protected View init() {
		View view = View.inflate(UIUtils.getContext(),R.layout.item_plane_select_passenger_label, null);
		// List-view layout params give the row full width and a height that wraps its content.
		view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		mLeftIcon = (CheckBox)view.findViewById(R.id.mLeftIcon);
		mSubTitleLabel = (TextView)view.findViewById(R.id.mSubTitleLabel);
		mTitleLabel = (TextView) view.findViewById(R.id.mTitleLabel);
		mRightIcon =  (ImageView) view.findViewById(R.id.mRightIcon);
		mCardTypeStrLabel = (TextView) view
				.findViewById(R.id.content_key0);
		mCardNumLabel = (TextView) view
				.findViewById(R.id.content_value0);
		mInsuranceLabel =  (TextView)view
				.findViewById(R.id.content_key1);
		mRightIcon.setOnClickListener(this);
		// The row click toggles the check state, while the right icon has its own listener (this)
		// that opens the manager screen.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheckStatus();
			}
		});
		return view;
	}
	@Override
	public void onClick(View v) {
		PlanePassenger2 planePassenger = getData();
		Intent intent = new Intent(UIUtils.getContext(),PlanePassengerManagerActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("data", planePassenger);
		// Request code 3 lets the foreground activity tell this result apart from the add row's
		// code 1.
		UIUtils.getForegroundActivity().startActivityForResult(intent, 3);
	}
	public void setCheck(boolean ischeck){
		// Requires bound data, since getData() is dereferenced; the flag is written into the bean
		// and the row is redrawn from it.
		getData().setChecked(ischeck);
		refreshView();
	}



	public void changeCheckStatus(){
		getData().setChecked(!getData().isChecked());
		refreshView();
	}

}
