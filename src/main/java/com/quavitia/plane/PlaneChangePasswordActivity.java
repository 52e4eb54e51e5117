/*
 * Collects the old and new password, checks that both are filled in, and passes them to
 * PlaneChangePasswordModel.requestChangePassword, with this activity registered as the model's
 * PasswordChangeCallback. The outcome returns through onResult, where the error code selects one
 * of three dialogs. Loading, request errors and query completion go through the BaseActivity hooks
 * at the end of the class. Views are looked up before super.onCreate, and the callback is
 * registered on the model only after that call.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneChangePasswordModel;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

public class PlaneChangePasswordActivity extends BaseActivity implements PlaneChangePasswordModel.PasswordChangeCallback {

	private KxTitleView titleView;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private CheckBox showPasswordCheckBox;

	@Override
	protected KxActModel createPresenter() {
		// The activity later casts getActModel() back to PlaneChangePasswordModel, so the type
		// built here must stay in step with those casts.
		return new PlaneChangePasswordModel(application);
	}

	@Override
	public void onDataLoaded(KxActModel p) {
		super.onDataLoaded(p);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Both password fields share one checkbox: checked shows plain text through
	 * HideReturnsTransformationMethod, unchecked masks it again.
	 */
	private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			oldPasswordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
			        : PasswordTransformationMethod.getInstance());
			// Moves the caret to the end after the display change, so the user keeps typing after
			// the last character.
			oldPasswordEdit.setSelection(oldPasswordEdit.getText().length());

			newPasswordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
			        : PasswordTransformationMethod.getInstance());
			newPasswordEdit.setSelection(newPasswordEdit.getText().length());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plane_change_password);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		// ARGB 0xffffffff is fully opaque white.
		titleView.setTitleTextColor(0xffffffff);
		titleView.setTitle("修改密码");
		titleView.setLeftButtonOnClickListener(backClickListener);

		oldPasswordEdit = (EditText) findViewById(R.id.old_password);
		newPasswordEdit = (EditText) findViewById(R.id.password);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.is_show_password);
		showPasswordCheckBox.setOnCheckedChangeListener(showPasswordListener);

		// Runs after the layout and views exist; the model cast and the setDownloadListener
		// registration come after it.
		super.onCreate(savedInstanceState);

		((PlaneChangePasswordModel) getActModel()).setDownloadListener(this);
	}

	/**
	 * Hides the keyboard, trims both fields, and either shows one prompt dialog or starts the
	 * request; nothing is sent while a field is empty.
	 */
	public void changePassword(View v) {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is closed first so it does not cover the dialog or the loading view that
		// follows.
		imm.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0);

		// Trimming means input of only spaces counts as empty and triggers the prompt below.
		String oldPassword = oldPasswordEdit.getText().toString().trim();
		String newPassword = newPasswordEdit.getText().toString().trim();

		// The old password is checked first, so when both fields are empty only the old-password
		// prompt appears.
		if (StringUtils.isEmpty(oldPassword)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PlaneChangePasswordActivity.this);
			AlertDialog tipDialog = builder.create();
			tipDialog.setMessage("请填写原密码");
			tipDialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing OK puts focus back on the missing field and toggles the soft
					// keyboard so the user can type right away.
					oldPasswordEdit.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			tipDialog.show();
		} else if (StringUtils.isEmpty(newPassword)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PlaneChangePasswordActivity.this);
			AlertDialog tipDialog = builder.create();
			tipDialog.setMessage("请填写新密码");
			tipDialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					newPasswordEdit.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			tipDialog.show();
		} else {
			((PlaneChangePasswordModel) getActModel()).requestChangePassword(oldPassword, newPassword);
		}
	}

	@Override
	public void onResult(final String message, String errorCode) {
		// Code "10000" leads to the success dialog; "90004" and every other code fall through to
		// the branches below.
		if ("10000".equals(errorCode)) {
			// Each branch builds its dialog inside a Runnable posted to getHandler(), not directly
			// in this callback.
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(PlaneChangePasswordActivity.this);
					AlertDialog tipDialog = builder.create();
					// The success dialog cannot be cancelled, so its OK button, which finishes the
					// activity, is the only way to close it.
					tipDialog.setCancelable(false);
					tipDialog.setMessage("密码修改成功");
					tipDialog.setButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					tipDialog.show();
				}
			});

		} else if ("90004".equals(errorCode)) {
			// For "90004" the dialog tells the user to log in again from the personal centre; OK
			// only closes the dialog and the screen stays open.
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(PlaneChangePasswordActivity.this);
					AlertDialog tipDialog = builder.create();
					tipDialog.setMessage("登录超时，请到个人中心里重新登录。");
					tipDialog.setButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					tipDialog.show();
				}
			});
		} else {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(PlaneChangePasswordActivity.this);
					AlertDialog tipDialog = builder.create();
					// The server message is shown when present; a null or empty message falls back
					// to a generic failure text.
					tipDialog.setMessage(StringUtils.isEmpty(message) ? "密码修改失败" : message);
					tipDialog.setButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					tipDialog.show();
				}
			});
		}
	}

	@Override
	protected View createLoadingView() {
		// The loading view shown during the request carries a "changing password" caption; unlike
		// the other screens, it gets no close listener.
		return new PlaneLoadView(this, "正在修改密码");
	}

	@Override
	public void onRequestError(String errorMsg) {
		super.onRequestError(errorMsg);
		// After the base handling, handleLoadError deals with the loading state when the request
		// fails.
		handleLoadError();
	}

	@Override
	public void onQueryFinished(QueryResponse resp) {
		super.onQueryFinished(resp);
		// Hides the loading view once the query ends, after the base class has handled the
		// response.
		hideLoadingView();
	}
}
