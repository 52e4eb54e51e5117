/*
 * Builds the user-center page: it inflates its layout, wires each button to start its activity,
 * and logs analytics for several of them. Login state is drawn by bindLoginState, and the logout
 * handler is supplied from outside through setLogoutClickListener. An optional activity entry
 * comes from a remote config array, and clicking it records its URL in shared preferences. On each
 * onResume it records page entry and requests all promo codes, showing how many have status 可用 in
 * a badge; onPause records exit.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane.PlaneChangePasswordActivity;
import com.quavitia.plane.PlaneFollowedFlightListActivity;
import com.quavitia.plane.PlaneInfosActivity;
import com.quavitia.plane.PlaneLoginActivity;
import com.quavitia.plane.PlaneMainActivity2;
import com.quavitia.plane.PlaneOrdersActivity;
import com.quavitia.plane.PlaneUserCenterMoreActivity;
import com.quavitia.plane.PlaneWebViewActivity;
import com.quavitia.plane2.bean.PromoCode;
import com.quavitia.plane2.net.bean.QueryResponse;
import com.quavitia.plane2.net.bean.QueryTask;
import com.quavitia.plane2.ui.activity.PlaneMessageCenterActivity;
import com.quavitia.plane2.ui.activity.PlaneMyPromoCodelistActivity;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserCenterView extends FrameLayout implements View.OnClickListener,
		TrackedPage {

	private View rootView;

	private KxTitleView titleView;
	
	
	/**
	 * Only the Context constructor exists; initViews runs here, so the buttons are wired and the
	 * activity entry is read once at construction.
	 */
	public UserCenterView(Context context) {
		super(context);
		
		initViews(context);
	}
    private void initViews(Context context) {

		rootView = LayoutInflater.from(context).inflate(R.layout.view_plane_user_center, null);
		addView(rootView);
		
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);

		titleView.setTitle("个人中心");

		// Its return value is ignored here; only the visibility and click handler it sets matter
		// at construction.
		loadActivityEntry();
		
		Button ordersBtn = (Button) findViewById(R.id.orders);
		ordersBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlaneOrdersActivity.class);
				getContext().startActivity(intent);
				
				AnalystManager.trackPage("ucenter",
						"click_order");

				// 友盟订单查询
				MobclickAgent.onEvent((PlaneMainActivity2)getContext(),"mykx_myorder_click");
			}
		});

		Button infosBtn = (Button) findViewById(R.id.infos);
		infosBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlaneInfosActivity.class);
				getContext().startActivity(intent);

				AnalystManager.trackPage("ucenter",
						"click_common");
				
				// 友盟个人信息
				MobclickAgent.onEvent((PlaneMainActivity2)getContext(),"mykx_info_click");
			}
		});
		
		
		Button followBtn = (Button) findViewById(R.id.followed_flight);
		followBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlaneFollowedFlightListActivity.class);
				getContext().startActivity(intent);

				AnalystManager.trackPage("ucenter",
						"click_followedflight");
			}
		});
		
		
		Button messageCenterBtn = (Button) findViewById(R.id.message_center);
		messageCenterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlaneMessageCenterActivity.class);
				getContext().startActivity(intent);

				AnalystManager.trackPage("ucenter",
						"click_messagecenter");
				
			}
		});

		Button centerMoreBtn = (Button) findViewById(R.id.center_more);
		centerMoreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getContext(), PlaneUserCenterMoreActivity.class);
				getContext().startActivity(intent);
			}
		});

		Button loginBtn = (Button) findViewById(R.id.center_login);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PlaneLoginActivity.class);
				getContext().startActivity(intent);
			}
		});
		
		Button changePwBtn = (Button) findViewById(R.id.change_password);
		changePwBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getContext(), PlaneChangePasswordActivity.class);
				getContext().startActivity(intent);
			}
		});
		
		Button promoCodeBtn = (Button) findViewById(R.id.my_promo_code);
		promoCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getContext(), PlaneMyPromoCodelistActivity.class);
				getContext().startActivity(intent);
			}
		});
		// Found last in initViews, yet set before onResume can call getPromoCount, whose callbacks
		// write to it.
		promoCountView = (TextView) findViewById(R.id.promo_count);

	}
    
	/**
	 * A null user or empty user name counts as logged out, so only the login button shows.
	 * Otherwise the name fills user_uname, logout shows, and apipay_user_name shows the name only
	 * when getLoggedIn is true.
	 */
	public void bindLoginState(UserInfo user) {
		if (user == null || StringUtils.isEmpty(user.getUserName())) {
			findViewById(R.id.center_login).setVisibility(View.VISIBLE);
			findViewById(R.id.center_logined_root).setVisibility(View.GONE);
			findViewById(R.id.logout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.center_login).setVisibility(View.GONE);
			findViewById(R.id.center_logined_root).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.user_uname)).setText(user.getUserName());
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
			if (user.getLoggedIn()) {
				((TextView)findViewById(R.id.apipay_user_name)).setText(user.getUserName());
				findViewById(R.id.apipay_user_name).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.apipay_user_name).setVisibility(View.GONE);
			}
		}
	}

	public void setTitleBackgroundColor(int bgColor) {
		if (titleView != null) {
			titleView.setBackgroundColor(bgColor);
		}
	}
	public void setTitlesetBottomLineColor(int bgColor) {
		if (titleView != null) {
			titleView.setBottomLineColor(bgColor);
		}
	}
	
	public void setTitleColor(int titleColor) {
		if (titleView != null) {
			titleView.setTitleTextColor(titleColor);
		}
	}

	
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setTitle(title);
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Only ever makes the promo-code row visible; its starting state comes from the layout.
	 */
	public void showPromoCodeEntry() {
		findViewById(R.id.my_promo_code_root).setVisibility(View.VISIBLE);
		
	}
	
	
	/**
	 * Logout behaviour comes from the caller, while bindLoginState decides whether this button is
	 * visible.
	 */
	public void setLogoutClickListener(OnClickListener listener) {

		Button centerLoginOutBtn = (Button) findViewById(R.id.logout);
		centerLoginOutBtn.setOnClickListener(listener);
	}

	/**
	 * Reads center_activity4.3.3 as [flag, button text, title, url, analytics tag]; fewer than
	 * five entries or bad JSON keep the defaults, which hide the entry. For example [1, "Go",
	 * "Sale", "u", "t"] shows a button labelled Go that opens u. Returns false when hidden,
	 * otherwise the stored flag for this URL.
	 */
	public boolean loadActivityEntry() {
		View entryRoot = findViewById(R.id.center_activity_root);
		String jsonstr;
		boolean showEntry = false;
		String buttonText = "";
		String entryTitle = "";
		String entryUrl = "";
		String tag = "";
		try { 
			jsonstr = MobclickAgent.getConfigParams(getContext(),"center_activity4.3.3");
			JSONArray jsonArray = new JSONArray(jsonstr);
			if (jsonArray != null && jsonArray.length()>=5) {
				showEntry = jsonArray.optInt(0) == 1;
				buttonText = jsonArray.optString(1);
				entryTitle = jsonArray.optString(2);
				entryUrl = jsonArray.optString(3);
				tag = jsonArray.optString(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// Title and URL must both be non-empty and the flag must be 1; the button text may be
		// empty.
		if (!showEntry || StringUtils.isEmpty(entryTitle) || StringUtils.isEmpty(entryUrl)) {
			entryRoot.setVisibility(View.GONE);
			return false;
		}
		entryRoot.setVisibility(View.VISIBLE);
		final SharedPreferences prefs = getContext().getSharedPreferences("CheckCenterActivityVisibility", Context.MODE_PRIVATE);
		((Button)findViewById(R.id.center_activity)).setText(buttonText);
     	// Final copies let the anonymous click listener capture these locals.
     	final String title=entryTitle;
     	final String url=entryUrl;
     	final String umTag = tag;
		((Button)findViewById(R.id.center_activity)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 不在显示新闻
				prefs.edit().putBoolean(url, false).commit();
				
				// The flag is keyed by the URL itself, so a new URL in the config reads true
				// again; commit writes it synchronously before the web view starts.
				Intent intent = new Intent(getContext(), PlaneWebViewActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("h5url", url);
				getContext().startActivity(intent);
				
				// 在新闻活动中添加的像下面广播
				Intent intentbro = new Intent("Update_UserCenter_Tip_Broadcast");
				getContext().sendBroadcast(intentbro);

				// 表面是新闻活动
				MobclickAgent.onEvent(getContext(), "Activity_area_click",umTag);
				AnalystManager.trackPage("ucenter",
						"click_activities");
			}
		});
		// True until this entry's URL has been clicked once, since the click stores false under
		// the same key.
		return prefs.getBoolean(entryUrl, true); // 上次是否显示
	}
	@Override
	public void onResume() {
		MobclickAgent.onEvent(getContext(), "home_mykx");
		AnalystManager.validatePageEntry(getContext(), "ucenter");
		// 获取返现券数量
		getPromoCount();
	}
	@Override
	public void onPause() {
		AnalystManager.validatePageExit(getContext(), "ucenter");
	}
	
	private TextView promoCountView;

	/**
	 * Each call starts a new GET for allPromoCodes; the TypeToken carries the generic response
	 * type so Gson can build the list of PromoCode.
	 */
	public void getPromoCount() {
		QueryTask<ArrayList<PromoCode>> promoCodeQueryTask = new QueryTask<ArrayList<PromoCode>>();
		promoCodeQueryTask.setAction("allPromoCodes");
		QueryTask.CallBack<ArrayList<PromoCode>> callback = new QueryTask.CallBack<ArrayList<PromoCode>>() {
			
			@Override
			public void onSuccess(QueryResponse<ArrayList<PromoCode>> response) {
				// The badge shows only when the API code is 10000 and at least one code has status
				// 可用; three codes with two of them 可用 show 2, while a count of 0 hides the badge.
				int count = 0;
				if (response.getApiCode().equals("10000")
						&& response.getData() != null && response.getData().size() > 0) {
					for (PromoCode p : response.getData()) {
						if ("可用".equals(p.getStatus())) {
							count++;
						}
					}
					promoCountView.setVisibility(View.VISIBLE);
					promoCountView.setText(count + "");
					if (count == 0) {
						promoCountView.setVisibility(View.GONE);
					}
				} else {
					promoCountView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onErrorResponse(String errorMessage) {
				// Errors hide the badge instead of keeping the earlier count.
				promoCountView.setVisibility(View.GONE);
				
			}
		};
		promoCodeQueryTask.setResponseCallBack(callback);
		promoCodeQueryTask.startGetRequest(
				getContext(),
				new TypeToken<QueryResponse<ArrayList<PromoCode>>>() {
				}.getType());
	}
}
