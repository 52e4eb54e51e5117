/*
 * Builds the "more" page of the user center. Its buttons open a safety web page, an apps web page,
 * the feedback screen, the about screen, a share action and logout. Each click handler records a
 * tracking event under the "ucenter.more" page key, and onStart and onStop record entry to and
 * exit from that page. The logout button calls PlaneLogoutModel.requestLogout. The loading view is
 * shown on onStringEvent and hidden on onQueryResult.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneLoginModel;
import com.quavitia.model.plane.PlaneLogoutModel;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.module.ShareModule;
import com.quavitia.dalritec.plane.R;

public class PlaneUserCenterMoreActivity extends BaseActivity {

	private KxTitleView titleView;

	@Override
	protected KxActModel createActModel() {
		// The logout model takes the request from the logout button, and its events drive the
		// loading view below.
		return new PlaneLogoutModel(application);
	}

	@Override
	public void onActModelReady(KxActModel model) {
		super.onActModelReady(model);

		UserInfo ui = PlaneLoginModel.loadSavedUser(application);
		boolean logined = ui != null && !StringUtils.isEmpty(ui.getUserName());
		// The logout entry stays hidden whatever the login state
		findViewById(R.id.center_logout_root).setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart() {
		// Entry is recorded before super.onStart and exit before super.onStop, both under the same
		// key the click handlers use, so the two calls pair up.
		AnalystManager.validatePageEntry(this, "ucenter.more");
		super.onStart();
	};
	
	@Override
	protected void onStop() {
		AnalystManager.validatePageExit(this, "ucenter.more");
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and title are set up before super.onCreate, and the buttons are wired after it.
		setContentView(R.layout.activity_plane_usercenter_more);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("更多");
		titleView.setLeftButtonOnClickListener(backClickListener);

		super.onCreate(savedInstanceState);

		((Button) findViewById(R.id.center_safe)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PlaneUserCenterMoreActivity.this, PlaneWebViewActivity.class);
				// The page title is read from a string resource through the clicked view's
				// context.
				i.putExtra("title", v.getContext().getString(R.string.safe_title));
				i.putExtra("h5url", "http://i.travelhost.example/awp/hfe/jipiao-safeguard/safeguard/index.html");
				startActivity(i);
				AnalystManager.trackPage("ucenter.more", "click_safetip");
			}
		});

		((Button) findViewById(R.id.center_other)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PlaneUserCenterMoreActivity.this, PlaneWebViewActivity.class);
				i.putExtra("title", "飞途应用");
				i.putExtra("h5url", "http://m.travelapp.example/spread.html");
				startActivity(i);
				AnalystManager.trackPage("ucenter.more", "click_otherapp");
			}
		});

		((Button) findViewById(R.id.center_feedback)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the feedback screen of the umeng feedback library directly, without
				// building an intent here.
				new com.umeng.fb.FeedbackAgent(PlaneUserCenterMoreActivity.this).startFeedbackActivity();
				AnalystManager.trackPage("ucenter.more", "click_feedback");
			}
		});

		((Button) findViewById(R.id.center_about)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PlaneUserCenterMoreActivity.this, PlaneAboutQuavitiaActivity.class);
				startActivity(i);
				AnalystManager.trackPage("ucenter.more", "click_aboutkx");
			}
		});

		((Button) findViewById(R.id.center_share)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing is delegated to the ShareModule looked up in ModuleRegistry, with a
				// fixed title and link text.
				ModuleRegistry.getModule(ShareModule.class).share(PlaneUserCenterMoreActivity.this, "小伙伴们,这是飞途机票分享标题", "www.travelapp.example");
				AnalystManager.trackPage("ucenter.more", "click_share");
			}
		});

		((Button) findViewById(R.id.center_logout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((PlaneLogoutModel) getActModel()).requestLogout();
				AnalystManager.trackPage("ucenter.more", "click_logout");
			}
		});
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected View createLoadView() {
		// Text shown while the logout request runs; showLoading in onStringEvent puts it up and
		// hideLoading in onQueryResult takes it down.
		return new PlaneLoadView(this, "正在注销");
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
}
