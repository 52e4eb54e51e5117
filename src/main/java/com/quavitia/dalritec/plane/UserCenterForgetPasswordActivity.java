/*
 * Asks for a phone number, prefilled from the "uname" extra, and posts it with the device id as
 * the "usercenterverification" action. On a success code it opens UserCenterSetPasswordActivity
 * for a result, and when that screen returns RESULT_OK this one finishes too. A TextWatcher copies
 * the trimmed field text into userName after each edit, so the value that is posted and forwarded
 * follows what was typed. The loading dialog and error alerts follow the base class's query
 * callbacks.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.LoadingDialog;

public class UserCenterForgetPasswordActivity extends RootNextAnimActivity {
	
	private EditText phoneEdit;
	
	private LoadingDialog progressDialog = null;
	
	private String userName = null;
	
	@Override
	protected String getPageName() {
		return "N";
	}
	
	@Override
	protected void onQueryStart(String action) {
		if ("usercenterverification".equals(action)) {
			progressDialog = new LoadingDialog(this, "正在发送请求", null);
	        progressDialog.show();
	    }
	}

	@Override
	protected void onQueryEnd(String action, String json) {
		if ("usercenterverification".equals(action)) {
			ApiResult apiResult = new ApiResult(json); 
	        // "10000" is the success code here: the next screen is opened, and the loading dialog
	        // below is still closed afterwards.
	        if ("10000".equals(apiResult.getApiCode())) {
	        	Intent intent = new Intent(this, UserCenterSetPasswordActivity.class);
	    		intent.putExtra("uname", userName);
	    		// This request code must match the check in onActivityResult for this screen to
	    		// close itself afterwards.
	    		startNextActivityForResult(intent, 18908);
	        } else {
	            AlertDialog alert = new AlertDialog.Builder(this).create();
	            alert.setMessage(AppUtils.isEmpty(apiResult.getMsg()) ? "验证码请求发送失败" : apiResult.getMsg());
	            alert.setButton("确定", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) { 
	                	dialog.cancel();  
	                }  
	            });  
	            alert.show(); 
	        }
	        // The dialog is cleared after either outcome, and the null field stops onQueryError
	        // from showing a second alert.
	        if(progressDialog != null){
	            progressDialog.cancel();
	            progressDialog = null;
	        }
	    }
	}

	@Override
	protected void onQueryError(String action) {
		if ("usercenterverification".equals(action)) {
	        if(progressDialog != null){
	            progressDialog.cancel();
	            progressDialog = null;
	            AlertDialog alert = new AlertDialog.Builder(this).create();
	            alert.setMessage("验证码请求发送失败");
	            alert.setButton("确定", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) { 
	                	dialog.cancel();  
	                }  
	            });  
	            alert.show(); 
	        }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and results other than RESULT_OK, leave this screen open.
		if (requestCode == 18908) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.app_forget_password);

		TextView tvFaq = (TextView) findViewById(R.id.tv_supports);
		// The hint is HTML so that part of it can be drawn in a different colour.
		tvFaq.setText(Html.fromHtml("只支持手机号注册的用户找回密码，非手机号注册请访问"+
				"<font color=\"#ff6c00\">www.travel-portal.example</font>找回密码或用手机号注册新账号"));
		
		Button backButton = (Button) findViewById(R.id.btn_common_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
		// The intent must carry a non-null uname, since its length is read two lines below to put
		// the cursor at the end.
		userName = getIntent().getStringExtra("uname");
	    
	    phoneEdit = (EditText) findViewById(R.id.et_phone);
	    phoneEdit.setText(userName);
        phoneEdit.setSelection(userName.length());
        // The watcher is added after setText, so until the user edits the field, userName stays
        // the raw extra rather than a trimmed copy.
        phoneEdit.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        public void afterTextChanged(Editable s) {
            // After each edit, userName is replaced with the trimmed field text.
            userName = phoneEdit.getText().toString().trim();
        }
    };
	
	public void verification(View v) {
		InputMethodManager imm = 
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	    
	    // Only emptiness after trimming is checked here; the number's format is not validated.
	    if (AppUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
		    alert.setMessage("请填写正确的手机号码");
		    alert.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Pressing OK puts the focus back on the phone field and reopens the keyboard
					// so it can be corrected.
					phoneEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.showSoftInput(phoneEdit, 0);
				}
			});
		    alert.show();
		} else { 
		    try {
		    	JSONObject jsonObject = new JSONObject();
		    	jsonObject.put("deviceid", AppUtils.getDeviceId(UserCenterForgetPasswordActivity.this));
		    	// userName is sent rather than the field text directly, which matters only while
		    	// the field still holds the untrimmed extra.
		    	jsonObject.put("uname", userName);
		    	startPost("usercenterverification", null, null, jsonObject.toString());
		    } catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
