/*
 * Runs a single screen that switches between signing in and registering, checks the typed user
 * name, password and agreement box, and hands valid input to PlaneLoginModel. The header buttons
 * set loginMode, and updateModeViews relabels the same fields and the main button, so onClick
 * sends that button to userLogin or registerAccount depending on the mode. The model reports back
 * through onLoginSuccess and onRegisterSuccess, while onQueryStart and onQueryComplete show and
 * hide the loading view around its work. When an account has any verified flag, a bind dialog
 * offers to link local data before the screen closes or opens PlaneLoginResultActivity. A "user
 * exists" result comes back through onActivityResult to prefill the login form.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneLoginModel;
import com.quavitia.model.plane.bean.LoginResult;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

public class PlaneLoginActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,CompoundButton.OnCheckedChangeListener,PlaneLoginModel.LoginListener
{
    /**
     * These are the two values loginMode takes; updateModeViews treats any other value as login.
     */
    private static final int MODE_LOGIN = 1;
    private static final int MODE_REGISTER = 2;
    
    /**
     * The mode starts as login and is set to login again in onCreate and after the result page
     * returns RESULT_OK; after that only onTouch changes it.
     */
    private int loginMode = MODE_LOGIN;
    
    private LinearLayout agreementLayout;
    /**
     * This box must be checked before either a login or a register call reaches the model; onClick
     * toggles it when its row or its text is tapped.
     */
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    
    @Override
    protected KxActModel createModel()
    {
        return new PlaneLoginModel(application);
    }
    
    @Override
    public void setModel(KxActModel model)
    {
        super.setModel(model);
    }
    
    @Override
    protected void onStart()
    {
        // Entry and exit are reported under the same page key in onStart and onStop, so each
        // visible period is paired.
        AnalystManager.validatePageEntry(this, "ucenter.loginorregister");
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        AnalystManager.validatePageExit(this, "ucenter.loginorregister");
        super.onStop();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up and wired before super.onCreate runs; the model is only used after
        // that call, through getModel.
        setContentView(R.layout.activity_plane_login);
        
        agreementLayout = (LinearLayout) findViewById(R.id.agreement_layout);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
        agreementText = (TextView) findViewById(R.id.agreement_text);
        // The agreement sentence is HTML with three links, and LinkMovementMethod makes those
        // links tappable inside the TextView.
        agreementText.setText(Html.fromHtml("我已审慎阅读并同意"
                + "<font color='#117ecb'><a href = 'http://i.portal.example/about/terms'>《示例平台用户协议》</a></font>"
                + "<font color='#117ecb'><a href = 'https://i.portal.example/firework/term-law'>《法律声明》</a></font>"
                + "<font color='#117ecb'><a href = 'https://i.portal.example/firework/term-privacy'>《隐私政策》</a></font>，接收免除或限制责任，诉讼管辖约定等粗体提示条款"));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Both the text and its surrounding row flip the checkbox in onClick, which widens the tap
        // target.
        agreementText.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        
        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ((Button) findViewById(R.id.header_login)).setOnTouchListener(this);
        ((Button) findViewById(R.id.header_register)).setOnTouchListener(this);
        ((CheckBox) findViewById(R.id.is_show_password)).setOnCheckedChangeListener(this);
        ((Button) findViewById(R.id.forgot_password)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PlaneLoginActivity.this, PlaneForgotPasswordActivity.class);
                String uname = ((EditText) findViewById(R.id.uname)).getText().toString();
                // Pass the user name on only when it looks like an 11-digit phone number
                if (uname != null && uname.length() == 11 && StringUtils.isDigits(uname) && uname.charAt(0) == '1') {
                    intent.putExtra("uname", uname);
                }
                startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.login)).setOnClickListener(this);
        
        super.onCreate(savedInstanceState);
        
        ((PlaneLoginModel) getModel()).setDownloadListener(this);
        // The activity is set as the model's listener just above, so its results arrive in
        // onLoginSuccess and onRegisterSuccess; the form then opens in login mode.
        loginMode = MODE_LOGIN;
        updateModeViews();
    }
    
    /**
     * Restyles the header tabs and relabels the shared name and password fields for the current
     * mode. The same EditTexts serve both modes, so only the label, hints, input type and button
     * text change. Register mode asks for a phone number with a phone keypad and hides the
     * forgot-password link and its arrow.
     */
    private void updateModeViews()
    {
        switch (loginMode) {
            case MODE_REGISTER:
                ((Button) findViewById(R.id.header_login)).setTextColor(Color.WHITE);
                ((Button) findViewById(R.id.header_register)).setTextColor(0xff117ecb);
                ((Button) findViewById(R.id.header_login)).setBackgroundResource(R.drawable.plane_header_left_none);
                ((Button) findViewById(R.id.header_register)).setBackgroundResource(R.drawable.plane_header_right_select);
                
                ((TextView) findViewById(R.id.uname_label)).setText("手机号");
                ((EditText) findViewById(R.id.uname)).setHint("请填写11位手机号码");
                ((EditText) findViewById(R.id.password)).setHint("请填写6-20位密码");
                ((EditText) findViewById(R.id.uname)).setInputType(InputType.TYPE_CLASS_PHONE);
                findViewById(R.id.forgot_password).setVisibility(View.INVISIBLE);
                findViewById(R.id.forgot_password_arrow).setVisibility(View.INVISIBLE);
                
                ((Button) findViewById(R.id.login)).setText("注册");
                break;
            case MODE_LOGIN:
            // The default branch catches any unexpected mode value and shows the login layout.
            default:
                ((Button) findViewById(R.id.header_login)).setTextColor(0xff117ecb);
                ((Button) findViewById(R.id.header_register)).setTextColor(Color.WHITE);
                ((Button) findViewById(R.id.header_login)).setBackgroundResource(R.drawable.plane_header_left_select);
                ((Button) findViewById(R.id.header_register)).setBackgroundResource(R.drawable.plane_header_right_none);
                
                ((TextView) findViewById(R.id.uname_label)).setText("用户名");
                ((EditText) findViewById(R.id.uname)).setHint("请输入用户名");
                ((EditText) findViewById(R.id.password)).setHint("请输入密码");
                ((EditText) findViewById(R.id.uname)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                findViewById(R.id.forgot_password).setVisibility(View.VISIBLE);
                findViewById(R.id.forgot_password_arrow).setVisibility(View.VISIBLE);
                
                ((Button) findViewById(R.id.login)).setText("登录");
                break;
            
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // The one submit button is reused, and its action depends on loginMode at click time. The
        // analytics event is sent after the validation call, whether or not the input was
        // accepted.
        if (v.getId() == R.id.login) {
            switch (loginMode) {
                case MODE_REGISTER:
                    registerAccount(v);
                    AnalystManager.trackPage("ucenter.loginorregister", "click_loginorregister");
                    break;
                case MODE_LOGIN:
                    userLogin(v);
                    AnalystManager.trackPage("ucenter.loginorregister", "click_loginorregister");
                    break;
                default:
                    break;
            }
        }
        
        if (v.getId() == R.id.agreement_layout || v.getId() == R.id.agreement_text) {
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        // The mode switches on touch-down, and only when it actually changes, so the views are not
        // restyled for no reason.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.header_login:
                    if (loginMode != MODE_LOGIN) {
                        loginMode = MODE_LOGIN;
                        updateModeViews();
                    }
                    break;
                case R.id.header_register:
                    if (loginMode != MODE_REGISTER) {
                        loginMode = MODE_REGISTER;
                        updateModeViews();
                    }
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the buttons still get their normal press
        // handling.
        return false;
    }
    
    /**
     * Validates in a fixed order (user name, password, agreement) and shows one dialog for the
     * first failure. Only when all three pass is login called on the model. The dialog buttons for
     * the field errors refocus the failing field and bring the keyboard back.
     */
    private void userLogin(View v)
    {
        final EditText unameEdit = (EditText) findViewById(R.id.uname);
        
        final EditText passwordEdit = (EditText) findViewById(R.id.password);
        
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(unameEdit.getWindowToken(), 0);
        
        final String uname = unameEdit.getText().toString().trim().toLowerCase();
        
        final String password = passwordEdit.getText().toString().trim();
        
        if (StringUtils.isEmpty(uname)) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("用户名不能为空");
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    unameEdit.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dialog.show();
        }
        else if (StringUtils.isEmpty(password)) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("请填写密码");
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    passwordEdit.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dialog.show();
        }
        else if (!agreementCheckBox.isChecked()) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("请确认已阅读并同意示例平台用户协议，法律声明及隐私政策");
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            ((PlaneLoginModel) getModel()).login(uname, password);
        }
    }
    
    /**
     * Follows the same flow as userLogin, with an extra phone-number check between the empty-name
     * check and the password check.
     */
    private void registerAccount(View v)
    {
        
        final EditText unameEdit = (EditText) findViewById(R.id.uname);
        
        final EditText passwordEdit = (EditText) findViewById(R.id.password);
        
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(unameEdit.getWindowToken(), 0);
        
        final String uname = unameEdit.getText().toString().trim().toLowerCase();
        
        final String password = passwordEdit.getText().toString().trim();
        
        if (StringUtils.isEmpty(uname)) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("请填写手机号码");
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    unameEdit.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dialog.show();
        }
        else if (!(uname.length() == 11 && StringUtils.isDigits(uname) && uname.charAt(0) == '1')) {
            // Only an 11-digit phone number can be used to register
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("请手机号码进行注册，邮箱或字符串不能作为登录用户名");
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    unameEdit.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dialog.show();
        }
        else if (StringUtils.isEmpty(password)) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("请填写密码");
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    passwordEdit.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dialog.show();
        }
        else if (!agreementCheckBox.isChecked()) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("请确认已阅读并同意示例平台用户协议，法律声明及隐私政策");
            dialog.setButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            ((PlaneLoginModel) getModel()).register(uname, password);
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checked shows the password as plain text and unchecked masks it; the cursor is then
        // placed back at the end of the text.
        EditText passwordEdit = (EditText) findViewById(R.id.password);
        passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod
                .getInstance());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }
    
    @Override
    public void onLoginSuccess(String uname, final String message, String codeStatus)
    {
        // Only code "10000" with an empty message leads to the bind dialog; any other combination
        // shows the message as a toast and keeps the screen open. Passing result false and a null
        // name means both dialog buttons just finish the activity.
        if ("10000".equals(codeStatus) && StringUtils.isEmpty(message)) {
            final LoginResult result = ((PlaneLoginModel) getModel()).getUser();
            // needBind is true when any of the three verified flags is set; with none set,
            // showBindDataDialog finishes the activity at once.
            boolean needBind = result.isCardVerified() || result.isEmailVerified() || result.isPhoneVerified();
            showBindDataDialog(needBind, false, null);
        }
        else {
            // The toast is posted through getHandler rather than shown directly inside the model
            // callback.
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(PlaneLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    @Override
    public void onRegisterSuccess(String uname, final String message, String codeStatus)
    {
        // "60000": the user already exists
        if ("60000".equals(codeStatus)) {
            // The result page is opened for a result with result set to false, so it shows its
            // failed panel; request code 8001 is matched again in onActivityResult.
            Intent intent = new Intent(this, PlaneLoginResultActivity.class);
            intent.putExtra("uname", uname);
            intent.putExtra("result", false);
            startActivityForResult(intent, 8001);
        }
        else if ("10000".equals(codeStatus)) {
            final LoginResult result = ((PlaneLoginModel) getModel()).getUser();
            boolean needBind = result.isCardVerified() || result.isEmailVerified() || result.isPhoneVerified();
            showBindDataDialog(needBind, true, result.getUserName());
        }
        else {
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(PlaneLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 8001 request with RESULT_OK, sent by PlaneLoginResultActivity.userLogin,
        // prefills the form. It puts the returned name in the field, clears the password, switches
        // to login mode and focuses the password field with the keyboard shown.
        if (requestCode == 8001 && resultCode == RESULT_OK) {
            String uname = data.getStringExtra("uname");
            
            ((EditText) findViewById(R.id.uname)).setText(uname);
            
            EditText passwordEdit = (EditText) findViewById(R.id.password);
            passwordEdit.setText("");
            
            loginMode = MODE_LOGIN;
            updateModeViews();
            
            passwordEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    protected View createLoadView()
    {
        return new PlaneLoadView(this, "正在加载中");
    }
    
    @Override
    public void onQueryStart(String msg)
    {
        // Each model query shows the loading view when it starts and hides it when it completes.
        super.onQueryStart(msg);
        showLoadView();
    }
    
    @Override
    public void onQueryComplete(QueryResponse response)
    {
        super.onQueryComplete(response);
        hideLoadView();
    }
    
    /**
     * The dialog is not cancelable, so the user must pick link or cancel. Both buttons then take
     * the same path, except that link calls bindLocalData first. An empty uname, as in the login
     * case, finishes the activity; otherwise openResultPage runs.
     */
    private void showBindDataDialog(boolean needBind, final boolean result, final String uname)
    {
        if (needBind) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
            dialog.setTitle("信息关联");
            dialog.setMessage("以防止本地数据丢失，是否需要关联本地数据?");
            dialog.setButton("关联", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    bindLocalData();
                    if (StringUtils.isEmpty(uname)) {
                        finish();
                    }
                    else {
                        openResultPage(result, uname);
                    }
                }
            });
            dialog.setButton2("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (StringUtils.isEmpty(uname)) {
                        finish();
                    }
                    else {
                        openResultPage(result, uname);
                    }
                }
            });
            dialog.show();
        }
        else {
            finish();
        }
    }
    
    private void bindLocalData()
    {
        ((PlaneLoginModel) getModel()).requestRelevance();
    }
    
    /**
     * Opens the success result page and closes this screen only when result is true; with result
     * false nothing happens and the activity stays open. The name extra is added only when it is
     * non-empty.
     */
    protected void openResultPage(boolean result, String uname)
    {
        if (result) {
            Intent intent = new Intent(this, PlaneLoginResultActivity.class);
            if (!StringUtils.isEmpty(uname)) {
                intent.putExtra("uname", uname);
            }
            intent.putExtra("result", result);
            startActivity(intent);
            finish();
        }
    }
}
