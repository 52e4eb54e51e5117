/*
 * Binds one contact's name and phone number to a list row with a check box. The checked state is
 * stored on the PlaneContact2 itself: a tap on the row flips that flag and redraws. Selections
 * therefore follow the data rather than the recycled view.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.dalritec.plane.R;

public class PlaneContactSelectItemLaberHolder extends AbsHolder<PlaneContact2> {

	public CheckBox mLeftIcon;
	public TextView mPhoneNumLabel;
	public TextView mTitleLabel;

	@Override
	protected void initView() {
	}

	@Override
	public void refreshView(PlaneContact2 data) {
		if (data != null) {
			if (data.isChecked()) {
				mLeftIcon.setChecked(true);
			}
			mTitleLabel.setText(data.getName());
			mPhoneNumLabel.setText(data.getPhonenum());
			// The box always ends up equal to the contact's flag, so an unchecked contact clears a
			// box left checked by a previously bound row.
			mLeftIcon.setChecked(data.isChecked());
		}
	}

	@Override
	protected View init() {
		View view = View.inflate(UIUtils.getContext(),
				R.layout.item_plane_select_contact_label, null);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mLeftIcon = (CheckBox) view.findViewById(R.id.mLeftIcon);
		mTitleLabel = (TextView) view.findViewById(R.id.mTitleLabel);
		mPhoneNumLabel = (TextView) view.findViewById(R.id.mPhoneNumLabel);
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData().setChecked(getData().isChecked()?false : true);
				refreshView() ;
			}
		}) ;
		return view;
	}
	
}
