/*
 * Shows the payment page for a round-trip flight order. onCreate sets up the amount and
 * pay-channel fragments and sizes the floating pay-channel panel once layout heights are known. It
 * then reads the order id and loads the order detail through OrderDetailLoader, whose success path
 * calls bindData to fill the fragments, both flight segment headers, the ota, delivery and
 * passenger cards. After a payment, the static needStatusCheck flag (set by
 * PayResultStatusNeedCheckEvent) lets PayStatusEvent or onResume start polling the order status.
 * Each GetOrderStatusEvent reply then opens the success or failure page, marks the order
 * cancelled, or re-polls after one second until pollCount reaches three.
 */
package com.quavitia.plane2.ui.activity.round;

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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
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
import com.quavitia.plane2.bean.Plane2stCheckPrice.Plane2stPassenger;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase.Plane2stReceiver;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.FinishOTAActivityEvent;
import com.quavitia.plane2.eventbus.FinishOrderDetailOrCheckEvent;
import com.quavitia.plane2.eventbus.GetOrderStatusEvent;
import com.quavitia.plane2.eventbus.PayStatusEvent;
import com.quavitia.plane2.eventbus.pay.CashierOrderCancelEvent;
import com.quavitia.plane2.eventbus.pay.PayResultStatusNeedCheckEvent;
import com.quavitia.plane2.eventbus.pay.PlaneThirdCheckPriceChangeEvent;
import com.quavitia.plane2.eventbus.round.NewGetOrderDetailEvent;
import com.quavitia.plane2.module.checkprice.PriceCheckManager;
import com.quavitia.plane2.module.checkprice.PriceCheckStage;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierCardActivity;
import com.quavitia.plane2.ui.activity.PlanePayFailedActivity;
import com.quavitia.plane2.ui.activity.PlanePaySuccActivity;
import com.quavitia.plane2.ui.activity.dialog.ConfirmDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.CheckPassengerHolder;
import com.quavitia.plane2.ui.activity.holder.ContactHolder;
import com.quavitia.plane2.ui.activity.view.CashierLayoutView;
import com.quavitia.plane2.ui.activity.view.PlaneRoundHeaderView;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.plane2.ui.common.BoundScrollView;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.plane2.ui.fragment.PlaneCashierPriceAndNextBtnFragment;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;
import com.quavitia.plane2.ui.listener.PriceCheckResultListener;
import com.quavitia.plane2.utils.ActivityNavigator;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.plane2.utils.TaskRunner;
import com.quavitia.plane2.utils.UiCallbackRunnable;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 往返收银台页面
 *
 */
public class PlaneRoundCashierActivity extends BaseActivity implements View.OnClickListener, CashierLayoutView.ScrollViewListener {

    /**
     * Arrow image of the floating pay-channel header; onFloatOpened and onFloatClosed swap it
     * between the expand-up and expand drawables.
     */
    @InjectView(id = R.id.paychannelarrow)
    private ImageView payChannelArrow;
    /**
     * Tip text next to the arrow, switched between the expand and collapse strings by the same two
     * float callbacks.
     */
    @InjectView(id = R.id.paychanneltip)
    private TextView payChannelTip;
    /**
     * 订单详情 - 订单编号
     */
    @InjectView(id = R.id.mOrderIdLabel)
    private TextView orderIdLabel;

    /**
     * 订单详情 - 温馨提示
     */
    @InjectView(id = R.id.mTipsLabel)
    private TextView tipsLabel;

    /**
     * 订单详情 - 出票商
     */
    @InjectView(id = R.id.mOtaNameLabel)
    private TextView otaNameLabel;

    /**
     * 订单详情 - 拨打电话
     */
    @InjectView(id = R.id.mCallServerTelBtn)
    private RelativeLayout callServerTelBtn;

    /**
     * 订单详情 - 配送方式 标签
     */
    @InjectView(id = R.id.mExpressTypeLabel)
    private TextView expressTypeLabel;

    /**
     * 订单详情 - 配送方式 - 快递/到付
     */
    @InjectView(id = R.id.mExpressWayLabel)
    private TextView expressWayLabel;

    /**
     * 订单详情 - 配送地址
     */
    @InjectView(id = R.id.mExpressAddressLabel)
    private TextView expressAddressLabel;

    /**
     * 返回按钮
     */
    @InjectView(id = R.id.back)
    private Button backButton;

    /**
     * 安全提示
     */
    @InjectView(id = R.id.safeTipsBtn)
    private PlaneSafeTipsView safeTipsView;

