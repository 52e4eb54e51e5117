/*
 * Shows the outcome of a registration attempt passed over by the login screen, where the "uname"
 * and "result" extras choose the title and which of the success or failed panels is visible.
 * userLogin hands the name back to the caller with RESULT_OK, and the login screen uses it to
 * prefill its form. forgetPassword opens the password-recovery screen and closes this one.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneLoginResultActivity extends BaseActivity
{
    private String userName;
    /**
     * This flag is read from the "result" extra and defaults to false, so a missing extra shows
     * the user-exists title and the failed panel.
     */
    private boolean loginSucceeded;
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };
    private KxTitleView titleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_plane_login_result);
        userName = getIntent().getStringExtra("uname");
        loginSucceeded = getIntent().getBooleanExtra("result", false);
        
        titleView = (KxTitleView) this.findViewById(R.id.mTileRoot);
        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle(loginSucceeded ? "注册成功" : "用户已存在");
        titleView.setLeftButtonOnClickListener(backClickListener);
        
        ((LinearLayout) findViewById(R.id.register_success)).setVisibility(loginSucceeded ? View.VISIBLE : View.GONE);
        ((LinearLayout) findViewById(R.id.register_failed)).setVisibility(!loginSucceeded ? View.VISIBLE : View.GONE);
        
        super.onCreate(savedInstanceState);
    }
    
    public void userLogin(View v)
    {
        Intent intent = new Intent();
        intent.putExtra("uname", userName);
        // Finishing with RESULT_OK and the name lets the login screen switch to login mode with
        // the name already filled in.
        setResult(RESULT_OK, intent);
        finish();
    }
    
    public void forgetPassword(View v)
    {
        Intent intent = new Intent(this, PlaneForgotPasswordActivity.class);
        // Pass the user name on only when it looks like an 11-digit phone number
        if (userName != null && userName.length() == 11 && StringUtils.isDigits(userName) && userName.charAt(0) == '1') {
            intent.putExtra("uname", userName);
        }
        startActivity(intent);
        // This page finishes right after starting the recovery screen, without setting a result.
        finish();
    }
    
}
