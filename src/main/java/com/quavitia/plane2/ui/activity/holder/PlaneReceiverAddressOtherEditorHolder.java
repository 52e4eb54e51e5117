/*
 * Edits the street-address line and validates it with VerifyAddress before storing it. refreshData
 * uses the raw editor text with no normalization. On a failed check it shows the verifier's
 * message, turns the title red and returns focus to the editor. Otherwise it stores the text and
 * returns the base class's result. reset restores the title's normal color.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.VerifyAddress;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneReceiverAddressOtherEditorHolder extends
		PlanePassengerEditorHolder<String> implements IWaningable {
	@Override
	public void refreshView(String data) {
		mEditor.setText(data);
	}

	@Override
	protected void initView() {
		level = 1;
		mImageViewRightIcon.setVisibility(View.GONE);
		mTitle.setText("街道地址");
		mEditor.setHint("不需要填写省/市/区");
	}

	@Override
	public boolean refreshData() {
		boolean isOK;
		String name = mEditor.getText().toString();
		if(onFilter(name)){
			isWaning();
			// Focus returns to the editor so the user can correct the field straight away.
			mEditor.requestFocus();
			isOK = false;
		}else{
			setData(name);
			isOK = super.refreshData();
		}
		return isOK;
	}
	@Override
	public boolean onFilter(String data) {
		VerifyAddress verifyAddress = new VerifyAddress();
		boolean isValidate =  verifyAddress.verify(data);
		if(!isValidate){
			ToastUtils.makeToast(verifyAddress.getMsg()).show();
		}
		return !isValidate;
	}
	@Override
	public void isWaning() {
		mTitle.setTextColor(UIUtils.getColor(R.color.plane_red_color));
	}
	@Override
	public void reset() {
		mTitle.setTextColor(UIUtils.getColor(R.color.plane_text_black_6));
	}
}
