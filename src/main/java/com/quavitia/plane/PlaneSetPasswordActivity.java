/*
 * Lets a user set a new password by entering an SMS verification code and the password, then
 * submitting both with the account name taken from the launching intent. onCreate builds the title
 * bar and input views, and only after super.onCreate registers the activity as the
 * PlaneSetPasswordModel's callback. setPassword checks the inputs and calls submitPassword. The
 * model's events then show and hide the loading view through onStringEvent and onQueryResult, and
 * onPasswordSet reports the outcome in a dialog. A checkbox switches the password field between
 * masked and plain text.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneSetPasswordModel;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

/**
 * Receives the outcome of submitPassword through onPasswordSet, which works only once onCreate has
 * registered this activity with setDownloadListener.
 */
public class PlaneSetPasswordActivity extends BaseActivity implements PlaneSetPasswordModel.PasswordCallback {

	private KxTitleView titleView;
	private EditText verificationCodeInput;
	private EditText passwordInput;
	private CheckBox showPasswordCheckBox;

	private String userName;

	@Override
	protected KxActModel createActModel() {
		return new PlaneSetPasswordModel(application);
	}

	@Override
	public void onActModelReady(KxActModel model) {
		super.onActModelReady(model);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and views are set up before super.onCreate, and the model is fetched only after
		// it, when the listener is registered.
		setContentView(R.layout.activity_plane_set_password);
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("设置密码");
		titleView.setLeftButtonOnClickListener(backClickListener);

		TextView tip = (TextView) findViewById(R.id.tip);
		// Html.fromHtml renders the font tag, so the hotline phrase appears in orange inside the
		// plain tip text.
		tip.setText(Html.fromHtml("验证码发送可能需要数分钟，请耐心等待。如果确实收不到验证码，请拨打飞途<font color=\"#ff6c00\">客户服务热线</font>。"));

		// This can be null when the "uname" extra is absent. It is passed to submitPassword
		// unchanged.
		userName = getIntent().getStringExtra("uname");

		verificationCodeInput = (EditText) findViewById(R.id.verificaion);
		passwordInput = (EditText) findViewById(R.id.password);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.is_show_password);
		showPasswordCheckBox.setOnCheckedChangeListener(showPasswordChangeListener);

		super.onCreate(savedInstanceState);
		((PlaneSetPasswordModel) getActModel()).setDownloadListener(this);
	}

	/**
	 * Takes a View so it can serve as a click callback. Both inputs are trimmed, so
	 * whitespace-only input counts as empty and spaces around the password are dropped. The code
	 * is checked before the password, and submitPassword runs only when both are non-empty.
	 */
	public void setPassword(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
		String verificationCode = verificationCodeInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();

		if (StringUtils.isEmpty(verificationCode)) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请填写短信验证码");
			dialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The OK button moves focus back to the empty code field and toggles the soft
					// keyboard, which setPassword hid at its start.
					verificationCodeInput.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dialog.show();
		} else if (StringUtils.isEmpty(password)) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请填写新密码");
			dialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The same recovery applies to an empty password, with focus moving to the
					// password field instead.
					passwordInput.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dialog.show();
		} else {
			((PlaneSetPasswordModel) getActModel()).submitPassword(userName, verificationCode, password);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private CompoundButton.OnCheckedChangeListener showPasswordChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When checked, the characters show as typed; when unchecked, they are masked.
			passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());

			// Changing the transformation can move the cursor, so it is put back after the last
			// character; for a 6-character password the selection becomes 6.
			passwordInput.setSelection(passwordInput.getText().length());
		}
	};

	@Override
	protected View createLoadView() {
		// Text shown while a submit runs; showLoading in onStringEvent displays this view and
		// hideLoading in onQueryResult removes it.
		return new PlaneLoadView(this, "正在设置密码");
	};

	@Override
	public void onStringEvent(String s) {
		super.onStringEvent(s);

		showLoading();
	}

	@Override
	public void onQueryResult(QueryResponse qr) {
		super.onQueryResult(qr);

		hideLoading();
	}

	@Override
	public void onPasswordSet(final String message, final String code) {
		// Only the exact string "10000" counts as success; a null code or any other value takes
		// the failure branch.
		if ("10000".equals(code)) {
			// Each dialog is built inside a Runnable posted to getHandler(), so it is created on
			// that handler's thread rather than on whichever thread delivered the callback.
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					AlertDialog dialog = new AlertDialog.Builder(PlaneSetPasswordActivity.this).create();
					// The dialog is not cancelable, so the only way out is the OK button, which
					// finishes the activity.
					dialog.setCancelable(false);
					dialog.setMessage("密码修改成功");
					dialog.setButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					dialog.show();
				}
			});
		} else {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					AlertDialog dialog = new AlertDialog.Builder(PlaneSetPasswordActivity.this).create();
					// Falls back to a generic failure text when the message is null or empty;
					// closing the dialog leaves the user on the form to try again.
					dialog.setMessage(StringUtils.isEmpty(message) ? "密码修改失败" : message);
					dialog.setButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}
			});
		}
	}
}
