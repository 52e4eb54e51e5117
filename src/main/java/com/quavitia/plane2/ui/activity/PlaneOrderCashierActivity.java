/*
 * Shows the payment screen for a one-way flight order. It loads the order detail in the background
 * by order id, then binds it to the header, labels, passenger list and two fragments, and polls
 * the order status after payment events. EventBus carries control in: payment results, card-page
 * returns and price-check changes each trigger a status query or a detail reload, and status
 * replies arrive as GetOrderStatusEvent. Polling is capped by retryCount and spaced 1000 ms apart
 * on the shared handler, while the static pendingOrderCheck flag defers a query until the screen
 * is resumed. orderDetail is null until the loader succeeds, and queryOrderStatus,
 * buildResultBundle and the bind methods need it set.
 */
package com.quavitia.plane2.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.FinishOTAActivityEvent;
import com.quavitia.plane2.eventbus.FinishOrderDetailOrCheckEvent;
import com.quavitia.plane2.eventbus.GetOrderStatusEvent;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.PayStatusEvent;
import com.quavitia.plane2.eventbus.pay.CashierCardBackEvent;
import com.quavitia.plane2.eventbus.pay.CashierOrderCancelEvent;
import com.quavitia.plane2.eventbus.pay.PayResultStatusNeedCheckEvent;
import com.quavitia.plane2.eventbus.pay.PlaneThirdCheckPriceChangeEvent;
import com.quavitia.plane2.module.checkprice.PriceCheckManager;
import com.quavitia.plane2.module.checkprice.PriceCheckStage;
import com.quavitia.plane2.ui.activity.dialog.ConfirmDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.CheckPassengerHolder;
import com.quavitia.plane2.ui.activity.holder.ContactHolder;
import com.quavitia.plane2.ui.activity.view.CashierLayoutView;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.plane2.ui.activity.view.PlaneSingleHeaderView;
import com.quavitia.plane2.ui.common.BoundScrollView;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.plane2.ui.fragment.PlaneCashierPriceAndNextBtnFragment;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;
import com.quavitia.plane2.ui.listener.PriceCheckResultListener;
import com.quavitia.plane2.utils.ActivityNavigator;
import com.quavitia.plane2.utils.TaskRunner;
import com.quavitia.plane2.utils.UiCallbackRunnable;
import com.quavitia.dalritec.plane.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * Implements OnClickListener for the phone and back buttons, and
 * CashierLayoutView.ScrollViewListener to react when the pay-channel float opens or closes.
 */
public class PlaneOrderCashierActivity extends BaseActivity implements View.OnClickListener, CashierLayoutView.ScrollViewListener {

    /**
     * Set only by OrderDetailLoader on a successful response, and replaced when the detail is
     * reloaded after a price change.
     */
    private NewGetOrderDetailEvent.PlaneOrderDetail orderDetail;

    @InjectView(id = R.id.headerView)
    private PlaneSingleHeaderView headerView;
    @InjectView(id = R.id.mDefaultProgressBar)
    private LinearLayout progressBar;
    @InjectView(id = R.id.mListContainer)
    private RawGroupView listContainer;

    @InjectView(id = R.id.mOrderIdLabel)
    private TextView orderIdLabel;
    @InjectView(id = R.id.mTipsLabel)
    private TextView tipsLabel;
    @InjectView(id = R.id.mOtaNameLabel)
    private TextView otaNameLabel;
    @InjectView(id = R.id.mCallServerTelBtn)
    private RelativeLayout callServerTelBtn;
    @InjectView(id = R.id.mExpressTypeLabel)
    private TextView expressTypeLabel;
    @InjectView(id = R.id.mExpressWayLabel)
    private TextView expressWayLabel;
    @InjectView(id = R.id.mExpressAddressLabel)
    private TextView expressAddressLabel;
    @InjectView(id = R.id.back)
    private Button backBtn;

    @InjectView(id = R.id.paychannelarrow)
    private ImageView payChannelArrow;

    @InjectView(id = R.id.paychanneltip)
    private TextView payChannelTip;
    @InjectView(id = R.id.safeTipsBtn)
    private PlaneSafeTipsView safeTipsView;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Handler handler = new Handler();

