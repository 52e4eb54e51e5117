/*
 * Shows the payment-failure screen with the order id from the application's shared search params,
 * offering to pay again, give up, or dial customer service. Paying again, the title back button
 * and the hardware back key all take the same path: set this activity as the model's listener,
 * store an order object carrying only the id, ask the model for the order detail and show the
 * loading view. onOrderDetailLoaded then opens the order detail screen with the loaded detail and
 * closes this one. On a code other than "10000" it only hides the loading view and leaves the user
 * here. Page entry and exit are reported to analytics in onStart and onStop.
 */
package com.quavitia.plane;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneFailPayModel;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PlaneFaildPayActivity extends BaseActivity implements PlaneFailPayModel.FailPayCallback {
	private KxTitleView titleView;
	private PlaneOrder payInfo;
	
	@Override
	protected KxActModel createPresenter() {
		return new PlaneFailPayModel(application);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(PlaneFaildPayActivity.this, "pay_failure_access");
		setContentView(R.layout.activity_plane_faild_pay);
		
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("支付失败");
		titleView.setLeftButtonOnClickListener(backClickListener);
		
		titleView.setRightButton1Text("    ");
		titleView.setRightButton1TextSize(15);
		titleView.setRightButton1TextColor(Color.WHITE);
		titleView.setRightButton1BackgroundResource(R.drawable.call);
		titleView.setRightButton1OnClickListener(callClickListener);
		
		TextView textView = (TextView)findViewById(R.id.order_id_text);
		payInfo = ((MainApplication)application).getSearchParams();
		textView.setText("订单号："+payInfo.getOrderId());
		
		Button againButton = (Button) findViewById(R.id.again_pay_button);
		againButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaneFailPayModel model = (PlaneFailPayModel)getActModel();
				// The listener is set on every click, before loading starts, so the model's
				// callbacks reach this activity.
				model.setDownloadListener(PlaneFaildPayActivity.this);
				
				PlaneOrder3 order = new PlaneOrder3(new JSONObject());
				order.setOrderId(((MainApplication)application).getSearchParams().getOrderId());
				model.setOrderInfo(order);
				model.loadOrderDetail(order);
				
				showLoading();
				MobclickAgent.onEvent(PlaneFaildPayActivity.this, "pay_failure_repay");
				AnalystManager.trackPage("jipiao.bookflight.failed2payorder", "click_repay");
			}
		});
		Button cancelButton = (Button)findViewById(R.id.cancel_pay_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PlaneFaildPayActivity.this, "pay_failure_payquit");
				// Giving up only closes this screen, with no reload of the order.
				finish();
				AnalystManager.trackPage("jipiao.bookflight.failed2payorder", "click_giveup");
			}
		});
	}

	@Override
	protected void onStart() {
		AnalystManager.validatePageEntry(this, "jipiao.bookflight.failed2payorder");
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalystManager.validatePageExit(this, "jipiao.bookflight.failed2payorder");
		super.onStop();
	}

	private OnClickListener backClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Sends the title back button through onKeyDown, so it reloads the order just like the
			// back key. The null event is never read in the back branch.
			PlaneFaildPayActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	};
	
	private OnClickListener callClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Opens the dialer with the fixed customer-service number. On a device with no dialer,
			// the exception is only logged.
			Intent mIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:01000000000"));
			try {
				startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected View createLoadingView() {
		return new PlaneLoadView(this, "加载中...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so back does not close this screen by
		// itself. The screen closes only once the detail loads and goOrderDetailActivity finishes
		// it. Other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			PlaneFailPayModel model = (PlaneFailPayModel)getActModel();
			model.setDownloadListener(PlaneFaildPayActivity.this);
			
			PlaneOrder3 order = new PlaneOrder3(new JSONObject());
			order.setOrderId(((MainApplication)application).getSearchParams().getOrderId());
			model.setOrderInfo(order);
			model.loadOrderDetail(order);
			
			showLoading();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Callbacks of FailPayCallback that this screen does not use are left empty.
	 */
	@Override
	public void onLoadingStarted() {
		
	}

	@Override
	public void onOrderListLoaded(String code, QueryResponse response) {
		
	}

	@Override
	public void onOrderListError(String errorMessage) {
		
	}

	@Override
	public void onOrderDetailLoaded(String code, QueryResponse response) {
		// Any code other than "10000" keeps the user on this screen with loading hidden; pressing
		// back again retries the load.
		if("10000".equals(code)){
			PlaneFailPayModel model = (PlaneFailPayModel)getActModel();
			goOrderDetailActivity(model);
		}
		hideLoading();
	}
	
	private void goOrderDetailActivity(PlaneFailPayModel model){
		// Navigates only when the model holds both the detail and the order info; otherwise
		// nothing happens, and the caller still hides the loading view.
		if (null != model && null != model.getOrderDetail() && null != model.getOrderInfo()) {
			Intent intent = new Intent(PlaneFaildPayActivity.this,
					PlaneOrderDetailActivity.class);
			intent.putExtra("PlaneOrderDetailActivity.Order", model.getOrderDetail());
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void onSmsCodeResult(String code,QueryResponse response) {
		
	}

	@Override
	public void onImageCodeLoaded(String code,QueryResponse response,Bitmap imageBitmap) {

	}
	

}
