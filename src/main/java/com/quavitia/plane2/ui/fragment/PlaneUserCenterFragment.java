/*
 * Shows the personal center screen of the flight app. It wires each entry row to open its own
 * activity, shows or hides a promotion banner read from an online config parameter, and switches
 * between the logged-out and logged-in layouts. Promo codes are requested in initData and logout
 * is requested on click, both through HttpExecutor with this fragment passed as the receiver. The
 * onEventMainThread handlers for AllPromoCodesEvent and UserCenterLogoutEvent update the screen
 * from those replies. They run only between onStart and onStop, while the fragment is registered
 * with EventBus, and every start re-renders the login views from the user cached by
 * SpCacheController.
 */
package com.quavitia.plane2.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane.PlaneChangePasswordActivity;
import com.quavitia.plane.PlaneFollowedFlightListActivity;
import com.quavitia.plane.PlaneInfosActivity;
import com.quavitia.plane.PlaneLoginActivity;
import com.quavitia.plane.PlaneOrdersActivity;
import com.quavitia.plane.PlaneUserCenterMoreActivity;
import com.quavitia.plane.PlaneWebViewActivity;
import com.quavitia.plane2.bean.PromoCode;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.eventbus.AllPromoCodesEvent;
import com.quavitia.plane2.eventbus.UserCenterLogoutEvent;
import com.quavitia.plane2.ui.activity.PlaneMessageCenterActivity;
import com.quavitia.plane2.ui.activity.PlaneMyPromoCodelistActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

import org.json.JSONArray;
import org.json.JSONException;

import de.greenrobot.event.EventBus;

public class PlaneUserCenterFragment extends BaseFragment implements View.OnClickListener {
	@InjectView(id = R.id.mTileRoot)
	private KxTitleView titleView;
	@InjectView(id = R.id.center_activity_root)
	private View centerActivityRoot;
	@InjectView(id = R.id.center_activity)
	private Button centerActivityButton;
	@InjectView(id = R.id.promo_count)
	private TextView promoCountView;

	/**
	 * Page key passed to AnalystManager.trackPage when the orders and promo code rows are clicked.
	 */
	private String pageName = "m.jipiao.uesrcenter";

	@Override
	public void initContent(Bundle savedInstanceState) {
		setLayoutResId(R.layout.view_plane_user_center);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
		titleView.setTitle("个人中心");
		titleView.setTitleTextColor(-1);
		// The returned tip flag is ignored here; the call only sets the banner's visibility and
		// its click handler.
		loadCenterActivity();
		findView(R.id.orders).setOnClickListener(this);
		findView(R.id.infos).setOnClickListener(this);
		findView(R.id.followed_flight).setOnClickListener(this);
		findView(R.id.message_center).setOnClickListener(this);
		findView(R.id.center_more).setOnClickListener(this);
		findView(R.id.center_login).setOnClickListener(this);
		findView(R.id.change_password).setOnClickListener(this);
		findView(R.id.my_promo_code).setOnClickListener(this);
		findView(R.id.logout).setOnClickListener(this);
		// No request params are sent; the reply drives the available-code badge in
		// onEventMainThread(AllPromoCodesEvent).
		HttpExecutor.getInstance().getRequest(getActivity(), "allPromoCodes", null, AllPromoCodesEvent.class, null, this);
	}

