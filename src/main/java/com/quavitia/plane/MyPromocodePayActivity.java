/*
 * Lists the promo codes passed as a JSON intent extra and lets the user pick one or type one, then
 * submits it through the shared check-price session. Picking a row re-renders the whole list from
 * the same extra and copies that code into the input field. Paying sets the code and type on the
 * session, registers for the check-price event on EventBus and shows a loading view; the event or
 * the model's pay-check callback then closes the screen. Leaving through the back button or the
 * back key clears the code from the session.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PromocodePayModel;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyPromocodePayActivity extends BaseActivity implements PromocodePayModel.PayCheckListener{

	private LinearLayout promocodeContainer;
	private LinearLayout problemContainer;
	
	protected int pageIndex = 1;
	protected long lastActionTime = 0;
	
	protected boolean isLoading = false;
	protected boolean isPaused = false;
	
	@Override
	protected KxActModel createPresenter() {
		return new PromocodePayModel(application);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_my_promotcode_pay_activity);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		
		promocodeContainer = (LinearLayout) findViewById(R.id.LL_promocode);
		problemContainer = (LinearLayout)findViewById(R.id.LL_problem);
		
		TextView TV_price = (TextView) findViewById(R.id.TV_price);
		// Shows the session's order amount as text, or 0 when it is null.
		String price=(CheckPriceSession.getInstance().getThirdParams().getOrderamount()!=null?CheckPriceSession.getInstance().getThirdParams().getOrderamount():0)+"";
		TV_price.setText("订单总额：¥"+price);
		String jsonString = this.getIntent().getStringExtra("jsondata");
		// Index 0 starts selected, so the first code fills the input field whenever the list is
		// non-empty.
		renderPromocodes(jsonString,0);
		
		final PromocodePayModel payModel = (PromocodePayModel) getModel();
		payModel.setListener(this);
		//立即支付
		findViewById(R.id.RL_pay).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Reports the click status to the model before paying, even when pay() then
				// rejects an empty code.
				payModel.onStatus("click5");
				pay();
			}
		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CheckPriceSession.getInstance().getThirdParams().clearActCode();
				finish();
			}
		});
		payModel.onReset();
		payModel.onStatus("show5");
		com.umeng.analytics.MobclickAgent.onEvent(this, "salechannel_view_count");
	}
	
	/**
	 * Clears the container first, so every call rebuilds all rows; a null or empty string or a
	 * missing "data" array leaves the list empty. The row at index gets the selected icon and
	 * writes its code into the input field, and an index past the end selects nothing and leaves
	 * the field as it was.
	 */
	private void renderPromocodes(String jsonString,int index){		
		promocodeContainer.removeAllViews();
		try {
			if ("".equals(jsonString) || jsonString == null){
				return;
			} 
			JSONObject jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();
			if(jsonObject==null){
				return;
			}
			
			JSONArray dataList = jsonObject.optJSONArray("data");
			if (dataList == null)
				return;

			for (int i = 0; i < dataList.length(); i++){
				JSONObject promocode = dataList.optJSONObject(i);
				LinearLayout ln = new LinearLayout(this);
				ln.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ln.setLayoutParams(lp);
				lp.bottomMargin = AppUtils.dpToPx(this, 10);
				promocodeContainer.addView(ln);
				
				ImageView iconView = new ImageView(this);				
				LayoutParams iconLayout = new LayoutParams(AppUtils.dpToPx(this, 28),AppUtils.dpToPx(this, 28));
				iconLayout.rightMargin = AppUtils.dpToPx(this, 10);
				iconLayout.gravity = Gravity.CENTER_VERTICAL;
				if (index == i) {
					iconView.setBackgroundResource(R.drawable.plane_prome_code_seclete);
					TextView ET_promocode = (TextView) findViewById(R.id.ET_promocode);
					ET_promocode.setText(promocode.optString("code"));
				} else {
					iconView.setBackgroundResource(R.drawable.plane_prome_code_nomal);
				}
				iconView.setLayoutParams(iconLayout);
				ln.addView(iconView);
				
				TextView TV = new TextView(this);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_VERTICAL;
				TV.setLayoutParams(params);
				TV.setText(promocode.optString("code")+"优惠金额："+promocode.optString("price")+"元");
				TV.setTextSize(16);
				TV.setTextColor(0xff333333);
				ln.addView(TV);
				
				// The row position is stored in the tag so the listener knows which code was
				// picked.
				ln.setTag(i);
				ln.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Falls back to the first code if the tag cannot be read as an Integer.
						int index = 0;
						try{
							index = (Integer) v.getTag();
						}catch(Exception e){}
						
						renderPromocodes(MyPromocodePayActivity.this.getIntent().getStringExtra("jsondata"),index);
					}
				});					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rejects an empty code with a toast. Otherwise it registers for the check-price event before
	 * submitting, so the result cannot arrive before the subscription exists; the isRegistered
	 * check keeps repeated taps from registering twice, which EventBus rejects with an exception.
	 */
	private void pay() {
		TextView ET_promocode = (TextView) findViewById(R.id.ET_promocode);
		if (AppUtils.isEmpty(ET_promocode.getText().toString())) {
			Toast.makeText(this, "优惠码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//立即支付
		PlaneOrderCashierActivity.pendingOrderCheck = true;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		showLoading("正在确认价格和舱位…");
		
		CheckPriceSession.getInstance().getThirdParams().setActcode(ET_promocode.getText().toString());
		CheckPriceSession.getInstance().getThirdParams().setActtype("configact_gxcx");
		CheckPriceSession.getInstance().submit();		
	}
	
	@Override
	protected View createLoadView() {
		return new PlaneLoadView(this, "正在加载中");
	}

	/**
	 * Model callback after a pay check: opens the ensure-pay screen with a fixed pay-way extra and
	 * closes this screen.
	 */
	@Override
	public void onPayChecked(String key, QueryResponse response) {		
		Intent intent = new Intent(this, PlaneEnsurePayActivity.class);
		intent.putExtra("PlaneEnsurePayActivity.PayOrderWay", 1906);
		startActivity(intent);
		finish();
	}
	
	 /**
	  * EventBus calls this on the main thread when the price check finishes. It unregisters first,
	  * then hides the loading view and closes the screen.
	  */
	 public void onEventMainThread(Plane3stCheckPriceEvent event){
		 if(EventBus.getDefault().isRegistered(this)){
			   EventBus.getDefault().unregister(this);
		 }
		 hideLoading();
		 finish();
	 }	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The hardware back key clears the code just as the title back button does, then the key
		// is passed on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CheckPriceSession.getInstance().getThirdParams().clearActCode();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregisters in case the screen is destroyed while a price check is still pending.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
