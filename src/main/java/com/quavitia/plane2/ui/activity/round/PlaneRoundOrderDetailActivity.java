/*
 * Shows one round-trip flight order and keeps it current. The order passed in the intent is drawn
 * at once, then the "newgetorderdetail" request is sent, and its NewGetOrderDetailEvent, delivered
 * on the main thread through EventBus, rebinds the whole page. The server status number is reduced
 * to statusType, which drives the header colours, the safety banner event, the price fragment,
 * which buttons are visible and every analytics tag. Pull-to-refresh and any RESULT_OK from the
 * reimbursement, refund or rebook screens reissue the same request. The order id, order, status
 * text and colours are kept in static fields that this activity rewrites on every load.
 */
package com.quavitia.plane2.ui.activity.round;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.FinishOrderDetailOrCheckEvent;
import com.quavitia.plane2.eventbus.GetOrderStatusEvent;
import com.quavitia.plane2.eventbus.round.NewGetOrderDetailEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.PlanePayFailedActivity;
import com.quavitia.plane2.ui.activity.PlanePaySuccActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.ContactHolder;
import com.quavitia.plane2.ui.activity.holder.OrderPassengerHolder;
import com.quavitia.plane2.ui.activity.view.PlaneRoundHeaderView;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.plane2.ui.fragment.round.PlaneRoundOrderDetailPriceAndNextBtnFragment;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.dalritec.plane.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneRoundOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 页面状态：1 待支付，2 支付取消，3 等待出票，4 出票成功，5 其他
	 */
	private int statusType = 1;
	
	/**
	 * Set from the intent and again from every successful response.
	 */
	public static String orderId;

	/**
	 * Fixed to the id from the intent, and sent by every requestOrderDetail call, so refreshes
	 * always ask for the order the page was opened with.
	 */
	private String pageOrderId;

	/**
	 * Cleared in onCreate, then replaced by the intent's order and by each response's data. Both
	 * segment views read it while binding.
	 */
	public static PlaneRoundOrderDetail currentOrder;

	public static String orderStatusText = "默认订单状态";

	public static String pullDownHint = "下拉即可刷新";

	public static String releaseToRefreshHint = "松手立即刷新";

	public static String refreshingHint = "获取订单状态...";

	/**
	 * Takes the initial value of orderStatusText when the class loads. Afterwards both are
	 * reassigned together. This is the text the title returns to when the pull state goes back to
	 * RESET.
	 */
	public static String headerStatusText = orderStatusText;

	public static String orderExtraKey = "order";

	/**
	 * Written by applyStatusColors and read by refreshStatusViews. The ap95 variant below is used
	 * only for the tile root.
	 */
	public static int backgroundColorRes = R.color.plane_round_order_status_common;

	public static int backgroundAlphaColorRes = R.color.plane_round_order_status_common_ap95;

	@InjectView(id = R.id.mScrollView)
	private PullToRefreshScrollView refreshScrollView;

	@InjectView(id = R.id.title1)
	private TextView titleView;

	@InjectView(id = R.id.mDefaultProgressBar)
	private LinearLayout loadingProgressBar;

	@InjectView(id = R.id.mTitleViewRoot)
	private LinearLayout titleRoot;

	@InjectView(id = R.id.mBlockrl)
	private RelativeLayout blockRoot;

	@InjectView(id = R.id.mTileRoot)
	private RelativeLayout tileRoot;

	@InjectView(id = R.id.mViewRoot)
	private RelativeLayout viewRoot;

	@InjectView(id = R.id.back)
	private View backButton;

	@InjectView(id = R.id.mListContainer)
	private RawGroupView passengerListView;

	@InjectView(id = R.id.mOrderIdLabel)
	private TextView orderIdLabel;

	@InjectView(id = R.id.mTipsLabel)
	private TextView tipsLabel;

	@InjectView(id = R.id.mOtaNameLabel)
	private TextView otaNameLabel;

	@InjectView(id = R.id.mExpressInfoRoot)
	private LinearLayout expressInfoRoot;
	
	@InjectView(id = R.id.mReibursementInfoBtn)
	private Button reimbursementInfoButton;

	@InjectView(id = R.id.mExpressTypeLabel)
	private TextView expressTypeLabel;

	@InjectView(id = R.id.mExpressWayLabel)
	private TextView expressWayLabel;

	@InjectView(id = R.id.mExpressAddressLabel)
	private TextView expressAddressLabel;

	@InjectView(id = R.id.mCallServerTelBtn)
	private RelativeLayout callServerTelButton;

	@InjectView(id = R.id.mRefundOrReBookRoot)
	private LinearLayout refundOrReBookRoot;

	@InjectView(id = R.id.mRefundBtn)
	private Button refundButton;

	@InjectView(id = R.id.mReBookBtn)
	private Button reBookButton;

	@InjectView(id = R.id.safeTipsBtn)
	private PlaneSafeTipsView safeTipsView;

	@InjectView(id = R.id.forward_segment)
	private PlaneRoundHeaderView forwardSegmentView;

	@InjectView(id = R.id.backward_segment)
	private PlaneRoundHeaderView backwardSegmentView;
	

	/**
	 * Created in onCreate before the intent's order is applied, because applyOrderStatus and
	 * bindOrderDetail call it directly.
	 */
	private PlaneRoundOrderDetailPriceAndNextBtnFragment priceAndNextBtnFragment;

	/**
	 * Created on the first touch event and reused for all later direction checks.
	 */
	private SwipeTracker touchTracker;

	/**
	 * Taken from the order's OTA data on each bind. An empty value makes the contact button only
	 * send its tracking tag.
	 */
	public String serverTel;

	private boolean hasAaInsurance = false;

	private boolean hasFdInsurance = false;

	/**
	 * Both inputs are false at construction, so this starts false. It is recomputed only at the
	 * end of bindPassengers.
	 */
	private boolean hasInsurance = hasAaInsurance || hasFdInsurance;

	private boolean otaHasExpress = false;

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 页面统计标识
	 */
	String pageId = "m.jipiao.orderdetail";

	/**
	 * 是否显示 退票改签
	 */
	private boolean showRefundOrReBook = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The injected views are used right after super.onCreate returns, so the layout is set
		// first.
		setContentView(R.layout.activity_plane_round_order_detail2);
		super.onCreate(savedInstanceState);

		backButton.setOnClickListener(this);
		callServerTelButton.setOnClickListener(this);

		// Drops any order left in the static field by an earlier instance before the intent's
		// order is read.
		currentOrder = null;
		CheckPriceSession.getInstance().startCheck();

		// Registration lets the onEvent methods below receive the responses to the HTTP requests
		// sent with this activity.
		EventBus.getDefault().register(this);
		// Create the fragment before loadOrderFromIntent runs. applyOrderStatus calls
		// setOrderStatus on it straight away.
		priceAndNextBtnFragment = new PlaneRoundOrderDetailPriceAndNextBtnFragment();
		
		getSupportFragmentManager().beginTransaction().add(R.id.mAmountDetailRoot, priceAndNextBtnFragment).commitAllowingStateLoss();
		
		reimbursementInfoButton.setOnClickListener(this);
		refundButton.setOnClickListener(this);
		reBookButton.setOnClickListener(this);
		safeTipsView.setPagetype(pageId);

		loadOrderFromIntent();
		setupPullToRefresh();
	}

	private void loadOrderFromIntent() {
		// The order extra must be present: its methods are called without a null check.
		currentOrder = (PlaneRoundOrderDetail) getIntent().getSerializableExtra(orderExtraKey);
		orderId = currentOrder.getOrderId();
		pageOrderId = orderId;
		orderStatusText = currentOrder.getOrderStatus();
		headerStatusText = currentOrder.getOrderStatus();
		// The status colours and title come from the intent data straight away. Passengers,
		// segments and receiver are bound only when the requested detail arrives.
		applyOrderStatus(currentOrder.getOrderStatusNo());
		refreshStatusViews();
		requestOrderDetail();
	}

	/**
	 * Maps a server status number to statusType and decides whether refund and rebook are offered.
	 * For example, 41 gives statusType 4 with refund/rebook shown, and 23 gives statusType 1. A
	 * number outside every case keeps the previous statusType (1 at start) and hides
	 * refund/rebook. The last group falls into default, which only clears the flag again.
	 */
	private void applyOrderStatus(int orderStatus) {
		showRefundOrReBook = false;
		switch (orderStatus) {
			case 10:
			case 11:
				statusType = 2;
				break;
	
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				statusType = 1;
				break;
	
			case 30:
			case 31:
				statusType = 3;
				break;
			case 40:
			case 41:
			case 42:
			case 49:
				showRefundOrReBook = true;
				statusType = 4;
				break;
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
				statusType = 5;
			default:
				showRefundOrReBook = false;
		}
		// Only the static colour fields change here. The views are repainted when
		// refreshStatusViews runs afterwards.
		applyStatusColors(statusType);
		safeTipsView.setPagetype(pageId);
		switch (statusType) {
			case 1:
				safeTipsView.setEventStr("");
				break;
			case 2:
				safeTipsView.setEventStr("paycancel_Securitysystembanner");
				break;
			case 3:
				safeTipsView.setEventStr("wait_ticket_Securitysystembanner");
				break;
			case 4:
				safeTipsView.setEventStr("ticket_success_Securitysystembanner");
				break;
			case 5:
				safeTipsView.setEventStr("");
				break;
		}
			// The fragment needs the same statusType as the page.
			priceAndNextBtnFragment.setOrderStatus(statusType);
	}

	/**
	 * Status 3 and 4 share the success colours, 1 and 5 share the common ones, and 2 uses the
	 * failed colours. Any other value leaves the previous colours in place.
	 */
	private void applyStatusColors(int statusType) {
		switch (statusType) {
			case 1:
				backgroundColorRes = R.color.plane_round_order_status_common;
				backgroundAlphaColorRes = R.color.plane_round_order_status_common_ap95;
				break;
			case 3:
				backgroundColorRes = R.color.plane_round_order_status_succ;
				backgroundAlphaColorRes = R.color.plane_round_order_status_succ_ap95;
				break;
			case 2:
				backgroundColorRes = R.color.plane_round_order_status_failed;
				backgroundAlphaColorRes = R.color.plane_round_order_status_failed_ap95;
				break;
			case 4:
				backgroundColorRes = R.color.plane_round_order_status_succ;
				backgroundAlphaColorRes = R.color.plane_round_order_status_succ_ap95;
				break;
			case 5:
				backgroundColorRes = R.color.plane_round_order_status_common;
				backgroundAlphaColorRes = R.color.plane_round_order_status_common_ap95;
				break;
		}
	}

	/**
	 * The title bar and view root get the solid colour, while the tile root gets the ap95 variant
	 * of the same status.
	 */
	private void refreshStatusViews() {
		titleRoot.setBackgroundResource(backgroundColorRes);
		tileRoot.setBackgroundResource(backgroundAlphaColorRes);
		viewRoot.setBackgroundResource(backgroundColorRes);
		titleView.setText(orderStatusText);
	}

	/**
	 * Callers must run applyOrderStatus first, because this reads showRefundOrReBook and
	 * statusType, and must set currentOrder to the same order, because the segment views read it.
	 */
	private void bindOrderDetail(PlaneRoundOrderDetail order_detail) {
		priceAndNextBtnFragment.setOrderDetail(order_detail);
		// blockRoot's height can only match titleRoot's after layout, so it is set in a one-shot
		// listener that removes itself after the first pass.
		titleRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				blockRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleRoot.getHeight()));
				titleRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		forwardSegmentView.setMode(PlaneRoundHeaderView.Mode.DETAIL);
		forwardSegmentView.bindOrderDetail(Direction.FORWARD, currentOrder);
		backwardSegmentView.setMode(PlaneRoundHeaderView.Mode.DETAIL);
		backwardSegmentView.bindOrderDetail(Direction.BACKWARD, currentOrder);
		orderIdLabel.setText(String.format(orderIdLabel.getText().toString(), order_detail.getOrderId()));
		tipsLabel.setText(order_detail.getForwardFlight().getPd());
		otaNameLabel.setText(order_detail.getOta().getName());
		serverTel = order_detail.getOta().getServer_tel();
		// A canPost of 1 marks the OTA as able to post documents. bindReceiver uses this flag to
		// decide on the reimbursement button.
		otaHasExpress = order_detail.getCanPost() == 1;
		// Passengers must be bound before the receiver, since bindPassengers recomputes
		// hasInsurance, which bindReceiver reads.
		bindPassengers(order_detail);
		bindReceiver(order_detail);
		refundOrReBookRoot.setVisibility(showRefundOrReBook ? View.VISIBLE : View.GONE);
		// Runs after bindReceiver, so a waiting-to-pay order never shows the reimbursement button,
		// whatever bindReceiver chose.
		if (statusType == 1) {
			reimbursementInfoButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the list from scratch: one holder per passenger, labelled from 1 upwards, then one
	 * contact holder. The contact holder is added even when the order has no contact, in which
	 * case it stays unbound.
	 */
	private void bindPassengers(PlaneRoundOrderDetail order_detail) {
		List<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> passengers = order_detail.getPassengers();
		passengerListView.setMode(RawGroupView.SHOW_BOTTOM_DIVIDER);
		passengerListView.clearItems();

		int passengerIndex = 1;
		hasAaInsurance = false;
		hasFdInsurance = false;
		for (PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger : passengers) {
			OrderPassengerHolder passengerHolder = new OrderPassengerHolder();
			passengerHolder.setTripType(TripType.ROUND);
			passengerHolder.bindData(passenger);
			int aaiCount = passenger.getInsuranceaaicount();
			int fdiCount = passenger.getInsurancefdicount();
			// These flags are cleared before the scan, so after a refresh they reflect only the
			// current data.
			if (aaiCount > 0) {
				hasAaInsurance = true;
			}
			if (fdiCount > 0) {
				hasFdInsurance = true;
			}
			passengerHolder.indexLabel.setText("乘机人" + passengerIndex);
			passengerListView.addItem(passengerHolder);
			passengerIndex++;
		}
		// For example, one passenger with 1 accident policy and none of the other type gives
		// hasAaInsurance true and hasInsurance true.
		hasInsurance = hasAaInsurance || hasFdInsurance;

		ContactHolder contactHolder = new ContactHolder();
		if (order_detail.getContact() != null) {
			contactHolder.bindData(order_detail.getContact());
		}
		passengerListView.addItem(contactHolder);
		// Called once after all items are added, so the list is redrawn a single time.
		passengerListView.rebuildItems();
	}

	/**
	 * With no receiver or an empty address, the express block stays hidden. The reimbursement
	 * button then shows only when the status number is above 11 and there is insurance or OTA
	 * posting. For example, status 20 with insurance shows it, and status 10 hides it. With an
	 * address, the express details show and the button is hidden.
	 */
	private void bindReceiver(PlaneRoundOrderDetail order_detail) {
		expressInfoRoot.setVisibility(View.GONE);
		if (order_detail.getReceiver() == null || TextUtils.isEmpty(order_detail.getReceiver().getAddress())) {
			expressTypeLabel.setText("暂无报销信息");
			reimbursementInfoButton.setVisibility(Integer.valueOf(order_detail.getOrderStatusNo()) > 11 && (hasInsurance || otaHasExpress) ? View.VISIBLE : View.GONE);
		} else {
			PlaneRoundOrderDetail.PlaneRoundOrderDetailReceiver receiver = order_detail.getReceiver();
			// The express type is looked up in the EXPRESSTYPE map of the check-price request
			// bean.
			expressTypeLabel.setText(Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.get(receiver.getExpressType()));
			expressWayLabel.setText("配送方式:快递（￥" + receiver.getAmount() + "）");
			expressAddressLabel.setText("配送地址：" + receiver.getAddress() + "（" + receiver.getName() + " " + receiver.getPhonenum() + "）");
			expressInfoRoot.setVisibility(View.VISIBLE);
			reimbursementInfoButton.setVisibility(View.GONE);
		}
	}

	/**
	 * While the user pulls, the title text follows the pull state. A release runs
	 * requestOrderDetail, and its response handler ends the refresh animation.
	 */
	private void setupPullToRefresh() {
		refreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				switch (state) {
					case RESET:
						titleView.setText(headerStatusText);
						break;
					case PULL_TO_REFRESH:
						titleView.setText(pullDownHint);
						break;
					case RELEASE_TO_REFRESH:
						titleView.setText(releaseToRefreshHint);
						break;
					case REFRESHING:
						titleView.setText(refreshingHint);
						break;
					default:
						break;
				}
			}
		});
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestOrderDetail();
			}
		});
		ScrollView refreshableView = refreshScrollView.getRefreshableView();
		refreshableView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the scroll view still handles the touch; the listener only
				// observes it for analytics.
				PlaneRoundOrderDetailActivity.this.reportSlideEvent(event);
				return false;
			}
		});

		ILoadingLayout loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
		loadingLayoutProxy.setLoadingDrawable(null);
		loadingLayoutProxy.setTextTypeface(null);
	}

	/**
	 * A direction of 0 is tagged as an up slide and 1 as a down slide, each suffixed by the
	 * current status. Any other result reports nothing.
	 */
	public void reportSlideEvent(MotionEvent event) {
		if (touchTracker == null) {
			touchTracker = new SwipeTracker(this);
		}
		switch (touchTracker.detectDirection(event)) {
			case 0:
				switch (statusType) {
					case 1:
						AnalystManager.trackPage(pageId, "watingtopay_slice_up");
						break;
					case 2:
						AnalystManager.trackPage(pageId, "paycancel_slice_up");
						break;
					case 3:
						AnalystManager.trackPage(pageId, "wait_ticket_slice_up");
						break;
					case 4:
						AnalystManager.trackPage(pageId, "ticket_success_slice_up");
						break;
					default:
						AnalystManager.trackPage(pageId, "orderdetail_default_up");
						break;
				}
				break;
			case 1:
				switch (statusType) {
					case 1:
						AnalystManager.trackPage(pageId, "watingtopay_slice_down");
						break;
					case 2:
						AnalystManager.trackPage(pageId, "paycancel_slice_down");
						break;
					case 3:
						AnalystManager.trackPage(pageId, "wait_ticket_slice_down");
						break;
					case 4:
						AnalystManager.trackPage(pageId, "ticket_success_slice_down");
						break;
					default:
						AnalystManager.trackPage(pageId, "orderdetail_default_down");
						break;
				}
				break;
		}
	}

	/**
	 * The response comes back as NewGetOrderDetailEvent to the main-thread handler below.
	 */
	private void requestOrderDetail() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("orderid", pageOrderId);
		HttpExecutor.getInstance().getRequest(this, "newgetorderdetail", data, NewGetOrderDetailEvent.class, null, this);
	}

	public void onEventMainThread(NewGetOrderDetailEvent event) {
		// The loading dialog and the pull-refresh animation are ended on both success and failure.
		AppContextUtils.getInstance().dismissLoading();
		refreshScrollView.onRefreshComplete();
		// Success needs api code 10000 and data. The statics are updated first, then the status,
		// colours and full bind, in the order bindOrderDetail depends on.
		if (event.getApiCode() == 10000 && event.getData() != null) {
			loadingProgressBar.setVisibility(View.GONE);
			currentOrder = event.getData();
			orderId = event.getData().getOrderId();
			orderStatusText = event.getData().getOrderStatus();
			headerStatusText = event.getData().getOrderStatus();
			applyOrderStatus(event.getData().getOrderStatusNo());
			refreshStatusViews();
			bindOrderDetail(event.getData());
		} else {
			// On failure the server message is shown, or a fixed text when it is empty. The page
			// keeps whatever it showed before.
			String errorMessage;
			if (!TextUtils.isEmpty(event.getMsg())) {
				errorMessage = event.getMsg();
			} else {
				errorMessage = "查询不到该订单";
			}
			ToastUtils.makeToast(errorMessage).show();
		}
	}

	/**
	 * Sends a return tag for statuses 1 to 4. Case 4 falls into case 5, which only breaks. The
	 * page is finished in every case.
	 */
	public void backClick(View view) {
		switch (statusType) {
			case 1:
				AnalystManager.trackPage(pageId, "waitingtopay_return");
				break;
			case 2:
				AnalystManager.trackPage(pageId, "paycancel_return");
				break;
			case 3:
				AnalystManager.trackPage(pageId, "wait_ticket_return");
				break;
			case 4:
				AnalystManager.trackPage(pageId, "ticket_success_return");
			case 5:
				break;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the same tag and finishes the page, and the key is still passed to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(backButton);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void callServerTelClick(View view) {
		// Statuses 1 and 5 send no tag. Case 4 falls into default, which only breaks.
		switch (statusType) {
			case 2:
				AnalystManager.trackPage(pageId, "paycancel_contact");
				break;
			case 3:
				AnalystManager.trackPage(pageId, "wait_ticket_contace");
				break;
			case 4:
				AnalystManager.trackPage(pageId, "ticket_success_contact");
			default:
				break;
		}
		if (!TextUtils.isEmpty(serverTel)) {
			// ACTION_DIAL only opens the dialer with the number filled in and places no call.
			// Nothing happens when no server number is known. A missing dialer is only logged.
			try {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serverTel)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				backClick(view);
				break;
			case R.id.mCallServerTelBtn:
				callServerTelClick(view);
				break;
			// Only statuses 1 and 3 send a tag here. The next screen gets the insurance and
			// express flags computed in the last bind.
			case R.id.mReibursementInfoBtn:
				switch (statusType) {
					case 1: {
						AnalystManager.trackPage(pageId, "waitingtopay_Reimbursement");
						break;
					}
					case 3: {
						AnalystManager.trackPage(pageId, "wait_ticket_Reimbursement");
						break;
					}

				}
				Intent intent = new Intent(this, PlaneRoundReibursementInfoActivity.class);
				intent.putExtra("hadInsurance", hasInsurance);
				intent.putExtra("otaHasExpress", otaHasExpress);
				startActivityForResult(intent, 1);
				break;
			case R.id.mRefundBtn:
				AnalystManager.trackPage(pageId, "ticket_success_recede");
				// Requests 1, 2 and 3 are all handled alike in onActivityResult, which only checks
				// the result code.
				startActivityForResult(new Intent(this, PlaneRoundReFundActivity.class), 3);
				break;
			case R.id.mReBookBtn:
				AnalystManager.trackPage(pageId, "ticket_success_change");
				startActivityForResult(new Intent(this, PlaneRoundReBookActivity.class), 2);
				break;
		}
	}

	/**
	 * Counts each attempt before sending it, and sends the order id plus the OTA's backdm value.
	 */
	private void queryOrderStatus() {
		queryRetryCount++;
		Map<String, String> data = new HashMap<String, String>();
		data.put("orderid", currentOrder.getOrderId());
		data.put("backdm", currentOrder.getOta().getBackdm());
		HttpExecutor.getInstance().getRequest(this, "getOrderStatus", data, GetOrderStatusEvent.class, null, this);
	}

	/**
	 * Counts getOrderStatus requests and decides when polling stops.
	 */
	private int queryRetryCount = 0;
	/**
	 * Created on the main thread with the activity, so runnables posted from the background
	 * handler run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on an EventBus background thread, so hiding the loading view is posted to the handler.
	 * A status number of "1" with api code 10000 opens the pay-success page with the updated order
	 * and ends this page. Otherwise the request is repeated after a one-second sleep on that
	 * background thread, until three requests have been made. Tracing it: the first response sees
	 * 1 and retries, the second sees 2 and retries, and the third sees 3 and opens the pay-failed
	 * page.
	 */
	public void onEventBackgroundThread(GetOrderStatusEvent event) {
		if (event.getApiCode() == 10000) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});
			if (event.getData() != null && event.getData().getStatusnu().equals("1")) {
				Intent intent = new Intent(this, PlanePaySuccActivity.class);
				currentOrder.setOrderStatus(event.getData().getStatus());
				currentOrder.setOrderStatusNo(Integer.valueOf(event.getData().getStatusnu()));
				intent.putExtra(orderExtraKey, currentOrder);
				startActivity(intent);
				finish();
				return;
			}
		}
		if (queryRetryCount >= 3) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});
			Intent intent = new Intent(this, PlanePayFailedActivity.class);
			if (event.getData() != null) {
				currentOrder.setOrderStatus(event.getData().getStatus());
				currentOrder.setOrderStatusNo(Integer.valueOf(event.getData().getStatusnu()));
			}
			intent.putExtra(orderExtraKey, currentOrder);
			startActivity(intent);
		} else {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			queryOrderStatus();
		}
	}
	/**
	 * Lets other screens close this page by posting the event with isFinish set.
	 */
	public void onEventMainThread(FinishOrderDetailOrCheckEvent event) {
		if (event.isFinish) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK shows a loading message and puts the list into the
		// refreshing state, whose refresh listener reissues requestOrderDetail.
		if (resultCode == RESULT_OK) {
			showLoading("正在更新数据");
			refreshScrollView.setRefreshing();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onStart() {
		// Sends the enter tag on every start, including returns from the screens opened here.
		AnalystManager.trackPage(pageId, "orderdetail_in");
		super.onStart();
	}
	@Override
	protected void onStop() {
		// Sends the exit tag on every stop, pairing with the enter tag in onStart.
		AnalystManager.trackPage(pageId, "orderdetail_exit");
		super.onStop();
	}
}
