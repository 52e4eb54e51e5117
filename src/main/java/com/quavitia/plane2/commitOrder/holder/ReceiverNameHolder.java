/*
 * Editable receiver-name row. isAvailable first normalizes the typed name with NameVerifier and
 * stores the result, then validates it, so both the check and the stored value use the normalized
 * form. On failure it shows the verifier's message, turns the title red and refocuses the editor.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.EditableItemHolder;
import com.quavitia.dalritec.plane.R;

public class ReceiverNameHolder extends EditableItemHolder {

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
        titleLabel.setText("收件人姓名");
		editor.setHint("请输入姓名");
		rightIcon.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
    }

	public String getText() {
		data = editor.getText().toString();
		return (String) data;
	}

	public void setTextValue(String value) {
		if (value != null) {
			super.setData(value);
		}
	}
	
	public void showText(String value) {
		editor.setText(value);
	}

	@Override
	public boolean isAvailable() {
		NameVerifier filter = new NameVerifier();
		String name = filter.normalize(getText());
		// Stored through setTextValue, which skips null, so a null from normalize leaves the
		// earlier value in place.
		setTextValue(name);
		if (isNameValid(name)) {
			markError();
			editor.requestFocus();
			return false;
		} else {
			markNormal();
			return true;
		}
	}

	// Returns true when the name fails verification
	public boolean isNameValid(String value) {
		NameVerifier nameVerifier = new NameVerifier();
		// This is a fresh verifier, separate from the one isAvailable used to normalize, and
		// passengerLabel is set on it before validateName runs.
		nameVerifier.passengerLabel = "收件人";
		boolean isValid = nameVerifier.validateName(value);
		if (!isValid) {
			ToastUtils.makeToast(nameVerifier.getMessage()).show();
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
