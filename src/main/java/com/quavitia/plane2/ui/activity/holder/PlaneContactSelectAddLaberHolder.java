/*
 * Provides a fixed list row that imports a person from the device contacts. It styles the reused
 * passenger label row and, on a tap, logs an analytics event and opens the system contact picker.
 * The picker is started from the foreground activity with request code 4, the code that
 * PlaneContactManagerActivity.onActivityResult forwards to its caller before finishing.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneContactSelectAddLaberHolder extends PlanePassengerLabelHolder<Void>  {
	@Override
	protected void initView() {
		this.getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
		mRightIcon.setVisibility(View.GONE);
		mTitle.setText("从通讯录导入");
		mTitle.setTextSize(16);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTitle.getLayoutParams() ;
		// Unlike the address add row, the title keeps its existing layout params and only its left
		// margin changes.
		params.leftMargin = UIUtils.getResources().getDimensionPixelSize(R.dimen.leftwidth) ;
		
		params = (LinearLayout.LayoutParams)mMiddleRoot.getLayoutParams() ;
		params.leftMargin = 0 ;
		
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype, "formpage_choose_person_contacts");
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);  
				UIUtils.getForegroundActivity().startActivityForResult(intent, 4);
			}
		});
		
	}

	@Override
	public void refreshView(Void data) {
	}
}
