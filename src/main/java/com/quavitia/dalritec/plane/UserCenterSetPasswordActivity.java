/*
 * Resets a user's password with a verification code. The screen reads a code and a new password,
 * checks that both are filled in, and posts them with the device id and the "uname" intent extra
 * as the "usercentersetpass" request. The onQuery* overrides respond only to that api name.
 * onQueryStart opens a loading dialog. onQueryEnd shows success (its button closes the screen) or
 * the server's message, then closes the dialog, and onQueryError closes the dialog and shows a
 * failure alert. A checkbox switches the new password between masked and plain text.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.LoadingDialog;

public class UserCenterSetPasswordActivity extends RootNextAnimActivity {

	private EditText verificationCodeEdit;
	private EditText newPasswordEdit;

	private CheckBox passwordCheckBox;

	private String userName;

	private LoadingDialog progressDialog;

	/**
	 * The static accessors return the edit fields, which stay null until onCreate has run its
	 * findViewById lookups.
	 */
	public static EditText getNewPasswordEdit(UserCenterSetPasswordActivity activity) {
		return activity.newPasswordEdit;
	}

	public static EditText getVerificationCodeEdit(UserCenterSetPasswordActivity activity) {
		return activity.verificationCodeEdit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_user_center_setpass);

		((TextView) findViewById(2131362243)).setText(Html
				.fromHtml("\u9a8c\u8bc1\u7801\u53d1\u9001\u53ef\u80fd\u9700\u8981\u6570\u5206\u949f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u3002\u5982\u679c\u786e\u5b9e\u6536\u4e0d\u5230\u9a8c\u8bc1\u7801\uff0c\u8bf7\u62e8\u6253\u661f\u822a<font color=\"#ff6c00\">\u5ba2\u6237\u670d\u52a1\u70ed\u7ebf</font>\u3002"));

		Button btn = (Button) findViewById(R.id.returnbtn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getStringExtra returns null when the extra is absent, and that null is what gets sent as
		// "uname".
		userName = getIntent().getStringExtra("uname");

		verificationCodeEdit = (EditText) findViewById(R.id.edit_pass_0);
		newPasswordEdit = (EditText) findViewById(R.id.edit_pass_1);

		passwordCheckBox = (CheckBox) findViewById(R.id.chkbox_pass_1);
		// The listener fires only on later changes, so the field's masking at start comes from the
		// layout.
		passwordCheckBox.setOnCheckedChangeListener(passwordToggleListener);
	}

	@Override
	protected void onQueryStart(String api) {
		// Each query callback checks the api name, so requests for other api names leave this
		// screen's dialogs untouched.
		if ("usercentersetpass".equals(api)) {
			progressDialog = new LoadingDialog(this, "正在修改密码", null);
			progressDialog.show();
		}
	}

	@Override
	protected void onQueryEnd(String api, String response) {
		if ("usercentersetpass".equals(api)) {
			ApiResult json = new ApiResult(response);

			// Only the code "10000" counts as success. Any other code, including a missing one,
			// shows the server message, or a default text when that message is empty.
			if ("10000".equals(json.getApiCode())) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				// Because this dialog can't be cancelled, its button is the only way out, and that
				// button finishes the activity.
				dlg.setCancelable(false);
				dlg.setMessage("密码修改成功");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dlg.show();
			} else {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(AppUtils.isEmpty(json.getMsg()) ? "密码修改失败" : json.getMsg());
				dlg.setButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.show();
			}

			// The field is cleared after cancelling, so the next request builds a new dialog
			// instead of reusing a dismissed one.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onQueryError(String api) {
		// The alert appears only when a loading dialog is still open, and that dialog is closed
		// and cleared before the alert is built.
		if ("usercentersetpass".equals(api) && progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;

			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("修改密码失败");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
	}

	@Override
	protected String getPageName() {
		return "O";
	}

	private OnCheckedChangeListener passwordToggleListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When checked, the password shows as plain single-line text; when unchecked, it is
			// masked again.
			if (isChecked) {
				newPasswordEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
			} else {
				newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	};

	/**
	 * Hides the keyboard, then validates in order. An empty code is reported before an empty
	 * password, and the request is posted only when both are present.
	 */
	public void setPassword(View view) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				newPasswordEdit.getWindowToken(), 0);

		// Trimming strips outer spaces, so "  1234 " is sent as "1234" and input of only spaces
		// becomes an empty string.
		String verificationCode = verificationCodeEdit.getText().toString().trim();
		String newPassword = newPasswordEdit.getText().toString().trim();

		if (AppUtils.isEmpty(verificationCode)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("请填写短信验证码");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		} else if (AppUtils.isEmpty(newPassword)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage("请填写新密码");
			dlg.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		} else {
			try {
				// The four keys form the request body. The api name passed to startPost is the key
				// the onQuery* overrides match on.
				JSONObject params = new JSONObject();
				params.put("deviceid", AppUtils.getDeviceId(this));
				params.put("uname", userName);
				params.put("verification", verificationCode);
				params.put("pass", newPassword);

				startPost("usercentersetpass", null, null, params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
