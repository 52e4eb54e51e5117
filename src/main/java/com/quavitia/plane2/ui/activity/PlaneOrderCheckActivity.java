/*
 * Shows a placed flight order that is awaiting payment: flight, agency, delivery and passenger
 * details, plus a payment countdown, then polls the order status once a payment result arrives.
 * onCreate loads the order data from the CheckPriceSession and OrderCheckManager singletons into
 * fields, and bindOrderInfo fills the views from them. Payment results come in as PayStatusEvent,
 * or through the static payPending flag checked in onResume; either path starts queryOrderStatus.
 * The GetOrderStatusEvent handler then opens the success or failure page, or repeats the query. A
 * worker thread counts down from 30:00 and posts each new text to the label until the activity is
 * destroyed.
 */
package com.quavitia.plane2.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.eventbus.FinishOTAActivityEvent;
import com.quavitia.plane2.eventbus.FinishOrderDetailOrCheckEvent;
import com.quavitia.plane2.eventbus.GetOrderStatusEvent;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.PayStatusEvent;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.plane2.module.checkprice.order.OrderCheckManager;
import com.quavitia.plane2.ui.activity.dialog.ConfirmDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.CheckPassengerHolder;
import com.quavitia.plane2.ui.activity.holder.LinkManHolder;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.plane2.ui.common.BoundScrollView;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.plane2.ui.fragment.PlaneCheckPriceAndNextBtnFragment;
import com.quavitia.dalritec.plane.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

/* 
 * 下单之后
 */
public class PlaneOrderCheckActivity extends BaseActivity implements View.OnClickListener{

	/* 价格校验 */
	public static Plane2stCheckPriceEvent checkPriceEvent ;
	/**
	 * Static, so the value outlives this activity instance; it is reloaded from CheckPriceSession
	 * in each onCreate.
	 */
	public static Plane1stCheckPrice firstCheckPrice; 
	/**
	 * Static flag read by both onResume and the PayStatusEvent handler. Whichever runs first while
	 * it is set starts one status query and clears it, so the other does nothing.
	 */
	public static boolean payPending = false; 

	@InjectView(id = R.id.back)
	private Button backButton ;

	@InjectView(id = R.id.safeTipsBtn)
	private PlaneSafeTipsView safeTipsView;
	
	private SwipeTracker swipeDetector;
	
	/* 金额明细 */
	private PlaneCheckPriceAndNextBtnFragment	detailFragment;
	
	/*checkPrice接口输入参数， 一些基本信息*/
	private Plane2stCheckPriceRequest checkPriceRequest;
	
	/*订单信息*/
	@InjectView(id = R.id.mTitleViewRoot)
	private LinearLayout 						titleViewRoot;
	@InjectView(id = R.id.mBlockll)
	private RelativeLayout 						blockLayout;
	 
	/** 日期及航班号 */
	@InjectView(id = R.id.mDateAndFnLabel)
	private TextView 							dateAndFnLabel ;
	/** 出发点 */
	@InjectView(id = R.id.mDepartLabel)
	private TextView 							departLabel ;
	/** 到达点 */
	@InjectView(id = R.id.mArriveLabel)
	private TextView 							arriveLabel ;
	/** 飞行线 */
	@InjectView(id = R.id.mDuringCityLabel)
	private TextView 							duringCityLabel ;
	/** 出发时间 */
	@InjectView(id = R.id.mDepartTimeLabel)
	private TextView 							departTimeLabel ;
	/** 到达时间 */
	@InjectView(id = R.id.mArriveTimeLabel)
	private TextView 							arriveTimeLabel ;
	/** 飞行时长 */
	@InjectView(id = R.id.mDuringTimeLabel)
	private TextView 							duringTimeLabel ;
	/** 到达机场 */
	@InjectView(id = R.id.mArriveAirportLabel)
	private TextView 							arriveAirportLabel ;
	/** 出发机场 */
	@InjectView(id = R.id.mDepartAirportLabel)
	private TextView 							departAirportLabel ;
	/** 航班实际信息 */
	@InjectView(id = R.id.mDuringFlightLabel)
	private TextView 							duringFlightLabel ;
	
	/** 描述文字 */
	@InjectView(id = R.id.mTipsLabel)
	private TextView 							tipsLabel ;
	/** OTA */
	@InjectView(id = R.id.mOtaNameLabel)
	private TextView 							otaNameLabel ;
	/** 服务电话 */
	@InjectView(id = R.id.mServerTelLabel)
	private TextView 							serverTelLabel ;
	