    /**
     * 支付金额
     */
    private PlaneCashierPriceAndNextBtnFragment amountFragment;

    /**
     * 支付渠道
     */
    private PlanePayChannelFragment payChannelFragment;

    /**
     * Hidden only when OrderDetailLoader gets a successful reply; on any failure it stays visible
     * and a toast is shown instead.
     */
    @InjectView(id = R.id.mDefaultProgressBar)
    private LinearLayout progressBar;

    /**
     * 去程航段
     */
    @InjectView(id = R.id.forward_segment)
    private PlaneRoundHeaderView forwardSegment;

    /**
     * 回程航段
     */
    @InjectView(id = R.id.backward_segment)
    private PlaneRoundHeaderView backwardSegment;

    /**
     * 往返订单详情
     */
    private PlaneRoundOrderDetail orderDetail;

    /**
     * 手势跟踪
     */
    private SwipeTracker gestureDetector;

    /**
     * 乘机人 & 订单联系详情
     */
    @InjectView(id = R.id.mListContainer)
    private RawGroupView listContainer;

    /**
     * Over-scroll is turned off on its first layout pass, and bindData later attaches the
     * swipe-tracking touch listener and scrollListener to it.
     */
    @InjectView(id = R.id.scrollview)
    private BoundScrollView scrollView;

    /**
     * viewRoot, tileRoot and titleViewRoot are the views recoloured by the CashierOrderCancelEvent
     * handler when the order turns out to be cancelled.
     */
    @InjectView(id = R.id.mViewRoot)
    private LinearLayout viewRoot;

    @InjectView(id = R.id.mTileRoot)
    private RelativeLayout tileRoot;

    @InjectView(id = R.id.paychannelmain)
    private RelativeLayout payMainRoot;

    /**
     * Configured once in a global layout listener in onCreate: its float view is payChannelBlock,
     * and its max Y is three fifths of its own height.
     */
    @InjectView(id = R.id.payscrollview)
    private CashierLayoutView payScrollView;

    @InjectView(id = R.id.mTitleViewRoot)
    private LinearLayout titleViewRoot;

    /**
     * Its height is set after layout to the sum of both segment header heights plus the title
     * height, so it covers that stacked area.
     */
    @InjectView(id = R.id.paychannelblock)
    private RelativeLayout payChannelBlock;//浮动的支付渠道切换

    /**
     * Given the measured height of payChannelTitle after layout, so the arrow row lines up with
     * the title row.
     */
    @InjectView(id = R.id.mArrowBlock)
    private LinearLayout arrowBlock;//浮动的支付渠道切换

    @InjectView(id = R.id.paychanneltitle)
    private LinearLayout payChannelTitle;//浮动的支付渠道切换

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created on the activity's thread and used for posting hideLoading and the one-second delayed
     * status re-poll; onDestroy removes everything still queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them;
     * only a PayResultStatusNeedCheckEvent for a ROUND order sets it to true.
     */
    public static boolean needStatusCheck;//支付后需要查询订单状态的标志，发起查询或页面停止时设为false
    /**
     * Incremented inside requestOrderStatus before each request is sent; it is reset to zero only
     * on the PayStatusEvent path, not in onResume.
     */
    private int pollCount = 0;//查询订单状态的次数
    private boolean unused = false;

