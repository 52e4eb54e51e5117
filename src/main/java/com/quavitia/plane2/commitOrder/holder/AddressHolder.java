/*
 * Editable street-address row for the order form. The editor text is the row's value. isAvailable
 * checks that text with AddressVerifier; on failure it shows the verifier's message as a toast and
 * turns the title red. bindData writes a value into the editor, setData stores it through the
 * parent, and getData always rereads the editor.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.module.verify.AddressVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.EditableItemHolder;
import com.quavitia.dalritec.plane.R;

public class AddressHolder extends EditableItemHolder {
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
		rightImageView.setVisibility(View.GONE);
        titleLabel.setText("街道地址");
		editor.setHint("不需要填写省/市/区");
	}

	public String getText() {
		// Reads the editor on every call and writes the text into the inherited data field, so
		// whatever is typed now replaces what setData stored earlier.
		data = editor.getText().toString();
		return (String) data;
	}

	public void setTextValue(String value) {
		// A null value is ignored, and the stored value stays as it was.
		if (value != null) {
			super.setData(value);
		}
	}
	
	public void showText(String value) {
		editor.setText(value);
	}

	@Override
	public boolean isAvailable() {
		// A true result here means the address failed. By then the toast is already shown, and
		// focus moves back to the editor so the user can correct it.
		if (isAddressValid(getText())) {
			markError();
			editor.requestFocus();
			return false;
		} else {
			markNormal();
			return true;
		}
	}

	// Returns true when the address fails verification
	public boolean isAddressValid(String value) {
		AddressVerifier addressVerifier = new AddressVerifier();
		boolean isValid = addressVerifier.validate(value);
		if (!isValid) {
			ToastUtils.makeToast(addressVerifier.getMessage()).show();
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