	/** 物流信息 */
	@InjectView(id = R.id.mExpressTypeLabel)
	private TextView							expressTypeLabel ;
	/** 物流类型 */
	@InjectView(id = R.id.mExpressWayLabel)
	private TextView 							expressWayLabel ;
	/** 物流地址 */
	@InjectView(id = R.id.mExpressAddressLabel)
	private TextView 							expressAddressLabel ;
	
	@InjectView(id = R.id.mListContainer)
	private RawGroupView 						passengerGroup ;
	
	@InjectView(id = R.id.mCountDownLabel)
	private TextView 							countDownLabel ;
	
	@InjectView(id = R.id.mOrderIdLabel)
	private TextView 							orderIdLabel ;
	
	@InjectView(id = R.id.scrollview)
	private BoundScrollView 					scrollView;
	
	/**
	 * Pattern of the flight's format date. It is used both to describe the date and to convert it
	 * to the 年月日 form.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Handler handler = new Handler();
	/**
	 * Incremented by queryOrderStatus and read on the EventBus background thread to cap polling at
	 * three requests per trigger. It is reset only in the PayStatusEvent handler.
	 */
	private volatile int queryCount = 0;
	private boolean initialized = false;
	private Spanned countDownText;
	/**
	 * The countdown starts at 30 minutes 0 seconds; only the worker thread in startCountDown
	 * changes these two fields.
	 */
	private int remainingMinutes = 30;
	private int remainingSeconds = 0;
	private Thread countDownThread;
	
	/**
	 * Page name attached to every analytics call and to the safety tips banner.
	 */
	private String pageType = "m.jipiao.pay";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate. The injected fields such as backButton
		// are used right after that call returns, so they must be filled by then.
		setContentView(R.layout.activity_plane_order_check);
		super.onCreate(savedInstanceState);
		backButton.setOnClickListener(this);
		
		// Registration lets the onEvent methods below receive payment, order-status and finish
		// events.
		EventBus.getDefault().register(this) ;  
		FinishOTAActivityEvent event = new FinishOTAActivityEvent();
		event.isFinish = true;
		EventBus.getDefault().post(event);  //通知OTAActivity结束
		
		detailFragment = new PlaneCheckPriceAndNextBtnFragment();
		
		// These three fields must be loaded before bindOrderInfo runs, because every label it
		// fills reads from them.
		checkPriceEvent = CheckPriceSession.getInstance().getCheckPriceEvent();
		checkPriceRequest = OrderCheckManager.getInstance().getCheckPriceRequest();
		firstCheckPrice = CheckPriceSession.getInstance().getFirstCheckPrice(); 
		 