    /**
     * Counts status queries in the current polling round. queryOrderStatus increments it before
     * each request, and the status handler stops rescheduling once it reaches 3.
     */
    private int retryCount = 0;
    /**
     * Order id resolved in onCreate, kept so that a price-change reload asks for the same order.
     */
    private String cashierOrderId = "";
    @InjectView(id = R.id.scrollview)
    private BoundScrollView scrollView;
    @InjectView(id = R.id.mViewRoot)
    private LinearLayout viewRoot;
    @InjectView(id = R.id.mTileRoot)
    private RelativeLayout tileRoot;
    private PlaneCashierPriceAndNextBtnFragment amountFragment;
    private PlanePayChannelFragment payChannelFragment;
    @InjectView(id = R.id.paychannelmain)
    private RelativeLayout payChannelMain;
    @InjectView(id = R.id.payscrollview)
    private CashierLayoutView payScrollView;
    @InjectView(id = R.id.mTitleViewRoot)
    private LinearLayout titleViewRoot;
    @InjectView(id = R.id.paychannelblock)
    private RelativeLayout payChannelBlock;
    @InjectView(id = R.id.mArrowBlock)
    private LinearLayout arrowBlock;
    @InjectView(id = R.id.paychanneltitle)
    private LinearLayout payChannelTitle;
    private boolean statusPending = false;
    /**
     * Latest status text and status number from a successful status reply; orderStatusNumber holds
     * "1" until one arrives.
     */
    private String orderStatus = "";
    private String orderStatusNumber = "1";
    private SwipeTracker gestureTracker;
    /**
     * 标识检测是否回调的标识.
     */
    public static boolean pendingOrderCheck = false;
    /**
     * Attached to scrollView in bindOrderDetail.
     */
    private BoundScrollView.OnMyScrollListener scrollListener = new BoundScrollView.OnMyScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollOffsetChanged(int l, int t, int oldl, int oldt) {
            if ((-t) / 3 > 0) {

            }
        }
    };
    /**
     * Page name sent with every analytics event from this screen and given to the safety tips
     * view.
     */
    private String analyticsPage = "m.jipiao.pay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the @InjectView fields are read right after
        // it returns, starting with the listener setup below.
        setContentView(R.layout.activity_plane_order_cashier);
        super.onCreate(savedInstanceState);
        callServerTelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // Registration happens before the post, and this class has no handler for
        // FinishOTAActivityEvent, so only other subscribers react to it.
        EventBus.getDefault().register(this);
        FinishOTAActivityEvent finishOTAActivityEvent = new FinishOTAActivityEvent();
        finishOTAActivityEvent.isFinish = true;
        EventBus.getDefault().post(finishOTAActivityEvent);

        // On a fresh start both fragments are added. After recreation the FragmentManager has
        // already restored them, so they are looked up by container id instead of being added a
        // second time.
        if (savedInstanceState == null) {
            amountFragment = new PlaneCashierPriceAndNextBtnFragment();
            payChannelFragment = new PlanePayChannelFragment();

            FragmentTransaction store = getSupportFragmentManager().beginTransaction();
            store.add(R.id.mAmountDetailRoot, amountFragment);
            store.add(R.id.planepaychannel, payChannelFragment);
            store.commit();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            amountFragment = (PlaneCashierPriceAndNextBtnFragment) fm.findFragmentById(R.id.mAmountDetailRoot);
            payChannelFragment = (PlanePayChannelFragment) fm.findFragmentById(R.id.planepaychannel);
        }

        // Runs once after the first layout pass, then removes itself. Over-scroll is disabled only
        // on API levels above 9.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > 9) {
                    scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Waits for layout because titleViewRoot reports a height of zero before it, then sizes
        // the pay-channel block to that height.
        payChannelMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                payChannelBlock.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        titleViewRoot.getHeight()));
                payChannelMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // 支付渠道浮层的伸缩由 payScrollView 控制
        payScrollView.setScrollViewListener(this);
        // Sets up the float once sizes are known. The scroll limit is four fifths of the view
        // height, so 1000 px gives 800 px by integer division, and the float view height matches
        // the title.
        payScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                arrowBlock.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        payChannelTitle.getHeight()));
                payScrollView.setMaxY(payScrollView.getHeight() * 4 / 5);
                payScrollView.setFloatView(payChannelBlock);
                payScrollView.setFloatViewHeight(titleViewRoot.getHeight());
                payScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        String orderId;
        Bundle bundle = getIntent().getExtras();
        // When the extras carry a non-null string under the card activity's class name, the id
        // comes from the application's "orderId" extra; otherwise it comes from the navigator's
        // "orderId" parameter with "" as default.
        if (bundle != null && bundle.getString(PlaneOrderCashierCardActivity.class.getName()) != null) {
            orderId = String.valueOf(((MainApplication) getApplication()).getExtra("orderId"));
        } else {
            orderId = ActivityNavigator.getParam("orderId", "");
        }

        cashierOrderId = orderId;
        // The listener handles the THIRD check stage, and a manager fetched with the same
        // arguments is released in onDestroy.
        PriceCheckManager checkManager = PriceCheckManager.get(TripType.ONEWAY, false);
        checkManager.addListener(PriceCheckStage.THIRD, new PriceCheckResultListener());
        // Views are bound only when OrderDetailLoader.onFinished sees a successful response.
        TaskRunner.runTask(this, new OrderDetailLoader(orderId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mCallServerTelBtn) {
            callServerTelClick(v);
        } else if (v.getId() == R.id.back) {
            backClick(v);
        }
    }

    /**
     * Feeds the same orderDetail to the amount fragment, to a Plane2stCheckPrice built from it and
     * to the header. The pay-channel fragment receives the check price and result bundle before
     * dispatchPayParams is called.
     */
    private void bindOrderDetail() {
        amountFragment.bindOrderDetail(orderDetail);
        Plane2stCheckPrice checkPrice = Plane2stCheckPrice.newInstance(orderDetail);
        payChannelFragment.setCheckPrice(checkPrice, buildResultBundle());
        payChannelFragment.dispatchPayParams();

        //headerview
        headerView.bindOrderDetail(orderDetail);

        //order info
        orderIdLabel.setText(String.format(orderIdLabel.getText().toString(), orderDetail.getOrderid()));
        tipsLabel.setText(orderDetail.getFlightinfo().getPd());
        otaNameLabel.setText(orderDetail.getOtainfo().getName());

        // 配送方式
        if (orderDetail.getReceiverinfo() == null || TextUtils.isEmpty(orderDetail.getReceiverinfo().getAddress())) {
            // Reached when there is no receiver or its address is empty; the way and address
            // labels are then hidden.
            expressTypeLabel.setText("暂无报销信息");
            expressWayLabel.setVisibility(View.GONE);
            expressAddressLabel.setVisibility(View.GONE);
        } else {
            Plane2stCheckPriceRequestBase.Plane2stReceiver receiver = orderDetail.getReceiverinfo();
            String amenityList;
            // The pay-on-delivery label shows only when postpayway equals "2"; any other value,
            // null included, shows the express fee, for example "快递（￥10）" for an amount of 10.
            if (orderDetail.getReceiverinfo().getPostpayway() != null &&
                    "2".equals(orderDetail.getReceiverinfo().getPostpayway())){
                amenityList = "快递到付";
            }else {
                amenityList = "快递（￥" + receiver.getAmount() + "）";
            }

            // The express type text is looked up in the EXPRESSTYPE map by the receiver's type.
            expressTypeLabel.setText(Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.get(receiver.getExpressType()));
            expressWayLabel.setText("配送方式：" + amenityList);
            expressAddressLabel.setText("配送地址：" + receiver.getAddress() + "（" + receiver.getName() + " " + receiver.getPhonenum() + "）");
        }

        //滑动监听统计
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                trackSlide(event);
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // while swipes are tracked.
                return false;
            }
        });
        scrollView.setOnMyScrollListener(scrollListener);

        // 乘机人
        bindPassengers();
        //安心提醒
        safeTipsView.setPagetype(analyticsPage);
        safeTipsView.setEventStr("suretopay_Securitysystembanner");
    }

    /**
     * 滑动方向统 计
     */
    public void trackSlide(MotionEvent event) {
        // Created on the first touch and reused for every later event.
        if (gestureTracker == null) {
            gestureTracker = new SwipeTracker(this);
        }
        int direction = gestureTracker.detectDirection(event);
        // Directions 0 to 3 map to the up, down, left and right events; any other value records
        // nothing.
        switch (direction) {
            case 0:
                AnalystManager.trackPage(analyticsPage, "suretopay_slide_up");
                break;
            case 1:
                AnalystManager.trackPage(analyticsPage, "suretopay_slide_down");
                break;
            case 2:
                AnalystManager.trackPage(analyticsPage, "suretopay_slide_left");
                break;
            case 3:
                AnalystManager.trackPage(analyticsPage, "suretopay_slide_right");
                break;
        }
    }

    /**
     * Rebuilds the list from scratch on every bind: one row per passenger, then the contact row,
     * then a single rebuildItems call.
     */
    private void bindPassengers() {
        listContainer.clearItems();
        listContainer.setMode(RawGroupView.SHOW_BOTTOM_DIVIDER);
        // Labels are 1-based, so the second passenger shows "乘机人2".
        int index = 1;
        for (Plane2stCheckPrice.Plane2stPassenger p : orderDetail.getPassengerinfo()) {
            CheckPassengerHolder passengerHolder = new CheckPassengerHolder();
            passengerHolder.setData(p);
            passengerHolder.indexLabel.setText("乘机人" + index);
            listContainer.addItem(passengerHolder);
            index++;
        }

        // The contact row is always appended last, and it has no data set when contactsinfo is
        // null.
        ContactHolder contactHolder = new ContactHolder();
        if (orderDetail.getContactsinfo() != null)
            contactHolder.setData(orderDetail.getContactsinfo());
        listContainer.addItem(contactHolder);
        listContainer.rebuildItems();
    }

    /**
     * Records the return event, then asks for confirmation. The positive button finishes the
     * activity and the negative one only closes the dialog.
     */
    public void backClick(View v) {
        AnalystManager.trackPage(analyticsPage, "suretopay_return");
        ConfirmDialogs.createConfirmDialog("订单尚未完成支付，是否确认退出？", new ConfirmDialogs.ConfirmAction("退出", "继续支付") {
            @Override
            public void onPositive(Dialog dialog) {
                finish();
            }

            @Override
            public void onNegative(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    public void onEventMainThread(PayStatusEvent event) {
        // Status 1 clears the overlay and runs any flagged check. retryCount is zeroed before that
        // query is sent, so it counts toward the limit of three.
        if (event.getStatus() == 1) {
            resetOverlay();
            if (pendingOrderCheck) {
                retryCount = 0;
                queryOrderStatus();
                pendingOrderCheck = false;
            }
        } else {
            // Any other status shows a cancel toast and queries at once without resetting
            // retryCount, so that query continues the current count.
            ToastUtils.makeToast("支付取消，请重新支付").show();
            queryOrderStatus();
        }
    }

    /**
     * Handles replies to queryOrderStatus. With code 10000, status number "10" posts
     * CashierOrderCancelEvent and "1" opens the success page and finishes; both stop polling, and
     * other numbers keep polling.
     */
    public void onEventMainThread(GetOrderStatusEvent event) {
        if (event.getApiCode() == 10000) {
            // Hiding is posted to the handler, so it runs after this method returns, and onDestroy
            // cancels it if it is still pending.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });

            if (event.getData() != null) {
                // Stored only when data is present; a null data keeps the previous values.
                orderStatus = event.getData().getStatus();
                orderStatusNumber = event.getData().getStatusnu();
            }

            if (event.getData() != null && event.getData().getStatusnu().equals("10")) {
                // Re-registers if needed so that this instance receives the event it posts, and
                // its own CashierOrderCancelEvent handler greys out the screen.
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
                EventBus.getDefault().post(new CashierOrderCancelEvent());
                return;
            } else if (event.getData() != null && event.getData().getStatusnu().equals("1")) {
                ActivityNavigator.startActivity2(PlanePaySuccActivity.class, buildResultBundle());
                finish();
                return;
            }
        } else {
            // A non-10000 response opens the failure page and ends polling.
            ActivityNavigator.startActivity2(PlanePayFailedActivity.class, buildResultBundle());
            hideLoading();
            return;
        }

        // Traced from zero: the first query sets retryCount to 1, two delayed retries bring it to
        // 2 and then 3, and the third reply stops polling with loading hidden.
        if (retryCount >= 3) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        } else {
            //延迟查单
            // The next status query is posted to run after 1000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryOrderStatus();
                }
            }, 1000);
        }
    }


    /**
     * Used by the pay-channel fragment and by the success and failure pages. orderDetail must be
     * loaded, and Integer.valueOf throws NumberFormatException unless orderstatusno is a decimal
     * integer string.
     */
    private Bundle buildResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderDetail.getOrderid());
        bundle.putInt("status", Integer.valueOf(orderDetail.getOrderstatusno()));
        bundle.putString("statusName", orderDetail.getOrderstatus());
        bundle.putLong("flightDate", orderDetail.getFlightinfo().getDate());
        bundle.putString("flightDepartCity", orderDetail.getFlightinfo().getDepart());
        bundle.putString("flightArriveCity", orderDetail.getFlightinfo().getArrive());
        bundle.putString("orderType", TripType.ONEWAY.toString());
        return bundle;
    }

    /**
     * Sends one asynchronous request with the order id and the OTA's backdm value. The reply type
     * is GetOrderStatusEvent, and every branch of its handler hides the loading overlay shown
     * here.
     */
    private void queryOrderStatus() {
        retryCount++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderDetail.getOrderid());
        params.put("backdm", orderDetail.getOtainfo().getBackdm());
        showLoading("");
        HttpExecutor.getInstance().getRequest(this, "getOrderStatus", params, GetOrderStatusEvent.class, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag raised by PayResultStatusNeedCheckEvent, so a result noted while the
        // screen was hidden is queried once on return. retryCount is not reset here.
        if (pendingOrderCheck) {
            queryOrderStatus();
            pendingOrderCheck = false;
        }
    }

    @Override
    protected void onStart() {

        AnalystManager.trackPage(analyticsPage, "suretopay_in");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalystManager.trackPage(analyticsPage, "suretopay_exit");
        super.onStop();
        // Clearing on stop means only flags raised after this screen stops survive until the next
        // onResume.
        if (pendingOrderCheck) {
            pendingOrderCheck = false;
        }
    }

    public void onEventMainThread(FinishOrderDetailOrCheckEvent event) {
        // Finishes only when the event's isFinish is true.
        if (event.isFinish)
            finish();
    }

    public void onEventMainThread(CashierCardBackEvent event) {
        // Starts a status query without resetting retryCount.
        queryOrderStatus();
    }

    public void onEventMainThread(PayResultStatusNeedCheckEvent event) {
        // Only one-way orders raise the flag. The field is static, so every instance of this
        // activity shares it.
        if (TripType.ONEWAY == event.getOrderType()) {
            pendingOrderCheck = true;
        }
    }

    public void onEventMainThread(PlaneThirdCheckPriceChangeEvent event) {
        // The reload uses the same order id that onCreate resolved.
        final String orderId = cashierOrderId;
        TaskRunner.runTask(this, new OrderDetailLoader(orderId));
    }

    public void onEventMainThread(CashierOrderCancelEvent event) {
        // Hides the pay channel and switches the title, root and tile backgrounds to the failure
        // colours.
        payChannelMain.setVisibility(View.GONE);
        titleViewRoot.setBackgroundResource(R.color.plane_order_status_failed);
        viewRoot.setBackgroundResource(R.color.plane_order_status_failed);
        tileRoot.setBackgroundResource(R.color.plane_order_status_failed_ap95);
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same confirmation dialog as the back button.
        backClick(backBtn);
    }

    @Override
    public boolean onFloatOpened() {
        // While the float is open, the arrow points up and the tip shows the expanded text.
        payChannelArrow.setImageResource(R.drawable.order_expand_up);
        payChannelTip.setText(getResources().getString(R.string.text_plane_paychannel_expand));
        return false;
    }

    @Override
    public boolean onFloatClosed() {
        // Restores the collapsed arrow and tip text.
        payChannelArrow.setImageResource(R.drawable.order_expand);
        payChannelTip.setText(getResources().getString(R.string.text_plane_paychannel_collapse));
        return false;
    }

    @Override
    public void onScrolled(CashierLayoutView scrollView, int x, int y, int oldx, int oldy) {

    }


    /***
     * 联系客服
     */
    public void callServerTelClick(View view) {
        // Null until the detail loads, so a tap before then does nothing.
        if (orderDetail == null)
            return;
        String server_tel = orderDetail.getOtainfo().getServer_tel();
        // Dials only when the number is non-empty. ACTION_DIAL opens the dialer with the number
        // filled in and does not place the call. A missing dialer is only logged.
        if (!TextUtils.isEmpty(server_tel)) {
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + server_tel)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(payScrollView)) {
            EventBus.getDefault().unregister(payScrollView);
        }
        // Drops pending delayed status queries and posted hide-loading runnables so that none of
        // them runs after destruction.
        handler.removeCallbacksAndMessages(null);
        // Fetched with the same arguments used in onCreate, where the THIRD-stage listener was
        // added.
        PriceCheckManager checkManager = PriceCheckManager.get(TripType.ONEWAY, false);
        checkManager.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Later getIntent calls see the new intent, but the order id is read only in onCreate.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * run performs a blocking GET for the order detail and stores the response, and onFinished
     * then applies it to the views.
     */
    private class OrderDetailLoader implements UiCallbackRunnable {
        private BaseResponseBean response;
        private String orderId;

        private OrderDetailLoader(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("orderid", orderId);
            response = HttpExecutor.getInstance().requestSyncGet("newgetorderdetail", params,
                    NewGetOrderDetailEvent.class, null, PlaneOrderCashierActivity.this);
        }

        @Override
        public void onFinished() {
            // Success needs a non-null response, api code 10000 and the NewGetOrderDetailEvent
            // type. The progress bar is hidden in both branches, and only success binds the views.
            if (response != null && 10000 == response.getApiCode()
                    && response instanceof NewGetOrderDetailEvent) {
                progressBar.setVisibility(View.GONE);
                orderDetail = ((NewGetOrderDetailEvent) response).getData();
                bindOrderDetail();
            } else {
                progressBar.setVisibility(View.GONE);
                ToastUtils.makeToast("获取订单信息失败").show();
            }
        }
    }
}
