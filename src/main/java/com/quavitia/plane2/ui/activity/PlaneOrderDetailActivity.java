/*
 * Shows one flight order's details, starting from an order passed in the launching intent and then
 * reloading it from the server. The numeric order status is mapped to a page type, which sets the
 * header colours, the analytics event names, the price fragment's pay state and which buttons
 * appear; each successful server reply repeats that mapping and rebinds every section through
 * bindOrderDetail. Several static fields hold the current order, its id, the status texts and the
 * colour resources, so every instance shares them and other classes can read them.
 * Pull-to-refresh, or a RESULT_OK return from the reimbursement, refund or rebook screens, reloads
 * the order. A status poll, delivered on a background thread, can hand the order on to a pay
 * success or pay failed page.
 */
package com.quavitia.plane2.ui.activity;

import android.app.Activity;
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
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane.PlaneOrdersActivity;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.eventbus.FinishOrderDetailOrCheckEvent;
import com.quavitia.plane2.eventbus.GetOrderStatusEvent;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.ContactHolder;
import com.quavitia.plane2.ui.activity.holder.OrderPassengerHolder;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.plane2.ui.fragment.PlaneOrderDetailPriceAndNextBtnFragment;
import com.quavitia.dalritec.plane.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 订单详情
 */
public class PlaneOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this activity and is shared by every instance. It is set from the
     * intent, replaced by each successful detail reply, and changed in place by the status poll
     * before being passed on.
     */
    public static NewGetOrderDetailEvent.PlaneOrderDetail currentOrder;
    /**
     * Static id of the order shown most recently by any instance. Requests from this page use
     * pageOrderId instead.
     */
    public static String orderId;

    /**
     * Per-instance copy of the order id, used for every detail request. Another instance
     * overwriting the static orderId therefore cannot change which order this page reloads.
     */
    private String pageOrderId;

    /**
     * Status text for the header title. It is overwritten from the order on load and on each
     * successful reply.
     */
    public static String orderStatusText = "默认订单状态";
    public static String pullToRefreshText = "下拉即可刷新";
    public static String releaseToRefreshText = "松手立即刷新";
    public static String refreshingText = "获取订单状态...";

    /**
     * Title restored when a pull gesture returns to RESET, so the title shows the order status
     * again after the pull prompts.
     */
    public static String currentStatusText = orderStatusText;

    /**
     * Intent extra key for the serialized order. This page reads it, and the pay success and pay
     * failed pages are sent the order under the same key.
     */
    public static String orderExtraKey = "order";

    /**
     * Colour resources chosen by applyStatusColors and read by applyHeaderStyle, so the status
     * must be applied before the header is styled.
     */
    public static int headerColorRes =
            R.color.plane_order_status_common;
    public static int blockColorRes =
            R.color.plane_order_status_common;

    @InjectView(id = R.id.mScrollView)
    private PullToRefreshScrollView refreshScrollView;

    @InjectView(id = R.id.title1)
    private TextView titleView;

    @InjectView(id = R.id.mDefaultProgressBar)
    private LinearLayout progressBar;

    @InjectView(id = R.id.mTitleViewRoot)
    private LinearLayout titleRoot;

    @InjectView(id = R.id.mBlockrl)
    private RelativeLayout blockLayout;

    @InjectView(id = R.id.mTileRoot)
    private RelativeLayout tileRoot;

    @InjectView(id = R.id.mViewRoot)
    private RelativeLayout viewRoot;

    @InjectView(id = R.id.back)
    private View backButton;

    @InjectView(id = R.id.mListContainer)
    private RawGroupView listContainer;

    @InjectView(id = R.id.mDateAndFnLabel)
    private TextView dateAndFnLabel;

    @InjectView(id = R.id.mDepartLabel)
    private TextView departLabel;

    @InjectView(id = R.id.mArriveLabel)
    private TextView arriveLabel;

    @InjectView(id = R.id.mDepartTimeLabel)
    private TextView departTimeLabel;

    @InjectView(id = R.id.mArriveTimeLabel)
    private TextView arriveTimeLabel;

    @InjectView(id = R.id.mDuringCityLabel)
    private TextView duringCityLabel;

    @InjectView(id = R.id.mDuringTimeLabel)
    private TextView duringTimeLabel;

    @InjectView(id = R.id.mArriveAirportLabel)
    private TextView arriveAirportLabel;

    @InjectView(id = R.id.mDepartAirportLabel)
    private TextView departAirportLabel;

    @InjectView(id = R.id.mDuringFlightLabel)
    private TextView duringFlightLabel;

    @InjectView(id = R.id.mOrderIdLabel)
    private TextView orderIdLabel;

    @InjectView(id = R.id.mTipsLabel)
    private TextView tipsLabel;

    @InjectView(id = R.id.mOtaNameLabel)
    private TextView otaNameLabel;

    @InjectView(id = R.id.mHasMealsLabel)
    private TextView hasMealsLabel;

    @InjectView(id = R.id.mPlaneTypeCode)
    private TextView planeTypeLabel;

    @InjectView(id = R.id.mExpressInfoRoot)
    private LinearLayout expressInfoRoot;

    @InjectView(id = R.id.mReibursementInfoBtn)
    private Button reimbursementInfoBtn;


    @InjectView(id = R.id.mExpressTypeLabel)
    private TextView expressTypeLabel;

    @InjectView(id = R.id.mExpressWayLabel)
    private TextView expressWayLabel;

    @InjectView(id = R.id.mExpressAddressLabel)
    private TextView expressAddressLabel;


    @InjectView(id = R.id.mCallServerTelBtn)
    private RelativeLayout callServerTelBtn;

    @InjectView(id = R.id.mRefundOrReBookRoot)
    private LinearLayout refundOrReBookRoot;

    @InjectView(id = R.id.mRefundBtn)
    private Button refundBtn;

    @InjectView(id = R.id.mReBookBtn)
    private Button reBookBtn;

    @InjectView(id = R.id.safeTipsBtn)
    private PlaneSafeTipsView safeTipsView;


    /**
     * 展示的订单价格和下一步的操作按钮
     */
    private PlaneOrderDetailPriceAndNextBtnFragment priceFragment;

    /**
     * Created lazily on the first touch that reportSlideEvent sees.
     */
    private SwipeTracker gestureDetector;
    /**
     * Customer service number from the OTA info. It stays null until the first detail reply is
     * bound, so a call tap before then only records the analytics event.
     */
    public String serverTel;

    private int pageType = 1;// 页面类型 1 待支付, 2 已取消, 3 支付完成,未出票, 4 支付完成,已出票, 5 其他状态
    private boolean hasAaiInsurance = false;
    private boolean hasFdInsurance = false;
    /**
     * Evaluated once when the instance is built, while both flags are still false. bindPassengers
     * recomputes it from the passenger data.
     */
    private boolean hasInsurance = hasAaiInsurance || hasFdInsurance;
    /**
     * Set from the order's canpost flag in bindOrderDetail. It is read by bindReceiver and passed
     * to the reimbursement screen.
     */
    private boolean otaSupportsExpress = false;
    /**
     * Pattern used to parse the flight date string in bindOrderDetail, before it is reformatted
     * for display.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    String pageId = "m.jipiao.orderdetail";
    private boolean isTicketed = false;//是否已出票, 决定是否显示退票和改签入口
    /**
     * Number of status requests sent by pollOrderStatus. The background handler stops retrying
     * once it reaches three.
     */
    private int pollCount = 0;
    /**
     * Created with the activity on the main thread, so runnables posted from the background event
     * handler run on the UI thread.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The injected view fields are used right after
        // the super call, so they must already be bound by then.
        setContentView(R.layout.activity_plane_order_detail2);
        super.onCreate(savedInstanceState);

        backButton.setOnClickListener(this);
        callServerTelBtn.setOnClickListener(this);

        // Clears any order left in the static field by an earlier instance before this page loads
        // its own.
        currentOrder = null;

        CheckPriceSession.getInstance().startCheck();
        // Registration lets the onEventMainThread and onEventBackgroundThread methods below
        // receive EventBus events.
        EventBus.getDefault().register(this);

        // The fragment has to exist before loadOrderFromIntent runs, because applyOrderStatus
        // calls priceFragment.setPayStatus.
        priceFragment = new PlaneOrderDetailPriceAndNextBtnFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.mAmountDetailRoot, priceFragment).commit();

        reimbursementInfoBtn.setOnClickListener(this);
        refundBtn.setOnClickListener(this);
        reBookBtn.setOnClickListener(this);
        safeTipsView.setPagetype(pageId);

        loadOrderFromIntent();
        setupPullRefresh();
    }


    /**
     * Requires an order extra under orderExtraKey, since its fields are read straight away. Its
     * status number must be a numeric string for Integer.parseInt. The page is first drawn from
     * this cached order, and then a fresh copy is requested.
     */
    private void loadOrderFromIntent() {
        currentOrder = (NewGetOrderDetailEvent.PlaneOrderDetail) getIntent()
                .getSerializableExtra(orderExtraKey);

        orderId = currentOrder.getOrderid();
        pageOrderId = orderId;
        orderStatusText = currentOrder.getOrderstatus();
        currentStatusText = currentOrder.getOrderstatus();

        applyOrderStatus(Integer.parseInt(currentOrder.getOrderstatusno()));
        applyHeaderStyle();

        requestOrderDetail();
    }

    /**
     * Maps a server status number to pageType and isTicketed. Codes 20–25 give 1, 10–11 give 2,
     * 30–31 give 3, and 40–42 and 49 give 4 with isTicketed true. The listed 51–68 codes set 5 and
     * then fall into default, which only clears isTicketed. Any other code keeps the previous
     * pageType, which is 1 on first load. Then the colours, the safety banner event name and the
     * fragment's pay state follow from the result.
     */
    private void applyOrderStatus(int statusNo) {
        // Reset first, so that a refresh moving the order out of the ticketed states hides the
        // refund and rebook row again.
        isTicketed = false;
        switch (statusNo) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                pageType = 1;
                break;
            case 10: // 已取消
            case 11:
                pageType = 2;
                break;
            case 30:
            case 31:
                pageType = 3;
                break;
            case 40:
            case 41:
            case 42:
            case 49:
                isTicketed = true; // 已出票
                pageType = 4;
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
                pageType = 5;
            default:
                isTicketed = false;
                break;
        }

        applyStatusColors(pageType);
        safeTipsView.setPagetype(pageId);

        // Each page type gets its own safety banner event name. Types 1 and 5 get an empty one.
        switch (pageType) {
            case 1:
            case 5:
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
        }

        priceFragment.setPayStatus(pageType);
    }

    /**
     * Only writes the static colour fields. Nothing changes on screen until applyHeaderStyle runs.
     * A page type outside 1–5 leaves the previous colours in place.
     */
    private void applyStatusColors(int pageType) {

        switch (pageType) {
            case 1:
                headerColorRes = R.color.plane_order_status_common;
                blockColorRes = R.color.plane_order_status_common_ap95;
                break;
            case 2:
                headerColorRes = R.color.plane_order_status_failed;
                blockColorRes = R.color.plane_order_status_failed_ap95;
                break;
            case 3:
                headerColorRes = R.color.plane_order_status_succ;
                blockColorRes = R.color.plane_order_status_succ_ap95;
                break;
            case 4:
                headerColorRes = R.color.plane_order_status_succ;
                blockColorRes = R.color.plane_order_status_succ_ap95;
                break;
            case 5:
                headerColorRes = R.color.plane_order_status_common;
                blockColorRes = R.color.plane_order_status_common_ap95;
                break;
        }
    }

    /**
     * 设置头部标题和背景色及分割线的背景色
     */
    private void applyHeaderStyle() {
        titleRoot.setBackgroundResource(headerColorRes);
        tileRoot.setBackgroundResource(blockColorRes);
        viewRoot.setBackgroundResource(headerColorRes);
        titleView.setText(orderStatusText);
    }


    /**
     * Fills every section from one detail reply. It must run after applyOrderStatus, because it
     * reads pageType and isTicketed, and it calls bindPassengers before bindReceiver because
     * bindReceiver reads the insurance flags that the first one sets.
     */
    private void bindOrderDetail(NewGetOrderDetailEvent.PlaneOrderDetail info) {
        priceFragment.setOrderDetail(info);

        // The title's height is only known after layout, so the block is sized to it in a one-shot
        // listener that removes itself after the first pass. Each bind adds a new listener.
        titleRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        blockLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, titleRoot.getHeight()));
                        titleRoot.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                    }
                });

        // The flight date is parsed with yyyy-MM-dd and shown as, for example, "2020年01月05日"
        // followed by the weekday, the flight number and the seat class.
        String weekday = DateUtils.getWeekDay(info.getFlightinfo().getFormatDate(), dateFormat);
        String date = DateUtils.formatDate(info.getFlightinfo().getFormatDate(), dateFormat,
                new SimpleDateFormat("yyyy年MM月dd日"));
        dateAndFnLabel.setText(date + " " + weekday + " | " +
                info.getFlightinfo().getFn() + " " + info.getFlightinfo().getSeatspace());

        departLabel.setText(info.getFlightinfo().getDepart());
        arriveLabel.setText(info.getFlightinfo().getArrive());

        departTimeLabel.setText(info.getFlightinfo().getDeparttime());
        arriveTimeLabel.setText(info.getFlightinfo().getArrivetime());

        if (info.getFlightinfo().getStops() != null && info.getFlightinfo().getStops().size() > 0) {
            // Each stop city is appended after a dash, so stops A and B read "经停-A-B". Without
            // stops the label is made INVISIBLE, so it still keeps its space.
            String stops = "经停";
            for (PlaneFlight2.DuringCity stopCity : info.getFlightinfo().getStops()) {
                stops += "-" + stopCity.getStop_city();
            }
            if (!TextUtils.isEmpty(stops)) {
                duringCityLabel.setText(stops);
                duringCityLabel.setVisibility(View.VISIBLE);
            }
        } else {
            duringCityLabel.setVisibility(View.INVISIBLE);
        }

        // Removes every "小" and "钟", so "2小时30分钟" is shown as "2时30分".
        duringTimeLabel.setText(info.getFlightinfo().getFlighttime()
                .replace("小", "").replace("钟", ""));
        // The city name is removed from the airport name and the terminal is appended. For
        // example, airport "上海虹桥", city "上海" and station "T2" give "虹桥T2".
        arriveAirportLabel
                .setText(info.getFlightinfo()
                        .getArriveairport()
                        .replace(info.getFlightinfo().getArrive(), "")
                        + info.getFlightinfo().getArrivestation());
        departAirportLabel
                .setText(info.getFlightinfo()
                        .getDepartairport()
                        .replace(info.getFlightinfo().getDepart(), "")
                        + info.getFlightinfo().getDepartstation());

        // Hidden with GONE when there is no shared flight number, and shown again when one arrives.
        if (!TextUtils.isEmpty(info.getFlightinfo().getSharefn())) {
            duringFlightLabel.setText("实际乘坐" + info.getFlightinfo().getSharefn());
            duringFlightLabel.setVisibility(View.VISIBLE);
        } else {
            duringFlightLabel.setVisibility(View.GONE);
        }

        // The label's current text is used as the format pattern, with the order id as its only
        // argument.
        orderIdLabel.setText(String.format(orderIdLabel.getText().toString(), info.getOrderid()));

        tipsLabel.setText(info.getFlightinfo().getPd());
        otaNameLabel.setText(info.getOtainfo().getName());

        serverTel = info.getOtainfo().getServer_tel();
        otaSupportsExpress = info.isCanpost();

        // This punctuality text is replaced a few lines below by the plane type text, because both
        // are written to the same label.
        planeTypeLabel.setText("准点率" + info.getFlightinfo().getPunctual_rate() + "%");

        // Only the string "1" counts as having meals. Null or any other value shows no meals.
        hasMealsLabel.setText("1".equals(info.getFlightinfo().getHasfood()) ? "有餐饮" : "无餐饮");
        String planeTypeName = info.getFlightinfo().getPlanetype();
        if (TextUtils.isEmpty(planeTypeName)) {
            planeTypeName = "机型";
        }
        // An empty plane type falls back to the generic label. For example, an empty type with
        // code "320" shows "机型(320)".
        planeTypeLabel.setText(planeTypeName + "(" + info.getFlightinfo().getPlanecode() + ")");

        bindPassengers(info);
        bindReceiver(info);

        // The refund and rebook row appears only for ticketed statuses, which means page type 4.
        refundOrReBookRoot.setVisibility(isTicketed ? View.VISIBLE : View.GONE);

        //待支付的订单不提供报销信息
        if (pageType == 1) {
            // This runs after bindReceiver, so for orders awaiting payment it overrides whatever
            // visibility bindReceiver chose for the button.
            reimbursementInfoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 乘机人信息(包括联系人)
     */
    private void bindPassengers(NewGetOrderDetailEvent.PlaneOrderDetail info) {

        // The passenger list must be non-null. Items are cleared first, so a refresh rebuilds the
        // list instead of appending to it.
        List<NewGetOrderDetailEvent.Passenger> list = info.getPassengerinfo();
        listContainer.setMode(RawGroupView.SHOW_BOTTOM_DIVIDER);
        listContainer.clearItems();

        int idx = 1;
        hasAaiInsurance = false;
        hasFdInsurance = false;
        for (NewGetOrderDetailEvent.Passenger passenger : list) {
            OrderPassengerHolder holder = new OrderPassengerHolder();
            holder.setData(passenger);

            int aaiCount = passenger.getInsuranceaaicount();
            int fdiCount = passenger.getInsurancefdicount();

            // Negative counts are treated as zero, so only a positive count marks that kind of
            // insurance as present.
            aaiCount = aaiCount < 0 ? 0 : aaiCount;
            fdiCount = fdiCount < 0 ? 0 : fdiCount;

            if (aaiCount > 0) {
                // The insurance flags are cleared before the scan, so after a refresh they
                // reflect only the current data.
                hasAaiInsurance = true;
            }

            if (fdiCount > 0) {
                hasFdInsurance = true;
            }

            hasInsurance = hasAaiInsurance || hasFdInsurance;

            // Labels are 1-based in list order, so the second passenger shows "乘机人2".
            holder.indexLabel.setText("乘机人" + (idx++));
            listContainer.addItem(holder);
        }

        hasInsurance = hasAaiInsurance || hasFdInsurance;

        // The contact row is always added as the last item. When the order has no contact info it
        // is added without data.
        ContactHolder contactHolder = new ContactHolder();
        if (info.getContactsinfo() != null) {
            contactHolder.setData(info.getContactsinfo());
        }
        listContainer.addItem(contactHolder);
        // Items are added first and then built together in one call once the list is complete.
        listContainer.rebuildItems();

    }

    /**
     * The express block is hidden first and only shown again when a receiver with a non-empty
     * address is present. In that case the reimbursement button is hidden instead.
     */
    private void bindReceiver(NewGetOrderDetailEvent.PlaneOrderDetail info) {
        expressInfoRoot.setVisibility(View.GONE);

        if (info.getReceiverinfo() != null && !TextUtils.isEmpty(info.getReceiverinfo().getAddress())) {
            //有报销信息时绑定报销信息
            NewGetOrderDetailEvent.Receiver receiver = info.getReceiverinfo();

            // Pay-way "2" means cash on delivery. Any other value, including null, shows the
            // express fee, for example "快递（￥10）" for an amount of 10.
            String deliveryMethod = info.getReceiverinfo().getPostpayway() != null &&
                    "2".equals(info.getReceiverinfo().getPostpayway()) ?
                    "快递到付" :
                    "快递（￥" + receiver.getAmount() + "）";

            // The express type code is looked up in the shared EXPRESSTYPE map to get its display
            // text.
            expressTypeLabel.setText(Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE
                    .get(receiver.getExpressType()));
            expressWayLabel.setText("配送方式：" + deliveryMethod);
            expressAddressLabel.setText("配送地址：" + receiver.getAddress()
                    + "（" + receiver.getName() + " " + receiver.getPhonenum() + "）");
            expressInfoRoot.setVisibility(View.VISIBLE);
            reimbursementInfoBtn.setVisibility(View.GONE);
        } else {
            //没有报销信息时, 按订单状态和保险/快递情况决定是否显示报销信息按钮
            expressTypeLabel.setText("暂无报销信息");
            // Without an address, the button appears only when the status number is above 11 and
            // the order has insurance or the OTA supports express. For example, status 30 with any
            // insurance shows it, while status 11 hides it. The status number must be numeric.
            reimbursementInfoBtn.setVisibility(Integer.valueOf(info.getOrderstatusno()) > 11 &&
                    (hasInsurance || otaSupportsExpress) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Sets up three handlers: the title follows the pull state, a completed pull reloads the
     * order, and touches on the inner scroll view are passed to swipe tracking.
     */
    private void setupPullRefresh() {

        refreshScrollView
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
                                                  PullToRefreshBase.Mode direction) {
                        switch (state) {
                            case RESET:
                                // RESET brings back the order status text that was replaced by the
                                // pull prompts.
                                titleView.setText(currentStatusText);
                                break;
                            case PULL_TO_REFRESH:
                                titleView.setText(pullToRefreshText);
                                break;
                            case RELEASE_TO_REFRESH:
                                titleView.setText(releaseToRefreshText);
                                break;
                            case REFRESHING:
                                titleView.setText(refreshingText);
                                break;
                        }
                    }
                });

        refreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        requestOrderDetail();
                    }
                });

        refreshScrollView.getRefreshableView()
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        reportSlideEvent(event);
                        // Returning false leaves the touch unconsumed, so scrolling and pulling
                        // still work while swipes are tracked.
                        return false;
                    }
                });

        ILoadingLayout proxy = refreshScrollView
                .getLoadingLayoutProxy();

        // Null drawable and typeface are passed to the loading layout for both the indicator image
        // and the text font.
        proxy.setLoadingDrawable(null);
        proxy.setTextTypeface(null);

    }

    /**
     * Sends an up or down swipe event named after the current page type. Page type 5 and any
     * unknown type use the default names. Direction values other than 0 and 1 are ignored.
     */
    public void reportSlideEvent(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new SwipeTracker(this);
        }
        switch (gestureDetector.detectDirection(event)) {
            case 0: // 上滑
                switch (pageType) {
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
                }
                break;
            case 1: // 下滑
                switch (pageType) {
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
                }
                break;
        }
    }

    /**
     * Asks for the full order detail by this page's own order id. The reply type is
     * NewGetOrderDetailEvent, which is the event handled by onEventMainThread below.
     */
    private void requestOrderDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", pageOrderId);

        HttpExecutor.getInstance().getRequest(this, "newgetorderdetail", map, NewGetOrderDetailEvent.class, null, this);

    }

    /**
     * The loading dialog and the refresh spinner are ended before the result is checked, so
     * neither stays on screen after a failure. API code 10000 is the success case.
     */
    public void onEventMainThread(NewGetOrderDetailEvent event) {
        AppContextUtils.getInstance().dismissLoadingDialog();
        refreshScrollView.onRefreshComplete();

        if (event.getApiCode() == 10000) {
            progressBar.setVisibility(View.GONE);

            // Replaces the shared order and status text with the fresh data. The status is then
            // re-applied and the header restyled before the sections are rebound, because
            // bindOrderDetail reads the resulting pageType and isTicketed.
            currentOrder = event.getData();
            orderId = event.getData().getOrderid();
            orderStatusText = event.getData().getOrderstatus();
            currentStatusText = event.getData().getOrderstatus();

            applyOrderStatus(Integer.parseInt(event.getData().getOrderstatusno()));
            applyHeaderStyle();

            bindOrderDetail(event.getData());
        } else {
            // Shows the server message when there is one, or a fixed "order not found" text
            // otherwise.
            ToastUtils.makeToast(!TextUtils.isEmpty(event.getMsg())
                    ? event.getMsg()
                    : "查询不到该订单")
                    .show();
        }
    }

    /**
     * Records a return event for page types 1–4 only. It then always opens the orders list and
     * closes this page.
     */
    public void backClick(View v) {
        switch (pageType) {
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
                break;
        }

        startActivity(new Intent(PlaneOrderDetailActivity.this,
                PlaneOrdersActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same path as the back button, and the key event is still passed on
        // to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick(backButton);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. An empty serverTel does nothing
     * beyond the analytics event. A missing dialer is only logged.
     */
    public void callServerTelClick(View v) {
        // Page types 1 and 5 record no contact event, but they still dial.
        switch (pageType) {
            case 2:
                AnalystManager.trackPage(pageId, "paycancel_contact");
                break;
            case 3:
                AnalystManager.trackPage(pageId, "wait_ticket_contace");
                break;
            case 4:
                AnalystManager.trackPage(pageId, "ticket_success_contact");
                break;
        }

        if (!TextUtils.isEmpty(serverTel)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + serverTel));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Request codes are 1 for reimbursement, 2 for rebook and 3 for refund. onActivityResult
        // does not tell them apart.
        switch (view.getId()) {
            case R.id.back:
                backClick(view);
                break;
            case R.id.mCallServerTelBtn:
                callServerTelClick(view);
                break;
            // The reimbursement screen receives the insurance and express flags worked out during
            // the last bind.
            case R.id.mReibursementInfoBtn:
                switch (pageType) {
                    case 1:
                        AnalystManager.trackPage(pageId, "waitingtopay_Reimbursement");
                        break;
                    case 3:
                        AnalystManager.trackPage(pageId, "wait_ticket_Reimbursement");
                        break;
                }
                Intent reibursementIntent = new Intent(PlaneOrderDetailActivity.this,
                        PlaneReibursementInfoActivity.class);
                reibursementIntent.putExtra("hadInsurance", hasInsurance);
                reibursementIntent.putExtra("otaHasExpress", otaSupportsExpress);
                startActivityForResult(reibursementIntent, 1);
                break;
            case R.id.mRefundBtn:
                AnalystManager.trackPage(pageId, "ticket_success_recede");
                startActivityForResult(new Intent(PlaneOrderDetailActivity.this,
                        PlaneReFundActivity.class), 3);
                break;
            case R.id.mReBookBtn:
                AnalystManager.trackPage(pageId, "ticket_success_change");
                startActivityForResult(new Intent(PlaneOrderDetailActivity.this,
                        PlaneReBookActivity.class), 2);
                break;
        }
    }

    /**
     * Each call counts one attempt and asks for the order's status, using the shared currentOrder
     * and its OTA backdm value. That order must already be loaded. The reply is a
     * GetOrderStatusEvent.
     */
    private void pollOrderStatus() {
        pollCount = pollCount + 1;

        Map<String, String> map = new HashMap<>();
        map.put("orderid", currentOrder.getOrderid());
        map.put("backdm", currentOrder.getOtainfo().getBackdm());

        HttpExecutor.getInstance().getRequest(this, "getOrderStatus", map, GetOrderStatusEvent.class, null, this);
    }

    /**
     * Runs on an EventBus background thread, so UI work is posted to the main-thread handler.
     * Status "1" on a successful reply sends the updated order to the success page and closes this
     * one. Otherwise it sleeps one second and polls again until pollCount reaches 3. Starting from
     * a first poll, requests 1, 2 and 3 are sent, and the third unsuccessful reply opens the
     * failure page without finishing this page.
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
                currentOrder.setOrderstatus(event.getData().getStatus());
                currentOrder.setOrderstatusno(event.getData().getStatusnu());
                intent.putExtra(orderExtraKey, currentOrder);
                startActivity(intent);
                finish();
                return;
            }
        }

        if (pollCount >= 3) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });

            Intent intent = new Intent(this, PlanePayFailedActivity.class);
            // The failure page receives the last reported status when there is one. Otherwise the
            // order goes on with its previous status.
            if (event.getData() != null) {
                currentOrder.setOrderstatus(event.getData().getStatus());
                currentOrder.setOrderstatusno(event.getData().getStatusnu());
            }
            intent.putExtra(orderExtraKey, currentOrder);
            startActivity(intent);
        } else {
            try {
                // This sleep blocks only the EventBus background thread, so the UI stays
                // responsive between polls.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pollOrderStatus();
        }
    }

    /**
     * Another screen can close this page by posting this event with isFinish set.
     */
    public void onEventMainThread(FinishOrderDetailOrCheckEvent event) {
        if (event.isFinish) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen returning RESULT_OK, whatever the request code, triggers a reload.
        // setRefreshing puts the scroll view into its refreshing state, which reaches
        // requestOrderDetail through the refresh listener.
        if (resultCode == Activity.RESULT_OK) {
            showLoading("正在更新数据");
            refreshScrollView.setRefreshing();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        // Recorded every time the page becomes visible, and not only the first time. The matching
        // exit event is recorded in onStop.
        AnalystManager.trackPage(pageId, "orderdetail_in");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalystManager.trackPage(pageId, "orderdetail_exit");
        super.onStop();
    }

}
