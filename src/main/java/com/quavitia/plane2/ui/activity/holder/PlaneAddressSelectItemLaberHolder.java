/*
 * Binds one saved receiver address to a list row with a check box. init inflates the row, hides
 * two unused content views and uses content_key0 for the address. A tap on the row flips the
 * receiver's checked flag through setCheck, and a tap on the right icon opens the address for
 * editing. The checked state lives on the Plane2stReceiver itself, so refreshView only mirrors it.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase.Plane2stReceiver;
import com.quavitia.plane2.ui.activity.PlaneAddressManagerActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneAddressSelectItemLaberHolder extends
		AbsHolder<Plane2stReceiver> implements View.OnClickListener {

	public CheckBox mLeftIcon;
	public TextView mSubTitleLabel;
	public TextView mTitleLabel;
	public TextView mAddressLabel;
	private ImageView mRightIcon;

	@Override
	protected void initView() {
	}

	@Override
	public void refreshView(Plane2stReceiver data) {
		if (data != null) {
			mTitleLabel.setText(data.getName());
			mSubTitleLabel.setText(data.getPhonenum());
			mAddressLabel.setText(data.getAddress());
			mLeftIcon.setChecked(data.isChecked());
		}
	}

	@Override
	protected View init() {
		View view = View.inflate(UIUtils.getContext(),
				R.layout.item_plane_select_address_label, null);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mLeftIcon = (CheckBox) view.findViewById(R.id.mLeftIcon);
		mSubTitleLabel = (TextView) view.findViewById(R.id.mSubTitleLabel);
		mTitleLabel = (TextView) view.findViewById(R.id.mTitleLabel);
		mRightIcon = (ImageView) view.findViewById(R.id.mRightIcon);
		mAddressLabel = (TextView) view.findViewById(R.id.content_key0);
		view.findViewById(R.id.content_value0).setVisibility(View.GONE);
		view.findViewById(R.id.content_key1).setVisibility(View.GONE);
		mRightIcon.setOnClickListener(this);
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setCheck(getData().isChecked()?false : true) ;
			}
		}) ;
		return view;
	}

	// right icon: open the selected address for editing
	@Override
	public void onClick(View v) {
		Plane2stReceiver data = getData();
		Intent intent = new Intent(UIUtils.getContext(),
				PlaneAddressManagerActivity.class);
		// In edit mode PlaneAddressManagerActivity hands this bundle straight to
		// PlaneAddressAddOrEditFragment as its arguments. The receiver must therefore sit under
		// "data" inside a Bundle rather than be a direct extra. Request code 7 differs from the
		// add row's code 6.
		intent.putExtra("mode", PlaneAddressManagerActivity.MODE_EDIT);
		Bundle bunde = new Bundle();
		bunde.putSerializable("data", data);
		intent.putExtra("data", bunde);
		UIUtils.getForegroundActivity().startActivityForResult(intent, 7);
	}
	
	

	/**
	 * getData() must be non-null here, because the null guard in refreshView(data) does not cover
	 * this call.
	 */
	public void setCheck(boolean ischeck) {
		getData().setChecked(ischeck);
		refreshView() ;
	}
	
}
