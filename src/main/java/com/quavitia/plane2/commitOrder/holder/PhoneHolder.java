/*
 * Editable phone-number row whose value is the editor text. isAvailable runs PhoneVerifier on that
 * text. On failure it shows the verifier's message as a toast, turns the title red and refocuses
 * the editor; on success it restores the normal title colour.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.module.verify.PhoneVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.EditableItemHolder;
import com.quavitia.dalritec.plane.R;

public class PhoneHolder extends EditableItemHolder {

	@Override
	public void bindData(Object t) {
		showText((String) t);
	}

	@Override
	public void setData(Object t) {
		setTextValue((String) t);
	}

	@Override
	public Object getData() {
		return getText();
	}

	@Override
	protected void initView() {
		mode = 1;
        titleLabel.setText("手机号码");
		editor.setHint("请输入电话号码");
		rightIcon.setVisibility(View.GONE);

		// Both right-side images are hidden, leaving only the title and the editor.
		rightImageView.setVisibility(View.GONE);
    }

	public String getText() {
		// Rereads the editor on every call and overwrites data, so getData returns the typed text
		// rather than the last value passed to setData.
		data = editor.getText().toString();
		return (String) data;
	}

	public void setTextValue(String value) {
		// Null is ignored, and the previous value stays.
		if (value != null) {
			super.setData(value);
		}
	}
	
	public void showText(String value) {
		editor.setText(value);
	}

	@Override
	public boolean isAvailable() {
		if (isPhoneValid(getText())) {
			markError();
			editor.requestFocus();
			return false;
		} else {
			markNormal();
			return true;
		}
	}

	// Returns true when the phone number fails verification
	public boolean isPhoneValid(String value) {
		PhoneVerifier phoneVerifier = new PhoneVerifier();
		boolean isValid = phoneVerifier.validate(value);
		if (!isValid) {
			ToastUtils.makeToast(phoneVerifier.getMessage()).show();
		}
		return !isValid;
	}

	public void markError() {
		titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_red_color));
	}

	public void markNormal() {
		titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_text_black_6));
	}

}
