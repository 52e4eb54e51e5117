/*
 * Signs a user in, or registers a phone number, against the server, then stores the returned token
 * as the local account. userLogin and userRegister check the fields and post a JSON body under an
 * action name. The base class reports back through onQueryStart, onQueryEnd and onQueryError with
 * that same name, which picks the branch. On success the listed accounts are replaced and a
 * broadcast is sent. promptBindLocalData may then ask whether records kept before login should
 * join the account, before the sync starts and the screen closes or the register result opens.
 * progressDialog is shared by the start, end, error and cancel paths.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quavitia.dalritec.plane.bean.Account;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AccountDao;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

public class UserCenterLoginActivity extends RootNextAnimActivity {
	
	private EditText unameEdit;
	private EditText passwordEdit;
	private CheckBox rememberCheckBox;
	/**
	 * Built when the field is initialised, before onCreate runs; it reads passwordEdit only when
	 * the box toggles, and by then onCreate has assigned that field.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new RememberCheckedListener(this);
	/**
	 * Set in onQueryStart, and cleared to null by each end and error branch and by
	 * LoginCancelListener; while it is null, onQueryError skips its failure alert.
	 */
	private LoadingDialog progressDialog;

	@Override
	protected String getPageName() {
		return "M";
	}

	@Override
	protected void onQueryStart(String action) {
		if ("usercenterlogin".equals(action)) { // 登录
			// Only the login dialog gets a cancel listener, so only a login request can be
			// abandoned from the loading dialog; the register dialog passes null.
			progressDialog = new LoadingDialog(this, "正在登录", new LoginCancelListener(this));
			progressDialog.show();
		} else if ("usercenterregister".equals(action)) { // 注册
			progressDialog = new LoadingDialog(this, "正在注册", null);
			progressDialog.show();
		}
	}
	@Override
	protected void onQueryEnd(String action, String data) {
		if ("usercenterlogin".equals(action)) { // 登录
			ApiResult response=new ApiResult(data);
			// Only the code "10000" counts as success; any other code takes the alert branch.
			if ("10000".equals(response.getApiCode())) {
				// Name and password are read again from the fields, with the same trim and
				// lowercasing as userLogin, so they match what was sent unless the fields were
				// edited meanwhile.
				String uname=unameEdit.getText().toString().trim().toLowerCase();
				String pwd=passwordEdit.getText().toString().trim();
				Account account = new Account();
				account.setSyncflag("n");
				account.setUname(uname);
				account.setPass(pwd);
				account.setSign(response.getData().optString("token"));
				AccountDao dao = new AccountDao(this);
				dao.open();
				List<Account> userList=dao.getAccountList(false);
				// Each account the DAO lists is deleted before the new one is inserted, so the new
				// login replaces the accounts in that list rather than joining them.
				for(Account acc:userList){
					dao.deleteJSONBean(acc);
				}
				dao.insertJSONBean(account);
				dao.close();
				
				// The login branch sends this action without extras; the register branch sends the
				// same action with ShowSearchTab set to true.
				Intent intent = new Intent("ReRegisterAppBroadcast");
				sendBroadcast(intent);
				
				// true marks the login path: when there is no local data to bind, the sync starts
				// and this screen closes.
				promptBindLocalData(account, true);
			}
			else{
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				// Shows the server's message when there is one, else a generic login failure text.
				dialog.setMessage(AppUtils.isEmpty(response.getMsg())?"登录失败":response.getMsg());
				dialog.setButton("确定", new ApiErrorOkListener(this));
				dialog.show();
			}
			// Dismissed after the result is handled, for success and failure alike.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		} else if ("usercenterregister".equals(action)) { // 注册
			ApiResult response=new ApiResult(data);
			if("10000".equals(response.getApiCode())){
				
				// Same account replacement as the login branch; the two branches differ only in
				// the broadcast extra and in the step that follows.
				String uname=unameEdit.getText().toString().trim().toLowerCase();
				String pwd=passwordEdit.getText().toString().trim();
				Account account = new Account();
				account.setSyncflag("n");
				account.setUname(uname);
				account.setPass(pwd);
				account.setSign(response.getData().optString("token"));
				AccountDao dao = new AccountDao(this);
				dao.open();
				List<Account> userList=dao.getAccountList(false);
				for(Account acc:userList){
					dao.deleteJSONBean(acc);
				}
				dao.insertJSONBean(account);
				dao.close();
				
				Intent intent = new Intent("ReRegisterAppBroadcast");
				intent.putExtra("ReRegisterAppBroadcast.ShowSearchTab", true);
				sendBroadcast(intent);
				
				// false marks the register path, which ends on the success result screen instead
				// of simply closing.
				promptBindLocalData(account, false);
				
			}else{
				// Any non-success code opens the result screen in its failure layout with the
				// entered name, and this screen is closed.
				Intent intent = new Intent(this, UserCenterRegisterResultActivity.class);
				intent.putExtra("uname", unameEdit.getText().toString().trim().toLowerCase());
				intent.putExtra("result", false);
				startNextActivity(intent);
				finish();
				// Called after finish, so the slide animation replaces the default transition.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		}
	}
	@Override
	protected void onQueryError(String action) {
		if ("usercenterlogin".equals(action)) { // 登录
			// The alert appears only while the loading dialog is still held; once the user has
			// cancelled a login, LoginCancelListener has nulled it and the error passes with no
			// alert.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("登录失败");
				dialog.setButton("确定", new LoginFailedOkListener(this));
				dialog.show();
			}
		} else if ("usercenterregister".equals(action)) { // 注册
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("注册失败");
				dialog.setButton("确定", new RegisterFailedOkListener(this));
				dialog.show();
			}
		}
	}
	
	/**
	 * Decides the step after a successful login or register. A true result from hasNoBindJSONBeans
	 * is treated as local records being there to bind, and raises a dialog; otherwise the flow
	 * ends at once. For example, a login with such records waits for the user's choice, while a
	 * register without them goes straight to showRegisterResult.
	 */
	private void promptBindLocalData(Account account, boolean isLogin){
		if (account != null) {
			AccountDao dao = new AccountDao(this);
			dao.open();
			// The DAO is closed before any dialog shows; the bind listener opens its own.
			boolean hasNoBindJSONBeans = dao.hasNoBindJSONBeans();
			dao.close();
			if (hasNoBindJSONBeans) { // 有可关联的本地数据
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				// Not cancelable, so the flow goes on only through one of its two buttons, and
				// each of them starts the sync.
				dialog.setCancelable(false);
				dialog.setTitle("信息关联");
				dialog.setMessage("以防止本地数据丢失，是否需要关联本地数据?");
				dialog.setButton("关联", new BindDataListener(this, account, isLogin));
				dialog.setButton2("取消", new BindCancelListener(this, isLogin));
				dialog.show();
			} else { // 无可关联的本地数据
				if (isLogin) {
					// The sync service is addressed by action and limited to this app's package.
					startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));

					finish();
				} else {
					showRegisterResult();
				}
			}
		} else {
			// A null account on the register path does nothing here; both callers in this class
			// pass a non-null one.
			if (isLogin) {
				startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));

				finish();
			}
		}
	}
	
	/**
	 * Reached only after a successful register, from promptBindLocalData or from a bind dialog
	 * button; it reads the name field again for the result screen.
	 */
	private void showRegisterResult() {
		Intent intent = new Intent(this, UserCenterRegisterResultActivity.class);
		intent.putExtra("uname", unameEdit.getText().toString().trim().toLowerCase());
		intent.putExtra("result", true);
		startNextActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Static accessors that hand the private fields to code holding an activity reference.
	 */
	public static EditText getUnameEdit(UserCenterLoginActivity activity) {
		return activity.unameEdit;
	}
	public static EditText getPasswordEdit(UserCenterLoginActivity activity) {
		return activity.passwordEdit;
	}
	
	/**
	 * Passes the current lowercased name so the recovery screen can start with it; this screen
	 * stays open underneath.
	 */
	public void forgetPassword(View v) {
		String uname = unameEdit.getText().toString().trim().toLowerCase();
		Intent intent = new Intent(this, UserCenterForgetPasswordActivity.class);
		intent.putExtra("uname", uname);
		startNextActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_login_layout);
		
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new LoginBackListener(this));
		unameEdit = (EditText) findViewById(R.id.uname_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		rememberCheckBox = (CheckBox) findViewById(R.id.remember_checkbox);
		rememberCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		
		// A name passed in, for example from the register result screen, fills the field; a
		// missing extra leaves the field empty.
		unameEdit.setText(getIntent().getStringExtra("uname"));
		// With a name already present, focus goes to the password and the soft keyboard is raised.
		if (!AppUtils.isEmpty(unameEdit.getText().toString())) {
			passwordEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 登录响应
	 * @param v
	 */
	public void userLogin(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before any alert or request.
		inputMethodManager.hideSoftInputFromWindow(unameEdit.getWindowToken(), 0);
		String uname = unameEdit.getText().toString().trim().toLowerCase();
		String password = passwordEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure, an empty name and then an empty
		// password; each alert's button returns focus to that field.
		if (AppUtils.isEmpty(uname)) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请填写手机号码");
			dialog.setButton("确定", new PhoneEmptyListener(this));
			dialog.show();
		} else if (AppUtils.isEmpty(password)) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请填写密码");
			dialog.setButton("确定", new PasswordEmptyListener(this));
			dialog.show();
		} else {
			try {
				JSONObject bodyJson = new JSONObject();
				bodyJson.put("deviceid", AppUtils.getDeviceId(this));
				bodyJson.put("uname", uname);
				bodyJson.put("pass", password);
				// The action string ties this request to the login branches of onQueryStart,
				// onQueryEnd and onQueryError.
				startPost("usercenterlogin", null, null, bodyJson.toString());
			} catch (JSONException e) {
				// On a JSON error nothing is posted and no dialog opens.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 快速注册
	 * @param v
	 */
	public void userRegister(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(unameEdit.getWindowToken(), 0);
		String uname = unameEdit.getText().toString().trim().toLowerCase();
		String password = passwordEdit.getText().toString().trim();
		if (AppUtils.isEmpty(uname)) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请填写手机号码");
			dialog.setButton("确定", new RegisterPhoneEmptyListener(this));
			dialog.show();
		} else if (!(uname.length() == 11 && AppUtils.isAllDigit(uname) && uname.charAt(0) == '1')) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请手机号码进行注册，邮箱或字符串不能作为登录用户名");
			dialog.setButton("确定", new UsernameInvalidListener(this));
			dialog.show();
		} else if (AppUtils.isEmpty(password)) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请填写密码");
			dialog.setButton("确定", new RegisterPasswordEmptyListener(this));
			dialog.show();
		} else {
			try {
				JSONObject bodyJson = new JSONObject();
				bodyJson.put("deviceid", AppUtils.getDeviceId(this));
				bodyJson.put("uname", uname);
				bodyJson.put("pass", password);
				// Answered by the register branches under this action name.
				startPost("usercenterregister", null, null, bodyJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** Closes a login or register message. */
	private static class DismissListener implements DialogInterface.OnClickListener {
		DismissListener(UserCenterLoginActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * These three subclasses only close the dialog; they differ by type alone.
	 */
	private static class ApiErrorOkListener extends DismissListener {
		ApiErrorOkListener(UserCenterLoginActivity activity) {
			super(activity);
		}
	}

	private static class LoginFailedOkListener extends DismissListener {
		LoginFailedOkListener(UserCenterLoginActivity activity) {
			super(activity);
		}
	}

	private static class RegisterFailedOkListener extends DismissListener {
		RegisterFailedOkListener(UserCenterLoginActivity activity) {
			super(activity);
		}
	}

	/** The phone number is missing or wrong: back to its field. */
	private static class PhoneEmptyListener implements DialogInterface.OnClickListener {
		private final UserCenterLoginActivity activity;

		PhoneEmptyListener(UserCenterLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Focus returns to the name field; RegisterPhoneEmptyListener and
			// UsernameInvalidListener reuse this behaviour.
			activity.unameEdit.requestFocus();
		}
	}

	private static class RegisterPhoneEmptyListener extends PhoneEmptyListener {
		RegisterPhoneEmptyListener(UserCenterLoginActivity activity) {
			super(activity);
		}
	}

	private static class UsernameInvalidListener extends PhoneEmptyListener {
		UsernameInvalidListener(UserCenterLoginActivity activity) {
			super(activity);
		}
	}

	/** The password is missing: back to its field. */
	private static class PasswordEmptyListener implements DialogInterface.OnClickListener {
		private final UserCenterLoginActivity activity;

		PasswordEmptyListener(UserCenterLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.passwordEdit.requestFocus();
		}
	}

	private static class RegisterPasswordEmptyListener extends PasswordEmptyListener {
		RegisterPasswordEmptyListener(UserCenterLoginActivity activity) {
			super(activity);
		}
	}

	private static class LoginBackListener implements View.OnClickListener {
		private final UserCenterLoginActivity activity;

		LoginBackListener(UserCenterLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * Runs when the user cancels the login loading dialog.
	 */
	private static class LoginCancelListener implements DialogInterface.OnCancelListener {
		private final UserCenterLoginActivity activity;

		LoginCancelListener(UserCenterLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cleared first, so that a later onQueryError for this action shows no alert.
			activity.progressDialog = null;
			activity.cancelQuery("usercenterlogin");
		}
	}

	/** Checked, the password is shown as typed. */
	private static class RememberCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final UserCenterLoginActivity activity;

		RememberCheckedListener(UserCenterLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
			// Keeps the cursor at the end of the text after the display mode changes.
			activity.passwordEdit.setSelection(activity.passwordEdit.getText().length());
		}
	}

	/** The records made before login become the account's; then the sync runs. */
	private static class BindDataListener implements DialogInterface.OnClickListener {
		private final UserCenterLoginActivity activity;
		private final Account account;
		private final boolean isLogin;

		BindDataListener(UserCenterLoginActivity activity, Account account, boolean isLogin) {
			this.activity = activity;
			this.account = account;
			this.isLogin = isLogin;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AccountDao dao = new AccountDao(activity);
			dao.open();
			// The records are tied to the account by its user name.
			dao.bindJSONBeans(account.getUname());
			dao.close();
			// The sync starts only after binding has finished, so the bound records are already in
			// place when it runs.
			activity.startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(activity.getPackageName()));
			if (isLogin) {
				activity.finish();
			} else {
				activity.showRegisterResult();
			}
		}
	}

	/** The records made before login stay apart; the sync runs. */
	private static class BindCancelListener implements DialogInterface.OnClickListener {
		private final UserCenterLoginActivity activity;
		private final boolean isLogin;

		BindCancelListener(UserCenterLoginActivity activity, boolean isLogin) {
			this.activity = activity;
			this.isLogin = isLogin;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same next steps as binding, minus the bind.
			activity.startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(activity.getPackageName()));
			if (isLogin) {
				activity.finish();
			} else {
				activity.showRegisterResult();
			}
		}
	}
}
