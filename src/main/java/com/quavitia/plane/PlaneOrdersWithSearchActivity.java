/*
 * Lists orders through an OrderAdapter over its own PlaneOrdersModel and warns with a toast when
 * the list is empty. Tapping a row stores it as the selected item and requests its detail. When
 * that request reports "10000", the screen is opened through PlaneOrdersActivity.createIntent, so
 * routing matches the main order list.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneOrdersModel;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.plane.adapter.OrderAdapter;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

public class PlaneOrdersWithSearchActivity extends BaseActivity implements	PlaneOrdersModel.OrdersCallback {
	
	private KxTitleView titleView;
	private ListView resultList;
	private OrderAdapter adapter;
	
	@Override
	protected KxActModel createModel() {
		return new PlaneOrdersModel(application);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plane_orders_with_search);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(0xffffffff);
		titleView.setTitle("订单列表");
		titleView.setLeftButtonOnClickListener(backClickListener);

		resultList = (ListView) findViewById(com.quavitia.dalritec.plane.R.id.mResultList);
		resultList.setOnItemClickListener(itemClickListener);

		super.onCreate(savedInstanceState);

		PlaneOrdersModel model = (PlaneOrdersModel) getModel();
		model.setDownloadListener(this);
		adapter = new OrderAdapter(this, model);
		resultList.setAdapter(adapter);
		
		// Checked once right after the adapter is attached, and again whenever the model reports a
		// load.
		if(adapter == null || adapter.getCount() < 1){
			Toast.makeText(PlaneOrdersWithSearchActivity.this, "没有符合要求的数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
			// The selected item must be set before the query, because openOrderDetail later builds
			// the intent from it.
			PlaneOrder3 order = adapter.getOrder(pos);
			PlaneOrdersModel model = (PlaneOrdersModel) getModel();
			model.setSelectedItem(order);
			model.queryOrderDetail(order);
		}
	};
	
	/**
	 * Needs both the fetched order and the selected item; the intent itself uses only the selected
	 * list row.
	 */
	private void openOrderDetail(PlaneOrdersModel model) {
		if (null == model || null == model.getOrder() || null == model.getSelectedItem())
			return;
		Intent intent = PlaneOrdersActivity.createIntent(this, model.getSelectedItem());
		startActivity(intent);
	}

	@Override
	public void onLoadingOrders() {
	}
	
	@Override
	public void onOrdersLoaded(String orderstatusno, QueryResponse response) {
		if(adapter == null || adapter.getCount() < 1){
			Toast.makeText(PlaneOrdersWithSearchActivity.this, "没有符合要求的数据", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * The base class decides what the views show while the detail request runs.
	 */
	@Override
	public void onLoadingDetail() {
		updateViews();
	}


	@Override
	public void onDetailLoaded(String orderstatusno, QueryResponse response) {
		// Any other status just clears the loading view and stays on the list.
		if ("10000".equals(orderstatusno)) {	//订单详情请求成功，跳转订单详情
			openOrderDetail((PlaneOrdersModel) getModel());
		}
		hideLoading();
	}

	@Override
	public void onSmsSending() {
	}

	@Override
	public void onCountdown(int seconds) {
	}

	@Override
	public void onSmsSent(String orderstatusno, QueryResponse response) {
	}

	@Override
	public void onImageCodeLoaded(String orderstatusno, QueryResponse response,
			Bitmap image) {
	}

	@Override
	protected View createLoadView() {
		PlaneLoadView view = new PlaneLoadView(this, "正在加载中");
		// Only the detail request is cancelled here, since this screen never starts an order list
		// request itself.
		view.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaneOrdersModel model = (PlaneOrdersModel) getModel();
				model.cancelOrderDetailRequest();
				hideLoading();
				finish();
			}
		});

		return view;
	}
	
	/**
	 * This screen shows no message for model errors.
	 */
	@Override
	public void onError(String error) {
		
	}
}