	/**
	 * @return 是否显示小绿气泡
	 */
	public boolean loadCenterActivity() {
		// The config value must be a JSON array of at least five items: enabled flag, button text,
		// page title, page URL and stat id. The banner is shown only when the flag is 1 and both
		// title and URL are non-empty. The method returns true only when the banner is shown and
		// this URL has not yet been stored as clicked.
		boolean needShowTip = false;
		int activityState = 0;
		String title = "";
		String activityUrl = "";
		String statId = "";
		String description = "";
		try {
			// A value that does not parse as a JSON array throws JSONException, which leaves the
			// defaults in place and so hides the banner.
			String centerActivity = com.umeng.analytics.MobclickAgent.getConfigParams(getActivity(), "center_activity4.3.3");
			JSONArray json = new JSONArray(centerActivity);
			// A shorter array, such as four items [1, text, title, url], keeps activityState at 0
			// and hides the banner.
			if (json != null && json.length() >= 5) {
				// optInt returns 0 for a missing or non-numeric first item, so anything other than
				// exactly 1 leaves the banner disabled.
				if (json.optInt(0) == 1) {
					activityState = 1;
				} else {
					activityState = 0;
				}
				description = json.optString(1);
				title = json.optString(2);
				activityUrl = json.optString(3);
				statId = json.optString(4);
			}
		} catch (JSONException e) {
			statId = "";
			e.printStackTrace();
		}
		if (activityState == 0 || StringUtils.isEmpty(title) || StringUtils.isEmpty(activityUrl)) {
			centerActivityRoot.setVisibility(View.GONE);
		} else {
			centerActivityRoot.setVisibility(View.VISIBLE);
			// This file holds one boolean per banner URL, where false means that banner has been
			// clicked, so a new URL starts out unclicked.
			final SharedPreferences prefs = getActivity().getSharedPreferences("CheckCenterActivityVisibility",
					Context.MODE_PRIVATE);
			centerActivityButton.setText(description);
			final String url = activityUrl;
			final String tit = title;
			final String stat = statId;
			centerActivityButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The URL is marked as clicked before the page opens, so later calls to
					// loadCenterActivity return false for it. commit writes synchronously.
					prefs.edit().putBoolean(url, false).commit();
					Intent intent = new Intent(getActivity(), PlaneWebViewActivity.class);
					intent.putExtra("title", tit);
					intent.putExtra("h5url", url);
					getActivity().startActivity(intent);
					// 发送广播，通知更新tip是否可见
					Intent updateTipIntent = new Intent("Update_UserCenter_Tip_Broadcast");
					getActivity().sendBroadcast(updateTipIntent);
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Activity_area_click", stat);
					AnalystManager.trackPage("ucenter", "click_activities");
				}
			});
			// The default of true makes the tip show for any URL that has never been clicked.
			needShowTip = prefs.getBoolean(activityUrl, true);
		}
		return needShowTip;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration here is paired with unregister in onStop, so event replies that arrive
		// while the fragment is stopped are not handled here.
		EventBus.getDefault().register(this);
		// Re-reading the cache on every start lets the screen show a login that completed in
		// another activity.
		updateUserInfo(SpCacheController.getUserInfo(getActivity()));
	}

	@Override
	public void onPause() {
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "home_mykx");
		AnalystManager.validatePageEntry(getActivity(), "ucenter");
		super.onPause();
	}

	@Override
	public void onResume() {
		AnalystManager.validatePageExit(getActivity(), "ucenter");
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(UserCenterLogoutEvent usercenter) {
		// 10000 is the success code. On success the cached user is cleared; on any other code the
		// server message is toasted and the cache is kept. The views are re-rendered in both
		// cases.
		if (usercenter.getApiCode() == 10000) {
			SpCacheController.clearUserInfo(getActivity());
		} else {
			ToastUtils.makeToast(usercenter.getMsg()).show();
		}

		updateUserInfo(SpCacheController.getUserInfo(getActivity()));
	}

	public void onEventMainThread(AllPromoCodesEvent allpromo) {
		// Only codes whose status equals the literal string are counted. For example, three codes
		// with two of them matching show the badge as 2. A count of 0, a failed reply or an empty
		// list hides the badge.
		if (allpromo.getApiCode() == 10000 && allpromo.getData() != null && allpromo.getData().size() > 0) {
			ArrayList<PromoCode> ps = allpromo.getData();
			int avilableCount = 0;
			for (PromoCode p : ps) {
				if ("可用".equals(p.getStatus())) {
					avilableCount = avilableCount + 1;
				}
			}
			promoCountView.setVisibility(View.VISIBLE);
			promoCountView.setText(avilableCount + "");
			if (avilableCount == 0) {
				promoCountView.setVisibility(View.GONE);
			}

		} else {
			promoCountView.setVisibility(View.GONE);
		}
	}

	public void updateUserInfo(UserInfo userBean) {
		// A null user or an empty user name counts as logged out. In that case only the login
		// entry is shown, and the logged-in block and the logout row are hidden.
		if (userBean == null || StringUtils.isEmpty(userBean.getUserName())) {
			findView(R.id.center_login).setVisibility(View.VISIBLE);
			findView(R.id.center_logined_root).setVisibility(View.GONE);
			findView(R.id.logout).setVisibility(View.GONE);
		} else {
			findView(R.id.center_login).setVisibility(View.GONE);
			findView(R.id.center_logined_root).setVisibility(View.VISIBLE);

			TextView textView = (TextView) findView(R.id.user_uname);
			textView.setText(userBean.getUserName());
			findView(R.id.logout).setVisibility(View.VISIBLE);
			// The flag decides whether the user name is also shown in the apipay_user_name label.
			if (userBean.getLoggedIn()) {
				textView = (TextView) findView(R.id.apipay_user_name);
				textView.setText(userBean.getUserName());
				findView(R.id.apipay_user_name).setVisibility(View.VISIBLE);
			} else {
				findView(R.id.apipay_user_name).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orders:
			Intent intent = new Intent(getActivity(), PlaneOrdersActivity.class);
			getActivity().startActivity(intent);
			AnalystManager.trackPage(pageName, "personalcenter_orders");
			break;
		case R.id.infos:
			intent = new Intent(getActivity(), PlaneInfosActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.followed_flight:
			intent = new Intent(getActivity(), PlaneFollowedFlightListActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.message_center:
			intent = new Intent(getActivity(), PlaneMessageCenterActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.my_promo_code:
			AnalystManager.trackPage(pageName, "personalcenter_discounts");
			intent = new Intent(getActivity(), PlaneMyPromoCodelistActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.center_more:
			intent = new Intent(getActivity(), PlaneUserCenterMoreActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.center_login:
			intent = new Intent(getActivity(), PlaneLoginActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.change_password:
			intent = new Intent(getActivity(), PlaneChangePasswordActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.logout:
			Map<String, String> map = new HashMap<String, String>();
			// The request sends the device id and session token. The screen changes only when the
			// logout reply arrives, not on the click itself.
			map.put("deviceid", AppConfig.clientInfo.deviceid);
			map.put("token", AppConfig.getSessionId());
			
			HttpExecutor.getInstance().getRequest(getActivity(), "usercenterlogout", map, UserCenterLogoutEvent.class,
					null, this);
			break;
		default:
			break;
		}
	}
}
