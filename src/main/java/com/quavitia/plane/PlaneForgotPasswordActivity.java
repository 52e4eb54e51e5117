/*
 * Lets a user who registered with a phone number request a password reset. The number is prefilled
 * from the "uname" extra and checked locally before PasswordVerificationModel.requestVerification
 * is called. The model reports back through onVerified. Code "10000" moves on to
 * PlaneSetPasswordActivity with the number. Any other code shows the returned text as a toast. A
 * loading view is shown from onRequestSent until onQueryFinished.
 */
package com.quavitia.plane;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PasswordVerificationModel;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

/**
 * Implements VerificationListener so the model can call onVerified with a message text and a
 * result code.
 */
public class PlaneForgotPasswordActivity extends BaseActivity implements PasswordVerificationModel.VerificationListener {

    private KxTitleView titleView;

    @Override
    protected KxActModel createModel() {
        return new PasswordVerificationModel(application);
    }

    @Override
    public void onModelChanged(KxActModel model) {
        super.onModelChanged(model);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_plane_forgot_password);

        titleView = (KxTitleView) findViewById(R.id.mTileRoot);
        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle("忘记密码");
        titleView.setLeftButtonOnClickListener(backClickListener);

        TextView tips = (TextView) findViewById(R.id.tip);
        // Html.fromHtml renders the site name in the tip in the font color given in the markup.
        tips.setText(Html
                .fromHtml("只支持手机号注册的用户找回密码，非手机号注册请访问<font color=\"#ff6c00\">www.flightsite.example</font>找回密码或用手机号注册新账号"));

        EditText uname = (EditText) findViewById(R.id.uname);
        uname.setText(getIntent().getStringExtra("uname"));

        Button ver = (Button) findViewById(R.id.verificaion);
        ver.setOnClickListener(verifyClickListener);

        // The listener is attached after the base onCreate, since getModel is used here.
        super.onCreate(savedInstanceState);
        ((PasswordVerificationModel) getModel()).setDownloadListener(this);
    }

    @Override
    protected View createLoadingView() {
        return new PlaneLoadView(this, "正在加载中");
    }
    
    @Override
    public void onRequestSent(String url) {
        super.onRequestSent(url);
        showLoadingView();
    }
    
    @Override
    public void onQueryFinished(QueryResponse response) {
        super.onQueryFinished(response);
        hideLoadingView();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlaneForgotPasswordActivity.this.finish();
        }
    };

    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText uname = (EditText) findViewById(R.id.uname);
            // Leading and trailing spaces are dropped before the format check.
            final String un = uname.getText().toString().trim();
            InputMethodManager imm = (InputMethodManager) PlaneForgotPasswordActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(uname.getWindowToken(), 0); // 强制隐藏键盘
            // Accepts only 11 characters that pass StringUtils.isDigits and start with '1'. For
            // example, "13800000000" passes, while "1380000000" (10 digits) or "23800000000"
            // fails.
            if (un.length() == 11 && StringUtils.isDigits(un) && un.charAt(0) == '1') {

                ((PasswordVerificationModel) getModel()).requestVerification(un);

            } else {
                // On a rejected number, the user gets a toast, the field regains focus and the
                // keyboard is toggled back up.
                Toast.makeText(PlaneForgotPasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                uname.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) PlaneForgotPasswordActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS); // 弹出键盘

            }
        }
    };

    @Override
    public void onVerified(final String txt, String code) {
        // Both "60000" and any unknown code post the returned text as a toast through the handler.
        // Only "10000" leaves the screen.
        if ("60000".equals(code)) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(PlaneForgotPasswordActivity.this, txt, Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("10000".equals(code)) {
            EditText uname = (EditText) findViewById(R.id.uname);
            // The field is read again at this point, rather than reusing the number that was
            // submitted.
            final String un = uname.getText().toString().trim();
            Intent intent = new Intent(this, PlaneSetPasswordActivity.class);
            intent.putExtra("uname", un);
            startActivity(intent);
            // Finishing means that going back from the set-password screen skips this one.
            this.finish();
        } else {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(PlaneForgotPasswordActivity.this, txt, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
