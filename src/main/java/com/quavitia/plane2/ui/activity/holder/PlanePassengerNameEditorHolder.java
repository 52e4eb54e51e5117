/*
 * Edits the passenger's name, normalizing it with NameVerifier and validating it with VerifyName
 * before it is stored. Normalization runs on every focus change and again in refreshData, so the
 * text that is checked and saved is the normalized form the user sees. The question icon logs an
 * analytics event and shows naming tips in a toast. A failed check shows the verifier's message,
 * turns the title red and puts focus back in the editor.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.module.verify.VerifyName;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerNameEditorHolder extends
		PlanePassengerEditorHolder<String>
        implements IWaningable,View.OnFocusChangeListener{
	@Override
	public void refreshView(String data) {
		mEditor.setText(data);
	}

	@Override
	protected void initView() {
		level = 1;
		mImageViewRightIcon.setVisibility(View.GONE);
		mTitle.setText("乘机人姓名");
		mEditor.setHint("请填写乘机人姓名");
		mRightIcon.setBackgroundResource(R.drawable.bg_plane_question_selector);
        mEditor.setOnFocusChangeListener(this);
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KxMobclickAgent.onEvent( PlaneContactManagerActivity.pagetype, "formpage_add_how" );
				ToastUtils.makeToast(tips).show();
			}
		});
	}

	/**
	 * Tip text shown by the question icon's toast.
	 */
	String tips = "请严格按照办理登机手续时所持有效证件上的姓名填写（如：张三）\n\n" +
			"如果您的姓名中含有生僻字，请用拼音代替生僻字（如：赵jian）\n\n" +
			"英文名请将姓与名用/分隔，并按证件的姓名顺序填写（如：Lee/Angelia）";

	@Override
	public boolean refreshData() {
		boolean isOK;
		String name = mEditor.getText().toString();
        name = new NameVerifier().normalize(name);
        // Writing the normalized text back before validation keeps the screen in step with the
        // value that is checked and saved.
        mEditor.setText(name);
        if(onFilter(name)){
			isWaning();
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
		VerifyName verifyName = new VerifyName();
		boolean isValidate =  verifyName.verify(data);
		if(!isValidate){
			ToastUtils.makeToast(verifyName.getMsg()).show();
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

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String text = mEditor.getText().toString();
        mEditor.setText(new NameVerifier().normalize(text));
    }
}
