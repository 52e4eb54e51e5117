/*
 * Provides a fixed list row that opens the address screen in add mode. It reuses the passenger
 * label row, hides the right icon and sets the title text, size and margins. A tap starts
 * PlaneAddressManagerActivity from the foreground activity with request code 6, so that activity
 * receives the result. refreshView ignores its Void data.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.activity.PlaneAddressManagerActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneAddressSelectAddLaberHolder extends PlanePassengerLabelHolder<Void>  {
	@Override
	protected void initView() {
		this.getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
		mRightIcon.setVisibility(View.GONE);
		mTitle.setText("添加常用地址");
		mTitle.setTextSize(16);
		mTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTitle.getLayoutParams() ;
		// The title is indented by the shared left width while the middle section's own left
		// margin is cleared.
		params.leftMargin = UIUtils.getResources().getDimensionPixelSize(R.dimen.leftwidth) ; 
		
		params = (LinearLayout.LayoutParams)mMiddleRoot.getLayoutParams() ;
		params.leftMargin = 0 ;
		
		getView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(), PlaneAddressManagerActivity.class) ;
				intent.putExtra("mode", PlaneAddressManagerActivity.MODE_ADD) ;
				UIUtils.getForegroundActivity().startActivityForResult(intent , 6);
			}
		});
		
	}

	@Override
	public void refreshView(Void data) {
	}
}
