/*
 * Hosts a two-tab flight order screen: tab 1 lists the user's orders and tab 2 looks orders up by
 * phone number and SMS code. createModel supplies a PlaneOrdersModel2. onCreate registers the
 * activity as that model's listener and builds an OrderAdapter over the same model, so model
 * callbacks drive the loading view, the list refresh, the SMS button countdown and navigation.
 * Tapping a row goes through createIntent, which picks a cashier or detail screen from the order's
 * status number and trip type. A successful lookup while tab 2 is showing opens
 * PlaneOrdersWithSearchActivity.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneOrdersModel2;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.plane.adapter.OrderAdapter;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderDetailActivity;
import com.quavitia.plane2.ui.activity.round.PlaneRoundCashierActivity;
import com.quavitia.plane2.ui.activity.round.PlaneRoundOrderDetailActivity;
import com.quavitia.plane2.utils.ActionBarUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneOrdersActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, PlaneOrdersModel2.OrdersListener {
	/**
	 * Selected tab: 1 shows order_root and 2 shows search_root; updateTabUI treats any value other
	 * than 2 like 1.
	 */
	private int currentTab = 1;
	private Button backButton;
	private OrderAdapter adapter;
	private ListView resultList;
	/**
	 * Built on the first touch that reaches onSlide, then reused for later events.
	 */
	private SwipeTracker sliceDetector;

	private String pageTag = "m.jipiao.orderdetail";

	@Override
	protected KxActModel createModel() {
		return new PlaneOrdersModel2(application);
	}

	/**
	 * The adapter is null until onCreate builds it after super.onCreate, so a call made before
	 * then only reaches the base class.
	 */
	@Override
	public void setDownloadListener(KxActModel model) {
		super.setDownloadListener(model);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the listeners are wired before super.onCreate; the model is only
		// read from getModel() after it.
		setContentView(R.layout.activity_plane_orders);

		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		((Button) findViewById(R.id.header_order)).setOnTouchListener(this);
		((Button) findViewById(R.id.header_search)).setOnTouchListener(this);
		((Button) findViewById(R.id.Btn_code)).setOnClickListener(this);
		((Button) findViewById(R.id.search)).setOnClickListener(this);

		resultList = (ListView) findViewById(com.quavitia.dalritec.plane.R.id.mResultList);
		resultList.setOnItemClickListener(itemClickListener);

		super.onCreate(savedInstanceState);

		// The cast holds because createModel always returns a PlaneOrdersModel2.
		PlaneOrdersModel2 model = (PlaneOrdersModel2) getModel();
		model.setDownloadListener(this);
		adapter = new OrderAdapter(this, model);
		resultList.setAdapter(adapter);
		// Starts on tab 1; updateTabUI also resets the SMS countdown and restores the code button.
		currentTab = 1;
		updateTabUI();
		
		loadOrders();

		// Returns false so the ListView still scrolls and gets item clicks; the listener only
		// feeds swipe tracking.
		resultList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onSlide(event);
				return false;
			}
		});

	}

	/**
	 * 监听滑动方向
	 * 
	 * @param event
	 */
	public void onSlide(MotionEvent event) {
		if (sliceDetector == null) {
			sliceDetector = new SwipeTracker(this);
		}
		// Direction 0 is logged as an upward swipe and 1 as a downward one; any other result is
		// ignored.
		switch (sliceDetector.detectDirection(event)) {
		case 0:
			AnalystManager.trackPage(pageTag, "orders_list_slice_up");
			break;
		case 1:
			AnalystManager.trackPage(pageTag, "orders_list_slice_down");
			break;
		default:
			break;
		}
	}

	private void updateTabUI() {
		switch (currentTab) {
		case 2:
			((Button) findViewById(R.id.header_order)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.header_search)).setTextColor(0xff117ecb);
			((Button) findViewById(R.id.header_order)).setBackgroundResource(R.drawable.plane_header_left_none);
			((Button) findViewById(R.id.header_search)).setBackgroundResource(R.drawable.plane_header_right_select);
			findViewById(R.id.order_root).setVisibility(View.GONE);
			findViewById(R.id.search_root).setVisibility(View.VISIBLE);
			com.umeng.analytics.MobclickAgent.onEvent(this, "mykx_checkorder_click");//机票查单
			break;
		case 1:
		default:
			((Button) findViewById(R.id.header_order)).setTextColor(0xff117ecb);
			((Button) findViewById(R.id.header_search)).setTextColor(Color.WHITE);
			((Button) findViewById(R.id.header_order)).setBackgroundResource(R.drawable.plane_header_left_select);
			((Button) findViewById(R.id.header_search)).setBackgroundResource(R.drawable.plane_header_right_none);
			findViewById(R.id.order_root).setVisibility(View.VISIBLE);
			findViewById(R.id.search_root).setVisibility(View.GONE);
			com.umeng.analytics.MobclickAgent.onEvent(this, "mykx_orderlist_click");//机票订单列表
			// Leaving the search tab cancels any running SMS countdown; onCountdownTick(0) puts
			// back the click listener that a positive tick removes.
			PlaneOrdersModel2 model = (PlaneOrdersModel2) getModel();
			if (model != null) {
				model.resetCountdown();
				onCountdownTick(0);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			backClick(backButton);
			break;
		case R.id.Btn_code:
			String phone = ((EditText) findViewById(R.id.ET_phone)).getText().toString();
			// The phone must be non-empty, 11 characters long, all digits and start with '1'; for
			// example "12345678901" passes, but a 10-digit number or one starting with '2' shows
			// the dialog.
			if (!StringUtils.isEmpty(phone) && phone.length() == 11 && this.isValidPhone(phone) && phone.charAt(0) == '1') {
				((PlaneOrdersModel2) getModel()).requestSmsCode(phone);
				com.umeng.analytics.MobclickAgent.onEvent(this, "mykx_checkorder_getauthcode");//获取验证码
			} else {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("请填写正确的手机号码");
				// The button has an empty handler, so pressing it only dismisses the dialog.
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, "知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				dlg.show();
			}
			break;
		case R.id.search:
			PlaneOrdersModel2 model = (PlaneOrdersModel2) getModel();
			phone = ((EditText) findViewById(R.id.ET_phone)).getText().toString();
			String code = ((EditText) findViewById(R.id.ET_yanzhengma)).getText().toString();
			// Only a valid phone and a non-empty code reach queryOrderList; otherwise a dialog
			// says which field is wrong.
			if (!StringUtils.isEmpty(phone) && phone.length() == 11 && this.isValidPhone(phone) && phone.charAt(0) == '1') {
				if (StringUtils.isEmpty(code)) {
					AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.setMessage("请填写短信收到的验证码");
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					dlg.show();
				} else {
					model.queryOrderList(phone, code);
				}
			} else {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("请填写正确的手机号码");
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, "知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				dlg.show();
			}
			// Sits outside the checks, so it is logged on every press, valid or not.
			com.umeng.analytics.MobclickAgent.onEvent(this, "mykx_checkorder_check");//立即查询
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true only for a non-empty string in which every char passes Character.isDigit;
	 * length and leading digit are checked by the callers.
	 */
	protected boolean isValidPhone(String phone) {
		if (!StringUtils.isEmpty(phone)) {
			for (int i = 0; i < phone.length(); i++) {
				if (!Character.isDigit(phone.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tabs switch on ACTION_DOWN, and only when the touched tab differs from currentTab;
		// returning false leaves the rest of the touch handling to the button.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.header_order:
				if (currentTab != 1) {
					currentTab = 1;
					// Orders are reloaded before updateTabUI redraws tab 1.
					loadOrders();
					updateTabUI();
				}
				break;
			case R.id.header_search:
				if (currentTab != 2) {
					currentTab = 2;
					updateTabUI();
				}
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Asks the model for the order list, then refreshes the views through the base class.
	 */
	private void loadOrders() {
		((PlaneOrdersModel2) getModel()).loadOrders();
		updateViews();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
			// The row opens a screen directly from the list data; no detail request is made here.
			final PlaneOrder3 order = adapter.getOrder(pos);
			startActivity(createIntent(PlaneOrdersActivity.this, order));
		}
	};

	@Deprecated
	private void openOrderDetail(PlaneOrdersModel2 model) {
		// Does nothing unless the model holds both a loaded order and a selected item.
		if (null == model || null == model.getOrder() || null == model.getSelectedItem())
			return;
		Intent intent = new Intent(this, PlaneOrderDetailActivity.class);
		intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, model.getOrder());
		startActivity(intent);
	}

	/**
	 * An order with status number 20 or 21 gets a bundle holding only its orderId under
	 * "activityParam". Otherwise trip type 0 gets a one-way detail payload and any other trip type
	 * a round-trip one. Example: status 21 with trip type 1 opens PlaneRoundCashierActivity with
	 * the bundle, and status 40 with trip type 0 opens PlaneOrderDetailActivity with a
	 * PlaneOrderDetail.
	 */
	public static Intent createIntent(Context context, PlaneOrder3 order) {
		Intent intent = new Intent(context, resolveActivityClass(order));
		// 如果当前订单状态还是提交订单，则跳转到收银台
		if(order.getOrderStatusNo() >= 20
				&& order.getOrderStatusNo() <= 21) {
			Bundle b = new Bundle();
			b.putString("orderId", order.getOrderId());
			intent.putExtra("activityParam", b);
		} else if(order.getTripType() == 0) {
			NewGetOrderDetailEvent.PlaneOrderDetail orderDetail = new NewGetOrderDetailEvent.PlaneOrderDetail();
			orderDetail.setOrderid(order.getOrderId());
			orderDetail.setOrderstatus(order.getOrderStatus());
			// The one-way payload stores the status number as a String, while the round-trip
			// payload keeps it as an int.
			orderDetail.setOrderstatusno(order.getOrderStatusNo() + "");
			intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, orderDetail);
		} else {
			PlaneRoundOrderDetail orderDetail = new PlaneRoundOrderDetail();
			orderDetail.setOrderId(order.getOrderId());
			orderDetail.setOrderStatus(order.getOrderStatus());
			orderDetail.setOrderStatusNo(order.getOrderStatusNo());
			intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, orderDetail);
		}
		return intent;
	}

	/**
	 * A null order maps to PlaneOrderDetailActivity. Status numbers 20 and 21 map to a cashier and
	 * all others to a detail screen, using the round-trip variant only when the trip type is
	 * exactly 1.
	 */
	private static Class<?> resolveActivityClass(PlaneOrder3 order) {
		if(order == null) {
			return PlaneOrderDetailActivity.class;
		} else {
			if(order.getOrderStatusNo() >= 20
					&& order.getOrderStatusNo() <= 21) {
				return 1 == order.getTripType() ? PlaneRoundCashierActivity.class
						: PlaneOrderCashierActivity.class;
			} else {
				return 1 == order.getTripType() ? PlaneRoundOrderDetailActivity.class
						: PlaneOrderDetailActivity.class;
			}
		}
	}

	@Override
	protected View createLoadView() {
		PlaneLoadView view = new PlaneLoadView(this, "正在加载中");
		// Closing the loading view cancels both pending requests and then leaves the screen.
		view.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaneOrdersModel2 model = (PlaneOrdersModel2) getModel();
				model.cancelOrderListRequest();
				model.cancelOrderDetailRequest();
				hideLoading();
				finish();
			}
		});

		return view;
	}

	@Override
	public void onOrdersLoading() {
		PlaneOrdersModel2 model = (PlaneOrdersModel2) getModel();
		updateViews();
	}

	/**
	 * Shows a toast when the status is "10001" or the adapter is empty. On the search tab it then
	 * opens the results screen whatever the outcome.
	 */
	@Override
	public void onOrdersLoaded(String orderstatusno,
			QueryResponse response) {
		hideLoading();
		if(orderstatusno.equals("10001") || adapter == null || adapter.getCount() < 1){
			Toast.makeText(PlaneOrdersActivity.this, "没有符合要求的数据", Toast.LENGTH_SHORT).show();
		}
		if(currentTab == 2){
			startActivity(new Intent(this, PlaneOrdersWithSearchActivity.class));
		}
	}
	
	@Override
	public void onDetailLoading() {
		showLoading("正在请求订单信息，请稍候…");
	}

	@Override
	protected void onPause() {
		// Resetting here means the code button is usable again when the user returns.
		PlaneOrdersModel2 model = (PlaneOrdersModel2) getModel();
		if (model != null) {
			model.resetCountdown();
			onCountdownTick(0);
		}
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	@Deprecated
	public void onDetailLoaded(String orderstatusno, QueryResponse response) {
		if ("10000".equals(orderstatusno)) {	//订单详情请求成功，跳转订单详情
			openOrderDetail((PlaneOrdersModel2) getModel());
		}
		hideLoading();
	}

	@Override
	public void onSmsSending() {
		// Posted through getHandler, so the button change runs on that handler's looper rather
		// than on the calling thread.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				((Button) findViewById(R.id.Btn_code)).setBackgroundColor(0xffcccccc);
			}

		});
	}

	@Override
	public void onCountdownTick(final int seconds) {
		// A positive count disables the button and shows the time left, for example 30 gives
		// "30秒后重试"; 0 or less restores the listener, the background and the label.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (seconds > 0) {
					((Button) findViewById(R.id.Btn_code)).setOnClickListener(null);
					((Button) findViewById(R.id.Btn_code)).setBackgroundColor(0xffcccccc);
					((Button) findViewById(R.id.Btn_code)).setText(String.format("%d秒后重试", seconds));
				} else {
					((Button) findViewById(R.id.Btn_code)).setOnClickListener(PlaneOrdersActivity.this);
					((Button) findViewById(R.id.Btn_code)).setBackgroundResource(R.drawable.btn_plane_add_address);
					((Button) findViewById(R.id.Btn_code)).setText("获取验证码");
				}
			}
		});
	}

	@Override
	public void onSmsSent(String orderstatusno, QueryResponse response) {
	}

	@Override
	public void onImageCodeLoaded(String orderstatusno, QueryResponse response,
			Bitmap image) {
	}
	
	/**
	 * Clears any loading view before showing the model's message in a dialog.
	 */
	@Override
	public void onError(String error) {
		hideLoading();
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(error);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}
	
	public void backClick(View v) {
		Intent intent;
		// The deep-link URI for the main plane screen has a separate form when
		// ActionBarUtils.isMeizu() is true; EXTRA_MODE 2 is passed either way and this activity
		// finishes.
		if (!ActionBarUtils.isMeizu()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kxplane://plane_main"));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kxplane://plane_main_meizu"));
		}
		intent.putExtra(PlaneMainActivity.EXTRA_MODE, 2);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key first navigates through backClick and then still passes the event to
			// the base class.
			backClick(backButton);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
