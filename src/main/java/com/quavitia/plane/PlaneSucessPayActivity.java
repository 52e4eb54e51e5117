/*
 * Shows the payment-success screen with the order number and a return-trip label, both taken from
 * the order held by MainApplication.getSearchParams(). It offers two onward paths: followed
 * flights, and a return booking. The back key, the title back button and the Done button all call
 * requestOrderInfo, which submits a PlaneOrder3 carrying only the order id and shows the loading
 * view. The model answers through PayOrderListener. onPayResult hides the loading view in every
 * case, and opens PlaneOrderDetailActivity only when the code is "10000" and the model holds both
 * an order and a detail.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneSucessPayModel;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;
import com.quavitia.plane2.utils.ActionBarUtils;
import com.quavitia.dalritec.plane.R;

import org.json.JSONObject;

public class PlaneSucessPayActivity extends BaseActivity implements View.OnClickListener, PlaneSucessPayModel.PayOrderListener {

	/**
	 * Order loaded from the application in onCreate; onClick reads its dates and flight date to
	 * prefill the return booking.
	 */
	private PlaneOrder orderInfo;
	
	@Override
	protected KxActModel createActModel() {
		return new PlaneSucessPayModel(application);
	}

	private KxTitleView titleView;

	@Override
	protected View createLoadView() {
		return new PlaneLoadView(this, "加载中...");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.umeng.analytics.MobclickAgent.onEvent(this, "pay_success_access");
		setContentView(R.layout.activity_plane_sucess_pay);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("支付成功");
		titleView.setLeftButtonOnClickListener(backClickListener);

		titleView.setRightButton2Text("  完成  ");
		titleView.setRightButton2TextSize(15);
		titleView.setRightButton2TextColor(Color.WHITE);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(completeClickListener);

		((Button) findViewById(R.id.care_plane_state)).setOnClickListener(this);
		((Button) findViewById(R.id.order_return_ticket)).setOnClickListener(this);

		// getSearchParams() must return an order here, because the lines below dereference it
		// without a check.
		orderInfo = ((MainApplication) application).getSearchParams();
		
		((TextView) findViewById(R.id.order_id_text)).setText("订单号：" + orderInfo.getOrderId());
		
		((TextView) findViewById(R.id.order_return_tips)).setText(orderInfo.getArriveDate() + "-"
				+ orderInfo.getDepartDate() + "折扣机票");
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			requestOrderInfo();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed by returning true, so the default finish does not happen; leaving goes
		// through requestOrderInfo and its result instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			requestOrderInfo();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private View.OnClickListener completeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			com.umeng.analytics.MobclickAgent.onEvent(PlaneSucessPayActivity.this, "pay_success_complete");
			requestOrderInfo();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.care_plane_state:
			startActivity(new Intent(this, PlaneFollowedFlightListActivity.class));
			// Finishing after starting the next screen takes this one off the back stack, so
			// pressing back there does not return here.
			PlaneSucessPayActivity.this.finish();
			break;
		case R.id.order_return_ticket:
			// Prefill the main search's booking form with the return trip of this order
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.putExtra(PlaneMainActivity.EXTRA_MODE, PlaneMainActivity.MODE_BOOK);
			i.putExtra("depart_back", orderInfo.getArriveDate());
			i.putExtra("arrive_back", orderInfo.getDepartDate());
			i.putExtra("depart_date_back", orderInfo.getFlightDateText());
			String scheme = "kxplane://plane_main";
			if (ActionBarUtils.isMeizu()) {
				scheme += "_meizu";
			}

			Uri uri = Uri.parse(scheme);
			i.setData(uri);

			startActivity(i);
			PlaneSucessPayActivity.this.finish();
			break;
		}
	}

	public void requestOrderInfo() {

		// Re-registers this activity as listener on each call. It then submits a PlaneOrder3 that
		// starts from an empty JSONObject and carries only the order id, read from the application
		// state rather than from orderInfo.
		PlaneSucessPayModel model = (PlaneSucessPayModel) getActModel();
		model.setListener(this);
		PlaneOrder3 order = new PlaneOrder3(new JSONObject());
		order.setOrderId(((MainApplication) application).getSearchParams().getOrderId());
		model.setOrder(order);
		model.submitOrder(order);
		// The loading view is hidden again in onPayResult, whatever the result code.
		showLoading();
	}

	/**
	 * The other PayOrderListener callbacks are empty; only onPayResult acts on a response.
	 */
	@Override
	public void onFinished() {
	}

	@Override
	public void onStringMessage(String msg) {
	}

	@Override
	public void onSubmitResult(String params, QueryResponse response) {
	}

	@Override
	public void onPayResult(String params, QueryResponse response) {
		// With "10000" the detail screen may open. Any other value leaves this screen up with
		// loading hidden, so back or Done can be pressed again to retry.
		if ("10000".equals(params)) {
			openOrderDetail((PlaneSucessPayModel) getActModel());
		}
		hideLoading();
	}

	@Override
	public void onRetryResult(String s, QueryResponse response) {

	}

	private void openOrderDetail(PlaneSucessPayModel po) {
		// Returns without navigating when the model, its order or its detail is missing, and in
		// that case this screen stays open.
		if (po == null || po.getOrder() == null) {
			return;
		}

		if (po.getDetail() == null) {
			return;
		}

		Intent intent = new Intent(this, PlaneOrderDetailActivity.class);
		intent.putExtra("PlaneOrderDetailActivity.Order", po.getOrder());
		startActivity(intent);

		finish();
	}

	@Override
	public void onImageResult(String params, QueryResponse response, Bitmap bitmap) {
	}
}