    /**
     * 滚动监听器
     */
    private BoundScrollView.OnMyScrollListener scrollListener = new BoundScrollView.OnMyScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollOffsetChanged(int leftOffset, int topOffset, int oldLeftOffset, int oldTopOffset) {
            int alpha = -topOffset / 3;
            if (alpha > 0) {
            }
        }
    };

    /**
     * Page id passed with every AnalystManager.trackPage call here and to safeTipsView.
     */
    private String pageType = "m.jipiao.pay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected fields such as scrollView and payMainRoot are used right after
        // super.onCreate returns, so the layout is set before the base class runs.
        setContentView(R.layout.activity_plane_round_order_cashier);
        super.onCreate(savedInstanceState);
        // Registering lets the onEventMainThread methods below receive pay status, order status,
        // cancel, finish and price-change events.
        EventBus.getDefault().register(this);
        // Posted with isFinish set to true as soon as the cashier opens, for any other subscriber
        // of FinishOTAActivityEvent.
        FinishOTAActivityEvent finishOTAActivityEvent = new FinishOTAActivityEvent();
        finishOTAActivityEvent.isFinish = true;
        EventBus.getDefault().post(finishOTAActivityEvent);
        // On a fresh start both fragments are created and added; after recreation the
        // FragmentManager has already restored them, so they are only looked up by container id,
        // since adding again would put a second copy in each container.
        if (savedInstanceState == null) {// 新建Activity,装载Fragment

            // 创建fragment
            amountFragment = new PlaneCashierPriceAndNextBtnFragment();
            payChannelFragment = new PlanePayChannelFragment();

            // 开启fragment事务
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

            // 将fragment放入容器中，
            fragmentManager.add(R.id.mAmountDetailRoot, amountFragment);

            // Both fragments go into one transaction and are committed together.
            fragmentManager.add(R.id.planepaychannel, payChannelFragment);

            // 提交事务
            fragmentManager.commit();
        } else { // activity重建时恢复Fragment
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The casts rely on these container ids being the same ones used in the add calls
            // above.
            amountFragment = (PlaneCashierPriceAndNextBtnFragment) fragmentManager.findFragmentById(R.id.mAmountDetailRoot);
            payChannelFragment = (PlanePayChannelFragment) fragmentManager.findFragmentById(R.id.planepaychannel);
        }
        // Removes itself after the first layout, so over-scroll is set once, and only on SDK
        // versions above 9.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > 9) {
                    scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
                }
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Heights are only known after layout; for example segment heights of 120 and 120 px with
        // a 48 px title dimension give payChannelBlock a height of 288 px.
        payMainRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int totalHeight = forwardSegment.getHeight() +
                        backwardSegment.getHeight() + (int) getResources().getDimension(R.dimen.title_view_height);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
                payChannelBlock.setLayoutParams(params);
                payMainRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        payScrollView.setScrollViewListener(this);
        // Runs once after layout. With a scroll view 1001 px high, the max Y is 1001 * 3 / 5 = 600
        // in integer division, and the float view height uses the same segment-plus-title sum as
        // payChannelBlock.
        payScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int totalHeight = forwardSegment.getHeight() +
                        backwardSegment.getHeight() + (int) getResources().getDimension(R.dimen.title_view_height);
                LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, payChannelTitle.getHeight());
                arrowBlock.setLayoutParams(arrowParams);
                payScrollView.setMaxY(payScrollView.getHeight() * 3 / 5);
                payScrollView.setFloatView(payChannelBlock);
                payScrollView.setFloatViewHeight(totalHeight);
                payScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Order id source: if the extras hold a string under the PlaneOrderCashierCardActivity
        // class name, the id comes from the application's "orderId" extra via String.valueOf;
        // otherwise, or with no extras at all, it comes from ActivityNavigator params with "" as
        // default.
        String orderId = "";
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            String className = bundle.getString(PlaneOrderCashierCardActivity.class.getName());
            if (null != className) {
                orderId = String.valueOf(((MainApplication) getApplication()).getExtra("orderId"));
            } else {
                orderId = ActivityNavigator.getParam("orderId", "");
            }
        } else {
            orderId = ActivityNavigator.getParam("orderId", "");
        }
        // 注册三方验证价格变换监听
        PriceCheckManager.get(TripType.ROUND, false).addListener(PriceCheckStage.THIRD, new PriceCheckResultListener());
        // OrderDetailLoader does a blocking request in run and binds the views in onFinished, so
        // nothing is bound until the reply arrives.
        TaskRunner.runTask(this, new OrderDetailLoader(orderId));
    }

    @Override
    public void onClick(View v) {
        // Both click listeners are attached in bindData, so these branches can only be reached
        // after the order detail has loaded.
        if (v.getId() == R.id.mCallServerTelBtn) {
            callServerTelClick(v);
        } else if (v.getId() == R.id.back) {
            backClick(v);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; the order id is not read again and the order is not
        // reloaded here.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // 注册监听器
        callServerTelBtn.setOnClickListener(this);
        // bindData runs after every successful load, including the reload triggered by a price
        // change, so all of its bindings are applied again each time.
        backButton.setOnClickListener(this);
        // 绑定订单价格，控制下一步按钮
        amountFragment.bindRoundOrder(orderDetail);
        // 设置订单价格，初始化支付渠道
        payChannelFragment.setCheckPrice(Plane2stCheckPrice.newInstance(orderDetail), buildOrderBundle());
        payChannelFragment.dispatchPayParams();
        forwardSegment.bindOrderDetail(Direction.FORWARD, orderDetail);
        backwardSegment.bindOrderDetail(Direction.BACKWARD, orderDetail);

        // The label's layout text is used as the format pattern, and the order id fills its
        // placeholder.
        orderIdLabel.setText(String.format(orderIdLabel.getText().toString(), orderDetail.getOrderId()));
        // The tips text comes from the forward flight's pd field.
        tipsLabel.setText(orderDetail.getForwardFlight().getPd());

        // 出票商
        otaNameLabel.setText(orderDetail.getOta().getName());

        // 报销凭证 & 配送
        if (orderDetail.getReceiver() != null && !TextUtils.isEmpty(orderDetail.getReceiver().getAddress())) {
            // Delivery details appear only when a receiver exists and its address is non-empty. A
            // postpayway of "2" shows cash-on-delivery text; any other value, including null,
            // shows the fee, e.g. amount 10 gives "快递（￥10）".
            Plane2stReceiver receiver = orderDetail.getReceiver();

            // 配送方式
            String expressMethod = (orderDetail.getReceiver().getPostpayway() != null && "2".equals(orderDetail.getReceiver().getPostpayway())) ? "快递到付" : ("快递（￥" + receiver.getAmount() + "）");

            // The express type code is looked up in the EXPRESSTYPE map to get the label text.
            expressTypeLabel.setText(Plane2stReceiver.EXPRESSTYPE.get(receiver.getExpressType()));
            expressWayLabel.setText("配送方式：" + expressMethod);
            expressAddressLabel.setText("配送地址：" + receiver.getAddress() + "（" + receiver.getName() + " " + receiver.getPhonenum() + "）");
        } else {
            // Without a receiver address, only the type label is shown with the no-reimbursement
            // text, and the way and address lines are hidden.
            expressTypeLabel.setText("暂无报销信息");
            expressWayLabel.setVisibility(View.GONE);
            expressAddressLabel.setVisibility(View.GONE);
        }
        // Returning false leaves the touch to the scroll view itself; the listener only records
        // the swipe direction for analytics.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recordSlideDirection(event);
                return false;
            }
        });
        scrollView.setOnMyScrollListener(scrollListener);
        // 乘机人信息、联系人信息
        fillPassengers();
        // 安全提示语
        safeTipsView.setPagetype(pageType);
        safeTipsView.setEventStr("suretopay_Securitysystembanner");
    }

    /**
     * The SwipeTracker is created lazily on the first touch. Direction codes 0 to 3 are tracked as
     * up, down, left and right; any other code records nothing.
     */
    public void recordSlideDirection(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new SwipeTracker(this);
        }
        int direction = gestureDetector.detectDirection(event);
        switch (direction) {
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
        }
    }

    /**
     * 往返
     * 展示乘机人和联系人信息
     */
    private void fillPassengers() {

        // Starts with clearItems because bindData can run more than once; the cards are then added
        // and rebuildItems is called last.
        listContainer.clearItems();
        listContainer.setMode(RawGroupView.SHOW_BOTTOM_DIVIDER);

        // Labels are 1-based, so the first passenger card reads "乘机人1", the second "乘机人2".
        int paxIndex = 1;
        for (Plane2stPassenger pax : orderDetail.getPassengers()) {
            // 乘机人卡片
            CheckPassengerHolder holder = new CheckPassengerHolder();
            holder.setTripType(TripType.ROUND);
            holder.setData(pax);
            holder.indexLabel.setText("乘机人" + paxIndex);
            listContainer.addItem(holder);
            paxIndex++;
        }
        // 联系人卡片
        ContactHolder contactHolder = new ContactHolder();
        // The contact card is always added; it only gets data when the order has a contact.
        if (orderDetail.getContact() != null) {
            contactHolder.setData(orderDetail.getContact());
        }
        listContainer.addItem(contactHolder);
        listContainer.rebuildItems();
    }

    /**
     * 返回按钮
     *
     * @param view
     */
    public void backClick(View view) {
        AnalystManager.trackPage(pageType, "suretopay_return");
        // The positive button "退出" finishes the activity, and the negative "继续支付" only dismisses
        // the dialog, leaving the page open.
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

    /**
     * 支付状态
     *
     * @param event
     */
    public void onEventMainThread(PayStatusEvent event) {
        // Status 1 restores the overlay and may start polling; any other status only shows the
        // pay-cancelled toast.
        if (event.getStatus() == 1) {
            // 恢复半透明遮罩层
            // 恢复沙漏效果
            resetOverlay();

            // The flag is cleared right after the query starts, so the onResume check that may
            // follow does not send a second query for the same payment.
            if (needStatusCheck) {
                // The count is reset before this first query, so it counts toward the limit of three.
                pollCount = 0;
                // 查询订单状态
                requestOrderStatus();
                needStatusCheck = false;
                showLoading("");
            }
        } else {
            // 取消了支付
            ToastUtils.makeToast("支付取消，请重新支付").show();
        }
    }

    /**
     * 获取订单状态
     *
     * @param event
     */
    public void onEventMainThread(final GetOrderStatusEvent event) {
        // 10000状态成功，其他状态失败
        if (event.getApiCode() == 10000) {
            // Code 10000 means the status request itself succeeded; loading is hidden first, then
            // statusnu decides the next step.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });

            // 取消支付
            if (event.getData() != null && event.getData().getStatusnu().equals("10")) {
                // Statusnu "10" posts CashierOrderCancelEvent, which this activity's own handler
                // receives to grey out the page; registration is ensured first so that handler
                // runs, and no re-poll follows.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                EventBus.getDefault().post(new CashierOrderCancelEvent());
                return;
            }
            // 支付成功
            if (event.getData() != null && event.getData().getStatusnu().equals("1")) {
                // Statusnu "1" opens the success page with the order bundle and closes the
                // cashier.
                ActivityNavigator.startActivity2(PlanePaySuccActivity.class,
                        buildOrderBundle());
                finish();
                return;
            }
        } else {
            // 支付失败
            ActivityNavigator.startActivity2(PlanePayFailedActivity.class,
                    buildOrderBundle());
            hideLoading();
            return;
        }

        // 支付结果未知，再次查询 - 限制次数
        if (pollCount >= 3) {
            // Reached when the request succeeded but data is null or statusnu is neither "10" nor
            // "1". After a reset, the first request makes pollCount 1 and the second 2, both
            // re-polled after 1000 ms; the third makes it 3, so loading is hidden and polling
            // stops.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestOrderStatus();
                }
            }, 1000);
        }
    }

    /**
     * 订单信息
     *
     * @return
     */
    private Bundle buildOrderBundle() {
        // Shared by the pay-channel fragment and the success and failure pages. It needs a loaded
        // orderDetail with both forward and backward flights, and the flight dates are stored as
        // longs.
        Bundle orderBundle = new Bundle();
        orderBundle.putString("orderId", orderDetail.getOrderId());
        orderBundle.putInt("status", orderDetail.getOrderStatusNo());
        orderBundle.putString("statusName", orderDetail.getOrderStatus());
        orderBundle.putLong("flightDate", orderDetail.getForwardFlight().getFlight());
        orderBundle.putLong("backFlightDate", orderDetail.getBackwardFlight().getFlight());
        orderBundle.putString("flightDepartCity", orderDetail.getForwardFlight().getDepart());
        orderBundle.putString("flightArriveCity", orderDetail.getForwardFlight().getArrive());
        orderBundle.putString("orderType", TripType.ROUND.toString());
        return orderBundle;
    }

    /**
     * http请求订单支付结果
     */
    private void requestOrderStatus() {
        // pollCount is incremented before sending, so the count includes the request in flight.
        // The order id and the ota's backdm are sent, and the reply comes back as a
        // GetOrderStatusEvent.
        showLoading("");
        pollCount += 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderDetail.getOrderId());
        params.put("backdm", orderDetail.getOta().getBackdm());
        HttpExecutor.getInstance().getRequest(this, "getOrderStatus", params, GetOrderStatusEvent.class, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 查询订单状态
        if (needStatusCheck) {
            // Polling can also start here when the page returns to the foreground with the flag
            // set; pollCount is not reset on this path, so it continues from its previous value.
            showLoading("");
            // 查询订单状态
            requestOrderStatus();
            needStatusCheck = false;
        }
    }

    @Override
    protected void onStart() {
        // Tracked on every start and stop, not only on first open and final close.
        AnalystManager.trackPage(pageType, "suretopay_in");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalystManager.trackPage(pageType, "suretopay_exit");
        super.onStop();
        // Clearing the flag on stop means a flag set before the page was stopped no longer
        // triggers a query on the next onResume; only a flag set while stopped does.
        if (needStatusCheck) {
            needStatusCheck = false;
        }
    }

    /**
     * 结束当前页面
     *
     * @param event
     */
    public void onEventMainThread(FinishOrderDetailOrCheckEvent event) {
        // Finishes only when isFinish is true; other events of this type are ignored.
        if (event.isFinish) {
            finish();
        }
    }

    /**
     * 订阅脏标志
     *
     * @param event
     */
    public void onEventMainThread(PayResultStatusNeedCheckEvent event) {
        // Events for other trip types are ignored, so one-way payments never set this page's
        // static flag.
        if (TripType.ROUND == event.getOrderType()) {
            needStatusCheck = true;
        }
    }

    /**
     * 取消支付
     *
     * @param event
     */
    public void onEventMainThread(CashierOrderCancelEvent event) {
        // The pay section is hidden and the roots switch to the failed colour, with the title tile
        // using the ap95 variant.
        payMainRoot.setVisibility(View.GONE);
        titleViewRoot.setBackgroundResource(R.color.plane_order_status_failed);
        // 订单取消背景
        viewRoot.setBackgroundResource(R.color.plane_order_status_failed);
        tileRoot.setBackgroundResource(R.color.plane_order_status_failed_ap95);
    }

    /**
     * 三方验价变化，重新加载订单详情
     *
     * @param event
     */
    public void onEventMainThread(PlaneThirdCheckPriceChangeEvent event) {
        String orderId = "";
        // The reload takes the order id from the loaded order detail when there is one.
        orderId = orderDetail != null ? orderDetail.getOrderId() : ActivityNavigator.getParam("orderId", "");
        // The reload reruns OrderDetailLoader, so on success bindData rebinds the fragments,
        // labels and cards with the new price.
        TaskRunner.runTask(this, new OrderDetailLoader(orderId));
    }

    /**
     * 回退栈
     */
    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same confirm dialog as the back button.
        backClick(backButton);
    }

    @Override
    public boolean onFloatOpened() {
        // Opened state shows the up arrow and the expand text.
        payChannelArrow.setImageResource(R.drawable.order_expand_up);
        payChannelTip.setText(getResources().getString(R.string.text_plane_paychannel_expand));
        return false;
    }

    @Override
    public boolean onFloatClosed() {
        // Closed state shows the down arrow and the collapse text.
        payChannelArrow.setImageResource(R.drawable.order_expand);
        payChannelTip.setText(getResources().getString(R.string.text_plane_paychannel_collapse));
        return false;
    }

    @Override
    public void onScrolled(CashierLayoutView view, int l, int t, int oldl, int oldt) {
    }

    public void callServerTelClick(View view) {
        // The number comes from the ota of the loaded order, so this needs orderDetail to be set.
        String tel = orderDetail.getOta().getServer_tel();
        if (!TextUtils.isEmpty(tel)) {
            // ACTION_DIAL only opens the dialer with the number filled in. An empty number does
            // nothing. A missing dialer is only logged.
            Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            try {
                startActivity(phone);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only payScrollView's registration is checked here, and it is removed only if present.
        if (EventBus.getDefault().isRegistered(payScrollView)) {
            EventBus.getDefault().unregister(payScrollView);
        }
        // Drops any queued hideLoading or delayed re-poll so none runs after destroy; the
        // round-trip price-check manager that got a listener in onCreate is then released.
        handler.removeCallbacksAndMessages(null);
        // 释放三方验证单例
        PriceCheckManager.get(TripType.ROUND, false).release();
    }

    /**
     * 加载往返订单详情
     */
    private class OrderDetailLoader implements UiCallbackRunnable {
        /**
         * Holds the reply between run and onFinished; it stays null if the request produced
         * nothing.
         */
        private BaseResponseBean response;
        private String orderId;

        private OrderDetailLoader(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("orderid", orderId);
            // requestSyncGet blocks until the reply arrives, and the result is stored for
            // onFinished.
            response = HttpExecutor.getInstance().requestSyncGet("newgetorderdetail", params, NewGetOrderDetailEvent.class, null, PlaneRoundCashierActivity.this);
        }

        @Override
        public void onFinished() {
            // Success needs a non-null reply with code 10000 that is a NewGetOrderDetailEvent;
            // otherwise only a toast is shown, the progress bar stays, and bindData never runs, so
            // the buttons keep no click listeners.
            if (response != null && 10000 == response.getApiCode() && response instanceof NewGetOrderDetailEvent) {
                progressBar.setVisibility(View.GONE);
                orderDetail = ((NewGetOrderDetailEvent) response).getData();
                bindData();
            } else
                ToastUtils.makeToast("获取订单信息失败").show();
        }
    }
}
