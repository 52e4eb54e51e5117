/*
 * Builds the user-center tab as a FrameLayout that inflates its layout once and wires each menu
 * button to start its own activity and log analytics events. It switches between logged-in and
 * logged-out controls based on a PlaneUserInfo. An activity entry configured remotely is read from
 * the MobclickAgent config params at construction; callers can check it again, and the return
 * value tells them whether to show a "new" marker. Each onResume logs the page start and fetches
 * the promo codes to show how many are usable, and onPause ends the page logging. Title styling
 * and the logout listener are supplied from outside.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quavitia.apps.Tools;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.model.plane.bean.PlaneUserInfo;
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

public class PlaneUserCenterView extends FrameLayout implements View.OnClickListener,TrackedPage{
	/**
	 * Action of the broadcast sent after the activity entry is clicked, so a receiver can refresh
	 * the user-center tip.
	 */
	public static final String Update_UserCenter_Tip_Broadcast = "Update_UserCenter_Tip_Broadcast";
	private View root;
	private KxTitleView titleView;
	public PlaneUserCenterView(Context context ) {
		super(context);
		init(context);
	}
	public PlaneUserCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public PlaneUserCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * All three constructors call this; the activity entry check runs here, before promocount is
	 * assigned at the end.
	 */
	private void init(Context context){
		
	    root = LayoutInflater.from(context).inflate(R.layout.view_plane_user_center, null);
	    addView(root);
		titleView=(KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setTitle("个人中心");
		checkCenterActivityVisibility();
		
		((Button)findViewById(R.id.orders)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneOrdersActivity.class);
				getContext().startActivity(intent);
				KxMobclickAgent.onEvent("ucenter", "click_order");
				// The context is cast to PlaneMainActivity2, so this handler assumes the view is
				// hosted by that activity.
				MobclickAgent.onEvent((PlaneMainActivity2)getContext(), "mykx_myorder_click");
			}
		});
		((Button)findViewById(R.id.infos)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneInfosActivity.class);
				getContext().startActivity(intent);
				KxMobclickAgent.onEvent("ucenter", "click_common");
				MobclickAgent.onEvent((PlaneMainActivity2)getContext(), "mykx_info_click");
			}
		});
		((Button)findViewById(R.id.followed_flight)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneFollowedFlightListActivity.class);
				getContext().startActivity(intent);
				KxMobclickAgent.onEvent("ucenter", "click_followedflight");
			}
		});
		((Button)findViewById(R.id.message_center)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneMessageCenterActivity.class);
				getContext().startActivity(intent);
				KxMobclickAgent.onEvent("ucenter", "click_messagecenter");
			}
		});
		((Button)findViewById(R.id.center_more)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneUserCenterMoreActivity.class);
				getContext().startActivity(intent);
			}
		});
		
		((Button)findViewById(R.id.center_login)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneLoginActivity.class);
				getContext().startActivity(intent);
			}
		});
		((Button)findViewById(R.id.change_password)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneChangePasswordActivity.class);
				getContext().startActivity(intent);
			}
		});
		((Button)findViewById(R.id.my_promo_code)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PlaneMyPromoCodelistActivity.class);
				getContext().startActivity(intent);
			}
		});
		
		promocount = (TextView) findViewById(R.id.promo_count);
	}
	
	/**
	 * The user counts as logged in only when userInfo is non-null and its uname is non-empty;
	 * otherwise the login button shows and the logged-in block and logout button are hidden.
	 */
	public void updateUserInfoView(PlaneUserInfo userInfo){
		if (userInfo!=null&&!Tools.isEmpty(userInfo.getUname())) {
			
			findViewById(R.id.center_login).setVisibility(View.GONE);
			findViewById(R.id.center_logined_root).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.user_uname)).setText(userInfo.getUname());
			
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
			// 支付宝用户
			if (userInfo.getAlipayUser()) {
				
				((TextView)findViewById(R.id.apipay_user_name)).setText(userInfo.getUname());
				
				findViewById(R.id.apipay_user_name).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.apipay_user_name).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.center_login).setVisibility(View.VISIBLE);
			findViewById(R.id.center_logined_root).setVisibility(View.GONE);
			
			findViewById(R.id.logout).setVisibility(View.GONE);
		}
	}
	/**
	 * Each title setter forwards to titleView and does nothing if that view was not found in the
	 * layout.
	 */
	public void setTitleBackgroundColor(int color) {
		if(titleView!=null)
		titleView.setBackgroundColor(color);
	}
	public void setTitlesetBottomLineColor(int color) {
		if(titleView!=null)
			titleView.setBottomLineColor(color);
	}
	public void setTitleColor(int color) {
		if(titleView!=null)
			titleView.setTitleTextColor(color);
	}
	
	public void setTitle(CharSequence title) {
		if(titleView!=null)
			titleView.setTitle(title);
	}
	@Override
	public void onClick(View v) {
		
		
	}
	/**
	 * Only makes the promo row visible; nothing in this view hides it again.
	 */
	public void showPromo() {
		findViewById(R.id.my_promo_code_root).setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The caller supplies what logout does; this view only shows or hides the button in
	 * updateUserInfoView.
	 */
	public void setLogoutClickListener(OnClickListener listener){
		((Button)findViewById(R.id.logout)).setOnClickListener(listener);
	}
	/**
	 * 查询个人中心是否有活动 并显示之
	 * @return 活动是否尚未被点击过（是否显示新活动提示）
	 */
	public boolean checkCenterActivityVisibility(){
		View v=findViewById(R.id.center_activity_root);
		boolean isVisibility=false;
		String centerActivityTitle="" ;
		String centerTitle="";
		String centerUrl="" ;
		String id="" ;
		try {
			// The config value is read as a JSON array of at least five items: a flag where 1
			// means visible, the button text, the web page title, the page URL and an id sent with
			// the click event. A shorter array leaves every default in place, so the entry stays
			// hidden.
			String ss=MobclickAgent.getConfigParams(getContext(), "center_activity4.3.3");
			JSONArray jsonArray = new JSONArray(ss);
			if(jsonArray!=null&&jsonArray.length()>=5){
				isVisibility=jsonArray.optInt(0)==1?true:false;
				centerActivityTitle=jsonArray.optString(1);
				centerTitle=jsonArray.optString(2);
				centerUrl=jsonArray.optString(3);
				id=jsonArray.optString(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean showNew=false;
		// Showing the entry needs the flag plus a non-empty page title and URL; the button text
		// may be empty. For example, [1,"Sale","Sale","",7] stays hidden because the URL is empty.
		if(!isVisibility||Tools.isEmpty(centerTitle)||Tools.isEmpty(centerUrl)){
			v.setVisibility(View.GONE);			
		}else{
			v.setVisibility(View.VISIBLE);			
			final String furl=centerUrl;
			final String ftitle=centerTitle;
			final String _id=id;
			// Flags in this preferences file are keyed by URL and record whether the activity is
			// still unseen: a missing key reads as true and a click stores false, so a new URL
			// counts as new again.
			final SharedPreferences sp=getContext().getSharedPreferences("CheckCenterActivityVisibility", Context.MODE_PRIVATE);
			((Button)findViewById(R.id.center_activity)).setText(centerActivityTitle);
			((Button)findViewById(R.id.center_activity)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// commit writes synchronously, so the flag is stored before the web page opens
					// and the broadcast goes out.
					sp.edit().putBoolean(furl, false).commit();
					Intent intent=new Intent(getContext(),PlaneWebViewActivity.class);
					intent.putExtra("title",ftitle );
					intent.putExtra("h5url",furl);
					getContext().startActivity(intent);
					Intent i = new Intent(Update_UserCenter_Tip_Broadcast);
					getContext().sendBroadcast(i);
					MobclickAgent.onEvent(getContext(), "Activity_area_click", _id);
					KxMobclickAgent.onEvent("ucenter", "click_activities");
				}
			});
			showNew=sp.getBoolean(furl, true);;
		}
		// Returns true only when the entry is shown and its URL has not been clicked yet; a hidden
		// entry always returns false.
		return showNew;
	}
	@Override
	public void onResume() {
		MobclickAgent.onEvent(getContext(), "home_mykx");
		KxMobclickAgent.onPageStart(getContext(), "ucenter");
		// Requesting the count again on every resume keeps the badge current after the user
		// returns from another screen.
		getPromoCount();
		
	}
	@Override
	public void onPause() {
		KxMobclickAgent.onPageEnd(getContext(), "ucenter");
	}
	private TextView promocount;
	/**
	 * Sends a GET for the allPromoCodes action and parses the reply through the TypeToken as
	 * QueryResponse<ArrayList<PromoCode>>; the callback then updates promocount on the result.
	 */
	public void getPromoCount(){
		QueryTask<ArrayList<PromoCode>> task = new QueryTask<ArrayList<PromoCode>>();
		task.setAction("allPromoCodes");
		task.setResponseCallBack(new QueryTask.CallBack<ArrayList<PromoCode>>() {
			
			@Override
			public void onSuccess(
					QueryResponse<ArrayList<PromoCode>> response) {
				
				// The codes are counted only for apiCode "10000" with a non-empty list; any other
				// code, a null or empty list, or an error response hides the badge.
				if(response.getApiCode().equals("10000")&&response.getData()!=null&&response.getData().size()>0){
					int total =0;
					for(PromoCode prc : response.getData()){
						// Only statuses equal to this exact literal are counted; for three codes
						// where two carry it, the badge shows 2.
						if("可用".equals(prc.getStatus())){
							total++;
						}
					}
					promocount.setVisibility(View.VISIBLE);
					promocount.setText(total+"");
					// A successful reply with no usable codes still hides the badge rather than
					// showing 0.
					if(total == 0){
						promocount.setVisibility(View.GONE);
					}
				}else{
					promocount.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onErrorResponse(String err) {
				promocount.setVisibility(View.GONE);
			}
		});
		task.startGetRequest(getContext(), new TypeToken<QueryResponse<ArrayList<PromoCode>>>(){}.getType());
	
	}
}
