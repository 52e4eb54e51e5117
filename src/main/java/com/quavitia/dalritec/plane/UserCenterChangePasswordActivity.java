/*
 * Collects the old and new passwords, checks that neither is empty after trimming, and posts them
 * with the device id and the uname extra as the "usercenterchangepass" action through startPost.
 * The base class's query callbacks then show a loading dialog while the request runs, followed by
 * a success or failure alert. On success the screen finishes with RESULT_OK once the alert is
 * confirmed. The check box switches both fields between hidden and visible password input
 * together.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.LoadingDialog;

public class UserCenterChangePasswordActivity extends RootNextAnimActivity {
	
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private CheckBox showPasswordCheckBox;

	private LoadingDialog progressDialog = null;
	
	private String userName;

	@Override
	protected void onQueryStart(String action) {
		// Only this screen's action is handled; callbacks for any other action are ignored.
		if ("usercenterchangepass".equals(action)) {
            progressDialog = new LoadingDialog(this, "正在修改密码", null);
            progressDialog.show();
        }
	}

	@Override
	protected void onQueryEnd(String action, String json) {
		if ("usercenterchangepass".equals(action)) { 
			ApiResult apiResult = new ApiResult(json);
	        // An API code of "10000" takes the success path; that alert cannot be cancelled, so
	        // its button, which sets RESULT_OK and finishes, is the only way out.
	        if ("10000".equals(apiResult.getApiCode())) {
	            AlertDialog alert = new AlertDialog.Builder(this).create();
	            alert.setCancelable(false);
	            alert.setMessage("密码修改成功");
	            alert.setButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.cancel();
	                    setResult(RESULT_OK);
	                    finish();
	                }
	            });
	            alert.show();
	        } else {
	        	AlertDialog alert = new AlertDialog.Builder(this).create();
	            // The server's message is shown when it is non-empty; otherwise the fixed failure
	            // text is shown.
	            alert.setMessage(AppUtils.isEmpty(apiResult.getMsg()) ? "密码修改失败" : apiResult.getMsg());
	            alert.setButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.cancel();
	                }
	            });
	            alert.show();
	        }
	        // The loading dialog is closed after the alert and the field is nulled, which tells
	        // onQueryError that no request is pending.
	        if(progressDialog != null){
	            progressDialog.cancel();
	            progressDialog = null;
	        }
		}
	}

	@Override
	protected void onQueryError(String action) {
		if ("usercenterchangepass".equals(action)) {
	        // The error alert appears only while a loading dialog is open, so an error callback
	        // after it has been cleared shows nothing.
	        if(progressDialog != null){
	            progressDialog.cancel();
	            progressDialog = null;
	            AlertDialog alert = new AlertDialog.Builder(this).create();
	            alert.setMessage("修改密码失败");
	            alert.setButton("确定", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) { 
	                	dialog.cancel();  
	                }  
	            });  
	            alert.show(); 
	        }
		}
	}
	
	public void changePassword(View v) {
		InputMethodManager imm = 
        	(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so it does not cover the alert or the loading dialog.
		imm.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0);
		
		// Values are trimmed, so whitespace alone counts as empty; the old password is checked
		// first, so at most one alert is shown.
		String oldPwd = oldPasswordEdit.getText().toString().trim();
		String newPwd = newPasswordEdit.getText().toString().trim();
		if (AppUtils.isEmpty(oldPwd)) {
			AlertDialog alert = new AlertDialog.Builder(UserCenterChangePasswordActivity.this).create();
		    alert.setMessage("请填写原密码");
		    alert.setButton("确定", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int which) { 
		        	dialog.cancel();  
		        }  
		    });  
		    alert.show();
		} else if (AppUtils.isEmpty(newPwd)) {
			AlertDialog alert = new AlertDialog.Builder(UserCenterChangePasswordActivity.this).create();
		    alert.setMessage("请填写新密码");
		    alert.setButton("确定", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int which) { 
		        	dialog.cancel();  
		        }  
		    });  
		    alert.show();
		} else {
		    try {
		    	JSONObject jsonObject = new JSONObject();
		    	jsonObject.put("deviceid", AppUtils.getDeviceId(UserCenterChangePasswordActivity.this));
		    	jsonObject.put("uname", userName);
		    	jsonObject.put("oldpass", oldPwd);
		    	jsonObject.put("pass", newPwd);
		    	// If building the JSON throws, the exception is only printed and no request is
		    	// sent.
		    	startPost("usercenterchangepass", null, null, jsonObject.toString());
		    } catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        	
        setContentView(R.layout.usercenter_change_password);
        	
        Button backButton = (Button) findViewById(R.id.btn_common_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            // Going back also reports RESULT_OK, the same code as a successful change.
	            setResult(RESULT_OK);
	            finish();
			}
		});
        
        // Kept as given and sent unchanged as the uname field of the request.
        userName = getIntent().getStringExtra("uname");
        
        oldPasswordEdit = (EditText) findViewById(R.id.et_uname);
        newPasswordEdit = (EditText) findViewById(R.id.et_pass);
        
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cb_showpwd);
        showPasswordCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }
	
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				oldPasswordEdit.setInputType(
					InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				oldPasswordEdit.setInputType(
					InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// The new field copies the old field's input type, so the two always match.
			newPasswordEdit.setInputType(oldPasswordEdit.getInputType());
		}
	};
}
