/*
 * Edits a passenger's ID-card number and validates it against the card type most recently pushed
 * in through updateCardType. refreshData reads the editor text and checks it with onFilter. On
 * success it stores the text and returns the base class's result. On failure it turns the title
 * red, and reset later restores the normal color.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.VerifyPersonCard;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerCardNumEditorHolder extends
		PlanePassengerEditorHolder<String> implements PlanePassengerCardTypeLabelHolder.CardTypeChangeListener,IWaningable {

	@Override
	public void refreshView(String data) {
		mEditor.setText(data);
	}

	/**
	 * Card type code last received from updateCardType, starting at 0 and turned into a string for
	 * VerifyPersonCard.
	 */
	private int type = 0;
	@Override
	protected void initView() {
		level = 1;
		setData("");
		mTitle.setText("证件号");
		mEditor.setHint("必填");
		mRightIcon.setVisibility(View.GONE);
		mImageViewRightIcon.setVisibility(View.GONE);

		mEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true marks the editor action as handled, which happens only once the
				// text has 18 or more characters; shorter text lets the default action proceed.
				return v.getText().toString().length() >= 18 ;
			}
		});

	}
	@Override
	public void updateCardType(int type) {
		this.type = type;
	}
	@Override
	public boolean refreshData() {
		boolean isOK;
		String cardnum = mEditor.getText().toString();
		if(onFilter(cardnum)){
			isWaning();
			isOK = false;
		}else{
			setData(cardnum);
			isOK = super.refreshData();
		}
		return isOK;
	}
	@Override
	public boolean onFilter(String data) {
		VerifyPersonCard verifyPersonCard = new VerifyPersonCard();
		boolean isValidate =  verifyPersonCard.verify(""+type,data);
		if(!isValidate){
			ToastUtils.makeToast(verifyPersonCard.getMsg()).show();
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