		// Runs once after the first layout pass: blockLayout gets the measured title height, and
		// the listener then removes itself so later layouts do not resize it again.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				  new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override 
				public void onGlobalLayout() { 
					blockLayout.setLayoutParams( new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, titleViewRoot.getHeight()));
					scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}); 
		initialized = true;
		// Fills every label and starts the countdown.
		bindOrderInfo();
	}
	
	/**
	 * bindOrderInfo adds the price fragment, then fills the flight, agency, delivery and passenger
	 * views. It also wires the swipe analytics and starts the countdown.
	 */
	private void bindOrderInfo() {
		
		 /* 底部的操作部分 */
		  getSupportFragmentManager().beginTransaction().add(R.id.mAmountDetailRoot, detailFragment).commitAllowingStateLoss();
		  // commitAllowingStateLoss does not throw if the activity state has already been saved.
		  detailFragment.bindPriceEvent(checkPriceEvent);
		  
		/* 填充基本信息 */
		 String dateString = DateUtils.describeDate(firstCheckPrice.getFlight().getFormatDate(), dateFormat);
		 
		 // The same yyyy-MM-dd date is reformatted to the 年月日 pattern. It is then combined with
		 // the described date, the flight number and the seat space.
		 String startDate = DateUtils.convertFormat(firstCheckPrice.getFlight().getFormatDate(), 
	        		dateFormat, 
	        		new SimpleDateFormat("yyyy年MM月dd日"));
		 
		/* 日期及航班号 */
		dateAndFnLabel.setText(startDate + " " + dateString + " | "
					+ firstCheckPrice.getFlight().getFn() + " "
					+ checkPriceEvent.getData().getPrice().getSeatspace());
		
		/* 出发点 */
		departLabel.setText(firstCheckPrice.getFlight().getDepart());
		/* 到达点 */
		arriveLabel.setText(firstCheckPrice.getFlight().getArrive());
		/* 出发时间 */
		departTimeLabel.setText(firstCheckPrice.getFlight().getDeparttime());
		/* 到达时间 */
		arriveTimeLabel.setText(firstCheckPrice.getFlight().getArrivetime());
		
		/* 飞行线 */
		if(firstCheckPrice.getFlight().getStops() != null && firstCheckPrice.getFlight().getStops().size()>0){
			// With two stops X and Y, the loop builds "经停-X-Y".
			String string = "经停";
			for(PlaneFlight2.DuringCity duringCity : firstCheckPrice.getFlight().getStops()){
				string += "-"+duringCity.getStop_city() ;
			} 
			duringCityLabel.setText(string) ;
		} else {
			// INVISIBLE keeps the label's space in the layout, unlike the GONE used for the
			// shared-flight label below.
			duringCityLabel.setVisibility(View.INVISIBLE);
		}
		
		/* 飞行时长，去掉“小”和“钟”字 */
		duringTimeLabel.setText(firstCheckPrice.getFlight().getFlighttime()
				.replace("小", "").replace("钟", ""));
		
		/* 到达机场 */
		arriveAirportLabel.setText(CheckPriceSession.getInstance().getFlightDetail()
				.getaAirportName() + CheckPriceSession.getInstance().getFlightDetail().getaStation());
		/* 出发机场 */
		departAirportLabel.setText(CheckPriceSession.getInstance().getFlightDetail()
				.getsAirportName() + CheckPriceSession.getInstance().getFlightDetail().getsStation());
		
		/* 实际乘坐的航班号 */
		if(!TextUtils.isEmpty(CheckPriceSession.getInstance().getFlightDetail().getShareFn())){
			duringFlightLabel.setText("实际乘坐"+CheckPriceSession.getInstance().getFlightDetail().getShareFn());
		} else {
			// With no shared flight number, the label is removed from the layout entirely.
			duringFlightLabel.setVisibility(View.GONE);
		}
		
		/* 订单号及描述文字 */
		orderIdLabel.setText(String.format(orderIdLabel.getText().toString(),
				checkPriceEvent.getData().getOrderid()));
		tipsLabel.setText(firstCheckPrice.getOta().getPd()) ;
		/* 客服电话 */
		serverTelLabel.setText(firstCheckPrice.getOta().getTel());
		/* OTA */
		otaNameLabel.setText(firstCheckPrice.getOta().getName());
		
		/* 物流 */
		if(checkPriceRequest.getReceiverinfo() != null){
		Plane2stCheckPriceRequestBase.Plane2stReceiver receiver = checkPriceRequest
				.getReceiverinfo();
		expressTypeLabel.setText(Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.get(receiver
				.getExpressType()));
		// The delivery fee is shown in brackets after the courier wording.
		expressWayLabel.setText("配送方式:快递（￥" + receiver.getAmount() + "）");
		// The address joins province, city, county and the rest with no separators, then the
		// receiver's name and phone in brackets.
		expressAddressLabel.setText("配送地址："
					+ receiver.getAddsheng() + receiver.getAddshi()
					+ receiver.getAddxian() + receiver.getAddother() + "（"
					+ receiver.getName() + " " + receiver.getPhonenum() + "）");
		} else {
			// Without receiver info, only the type label stays visible with a fixed message, and
			// the other two delivery labels are removed.
			expressTypeLabel.setText("暂无报销信息");
			expressWayLabel.setVisibility(View.GONE);
			expressAddressLabel.setVisibility(View.GONE) ;
		}
		
		// Returning false leaves the event unconsumed, so the scroll view still scrolls while each
		// event is fed to trackSwipe.
		scrollView.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				trackSwipe(event);
				return false;
			}
		});
		scrollView.setOnMyScrollListener(scrollListener);
		
		/* 开始倒计时 */
		startCountDown();
		/* 填充乘机人数据 */
		bindPassengers();
		
		safeTipsView.setPagetype(pageType);
		safeTipsView.setEventStr("suretopay_Securitysystembanner");
	}
	
	/* 轨迹统计 */
	public void trackSwipe(MotionEvent event) {
		// The tracker is created lazily on the first touch event and reused afterwards.
		if (swipeDetector == null) {
			swipeDetector = new SwipeTracker(this);
		}

		// Direction codes 0 to 3 map to up, down, left and right events. Any other code records
		// nothing.
		switch (swipeDetector.detectDirection(event)) {
		case 0:
			AnalystManager.trackPage(pageType, "suretopay_slide_up");
			break;
		case 1:
			AnalystManager.trackPage(pageType, "suretopay_slide_down");
			break;
		case 2:
			AnalystManager.trackPage(pageType, "suretopay_slide_left");
			break;
		case 3:
			AnalystManager.trackPage(pageType, "suretopay_slide_right");
			break;
		default:
			break;
		}
	}
	
	/* 乘机人和联系人数据展示 */
	private void bindPassengers() {
		// Passenger labels are numbered from 1, so the second passenger reads "乘机人2".
		int index = 1;
		passengerGroup.setMode(RawGroupView.SHOW_BOTTOM_DIVIDER);
		// The event data is cast to Plane2stCheckPrice to reach the passenger list.
		for (Plane2stCheckPrice.Plane2stPassenger passenger : (((Plane2stCheckPrice) checkPriceEvent
				.getData()).getPassengerinfo())) {
			CheckPassengerHolder holder = new CheckPassengerHolder();
			holder.bindData(passenger);
			holder.indexLabel.setText("乘机人" + index);
			passengerGroup.addItem(holder);
			index++;
		}

		// The contact holder is always added after the passengers; it is bound only when contact
		// info exists.
		LinkManHolder linkManHolder = new LinkManHolder();
		if (checkPriceRequest.getLinkmaninfo() != null) {
			linkManHolder.bindData(checkPriceRequest.getLinkmaninfo());	
		}
		passengerGroup.addItem(linkManHolder);
		// Called once after all items are added, so the group builds its rows from the full list.
		passengerGroup.rebuildItems();
	}

	/* 开启倒计时启动 */
	private void startCountDown() {
		// The first text is set synchronously so the label shows 30:00 before the thread's first
		// post.
		countDownText = Html.fromHtml(String.format("请在<font color=red>%s</font>内完成付款，逾期将自动取消，以免机票售完或价格变化，给您的出行带来不便。","30:00"));
		countDownLabel.setText(countDownText);
		countDownThread = new Thread() {
			@Override
			public void run() {
				// The loop runs while the time is 0:00 or more. After 0:00 is shown and a second
				// passes, minutes become -1 and the loop ends, for 1801 displayed values in all.
				while (remainingMinutes > 0 || (remainingMinutes ==0 && remainingSeconds >=0)) {
					// Only seconds are zero-padded: 5 minutes 7 seconds gives "5:07", and 10
					// minutes 30 seconds gives "10:30".
					String text = remainingSeconds < 10 ? remainingMinutes+":0"+remainingSeconds 
							: remainingMinutes +":"+remainingSeconds;
					countDownText = Html.fromHtml(String.format("请在<font color=red>%s</font>内完成付款，逾期将自动取消，以免机票售完或价格变化，给您的出行带来不便。",text));
					// The view is updated through post because only the main thread may touch it.
					// The runnable reads countDownText when it runs, so it shows the latest text
					// at that moment.
					countDownLabel.post(new Runnable() {
						@Override
						public void run() {
							countDownLabel.setText(countDownText);
						}
					});
					try {
						// The value is decremented after the sleep, so each value stays on screen
						// for about one second. An interrupt ends the countdown.
						sleep(1000L);
						if (remainingSeconds > 0) {
							remainingSeconds--;
						} else {
							// When seconds are at 0, one minute is borrowed: 29:00 is followed by
							// 28:59.
							remainingMinutes--;
							remainingSeconds = 59;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		countDownThread.start();
	}

	/**
	 * Both the back button and the system back key end here, so leaving this page always goes
	 * through this confirmation.
	 */
	public void backClick(View v) {
		/* 返回 */
		AnalystManager.trackPage(pageType, "suretopay_return"); 
		ConfirmDialogs.createConfirmDialog("订单尚未完成支付，是否确认退出？", new ConfirmDialogs.ConfirmAction("退出",
				"继续支付") {
			@Override
			public void onPositive(Dialog dialog) {
				// "退出" closes the page; "继续支付" only dismisses the dialog and keeps the countdown
				// running.
				finish();
			}

			@Override
			public void onNegative(Dialog dialog) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private static final int SUCCESS = 1 ;
	
	public void onEventMainThread(PayStatusEvent event) {
		// SUCCESS is 1; any other status shows the cancel toast and starts no query.
		if(event.getStatus() == SUCCESS) {  
			resetOverlay() ;  
			// A query is started only if payPending is still set. If onResume already handled it,
			// this does nothing more.
			if(payPending) {
				// The counter is reset so this payment gets a fresh budget of three status
				// queries.
				queryCount = 0;
				showLoading("");
				queryOrderStatus();  // 网络请求
				payPending = false;
			}
		} else {
			ToastUtils.makeToast("支付取消，请重新支付")
					.show();
		}
	}
	
	/* 验证请求返回值的逻辑 */
	public void onEventBackgroundThread(GetOrderStatusEvent event) {
		// Code 10000 is the successful API response. Loading is hidden via handler because this
		// method runs on a background thread.
		if (event.getApiCode() == 10000) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});
			if (event.getData() != null) {
				// A status number of "1" opens the paid page. The order passed to it is built from
				// this order's id and status and the cached flight's arrival, departure and date.
				if (event.getData().getStatusnu().equals("1")) {
					Intent intent = new Intent(this, PlanePaySuccActivity.class);
					NewGetOrderDetailEvent.PlaneOrderDetail order = new NewGetOrderDetailEvent.PlaneOrderDetail();
					order.setOrderid(checkPriceEvent.getData().getOrderid());
					order.setOrderstatus(event.getData().getStatus());
					order.setOrderstatusno(event.getData().getStatusnu());
					NewGetOrderDetailEvent.Flight flight = new NewGetOrderDetailEvent.Flight() ;
					flight.setArrive(firstCheckPrice.getFlight().getArrive());
					flight.setDepart(firstCheckPrice.getFlight().getDepart()) ;
					flight.setDate(firstCheckPrice.getFlight().getDate()) ;
					order.setFlightinfo(flight); 
					intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, order);
					startActivity(intent);
					finish();
					// Returning here skips the polling step below, so no further query is sent
					// after success.
					return;
				}
			}
		} else {
			// Any other API code opens the failure page with the order id, plus the status when
			// data is present.
			Intent intent = new Intent(this, PlanePayFailedActivity.class) ;
			NewGetOrderDetailEvent.PlaneOrderDetail order = new NewGetOrderDetailEvent.PlaneOrderDetail();
			order.setOrderid(checkPriceEvent.getData().getOrderid());
			if (event.getData() != null) {
				order.setOrderstatus(event.getData().getStatus());
				order.setOrderstatusno(event.getData().getStatusnu());
			}
			intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, order);
			startActivity(intent);
		}

		// Every path except a paid status reaches this point. After the failure page is opened,
		// polling stops; otherwise it repeats every second on this background thread until
		// queryCount reaches 3.
		if (queryCount >= 3 || event.getApiCode() != 10000) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});
		} else {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			queryOrderStatus();
		}
	}
	
	/**
	 * queryOrderStatus counts the attempt before sending, so the count already includes the
	 * request in flight. For example, the third call makes queryCount 3, and that response stops
	 * polling.
	 */
	private void queryOrderStatus() {
		queryCount++;
		Map<String, String> param = new HashMap<String, String>();
		// The order id and backdm from the price check event are the only query parameters.
		param.put("orderid", checkPriceEvent.getData().getOrderid());
		param.put("backdm", checkPriceEvent.getData().getBackdm());
		HttpExecutor.getInstance().getRequest(this, "getOrderStatus", param, GetOrderStatusEvent.class, null, this) ;
	}

	@Override
	protected void onResume() { 
		super.onResume() ;
		// Covers a payment result that was flagged while this page was in the background.
		if(payPending) {
			showLoading("");
			queryOrderStatus();
			payPending = false;
		}
	}
	
	@Override
	protected void onStart() {
		// Logged on every start, so returning from another page records a new entry as well.
		AnalystManager.trackPage(pageType, "suretopay_in"); //进入订单确认页面
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AnalystManager.trackPage(pageType, "suretopay_exit");//离开订单确认页面
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The interrupt reaches the worker's sleep, whose catch returns and ends the loop. Without
		// it, the thread would keep posting to the label for the rest of the 30 minutes.
		if (countDownThread != null) {
			countDownThread.interrupt();
		}
		super.onDestroy();
	}
	
	public void onEventMainThread(FinishOrderDetailOrCheckEvent event) {
		// Finishes only when the event's flag is set; otherwise the event is ignored.
		if (event.isFinish) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		backClick(backButton);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener in onCreate.
		if (v.getId() == R.id.back) {
			backClick(v);
		}
	}

	/** 
	 * 页面滑动监听，目前不做统计. 
	 */
	private BoundScrollView.OnMyScrollListener scrollListener = new BoundScrollView.OnMyScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollOffsetChanged(int l, int t, int oldl, int oldt) {
			if (-t/3 > 0) {
			}
		}
	};

}
