/*
 * Shows one flight's details and the list of OTA offers for it. onCreate reads the flight from the
 * intent extra "data", which startSelf sets, and fills the header labels. After the first layout
 * pass it measures the header, builds a spacer view for the list, and slides the progress bar in.
 * When that animation ends, the getOTA request starts. The activity registers on the EventBus only
 * at that point, receives the reply in onEventMainThread(GetOTAEvent), and installs a
 * PlaneOtaListAdapter. While the list scrolls, the header moves for a parallax effect and swaps
 * between its full and compact forms. Swipes and lifecycle steps are reported to analytics under
 * pagetype.
 */
package com.quavitia.plane2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.eventbus.HttpErrorEvent;
import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.adapter.PlaneOtaListAdapter;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.eventbus.FinishOTAActivityEvent;
import com.quavitia.plane2.eventbus.GetOTAEvent;
import com.quavitia.plane2.ui.common.ObeserverListView;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneOtaListActivity extends BaseActivity {

    @InjectView(id = R.id.title_tv2)
    private TextView titleLabel2; // 后面滑动后的标题
    @InjectView(id = R.id.title_tv)
    private TextView titleLabel; // 头部的机票标题
    @InjectView(id = R.id.title_view_ll2)
    private LinearLayout titleView2;// title滑动后的外部容器
    @InjectView(id = R.id.mTileRoot)
    private LinearLayout titleView; // 头部title的外部容器
    @InjectView(id = R.id.mTitleViewRoot)
    private LinearLayout titleViewRoot; // 主标题外部容器
    @InjectView(id = R.id.ota_result_list)
    private ObeserverListView resultlist; // ota列表ListView
    /**
     * Spacer row built in the first layout pass. Its height equals the header's, and it is handed
     * to the adapter. The scroll logic reads its top to follow the list offset.
     */
    private RelativeLayout titleItem;
    private PlaneFlight2Wrap flight;

    /* 日期 */
    @InjectView(id = R.id.date_tv)
    private TextView dateLabel;
    @InjectView(id = R.id.date_tv2)
    private TextView dateLabel2;

    /* 起飞时间 */
    @InjectView(id = R.id.depart_time)
    private TextView departTimeLabel;

    /* 降落时间 */
    @InjectView(id = R.id.arrive_time)
    private TextView arriveTimeLabel;

    /* 出发地 */
    @InjectView(id = R.id.depart)
    private TextView departLabel;

    /* 出发机场 */
    @InjectView(id = R.id.depart_airport)
    private TextView departAirportLabel;

    /* 降落地 */
    @InjectView(id = R.id.arrive)
    private TextView arriveLabel;

    /* 降落地机场 */
    @InjectView(id = R.id.arrive_airport)
    private TextView arriveAirportLabel;

    /* 飞行时间 */
    @InjectView(id = R.id.mDuringTimeLabel)
    private TextView mDuringTimeLabel;

    /* 是否有餐饮 */
    @InjectView(id = R.id.mHasMealsLabel)
    private TextView hasMealsLabel;

    /* 飞机机型 */
    @InjectView(id = R.id.mPlaneTypeCode)
    private TextView planeTypeCodeLabel;

    /* 准点率 */
    @InjectView(id = R.id.mPunctualRateLabel)
    private TextView punctualRateLabel;

    /* 经停 */
    @InjectView(id = R.id.dur_city)
    private TextView durCityLabel;

    /* 实际乘坐 */
    @InjectView(id = R.id.dur_flight)
    private TextView durFlightLabel;

    @InjectView(id = R.id.progressbar)
    private LinearLayout progressBar;

    @InjectView(id = R.id.back_btn)
    private Button backBtn;
    /**
     * Measured once in the global layout listener and used as the spacer row's height.
     */
    private int titleViewRootHeight;

    private SwipeTracker mScrollEventHelper;

    /**
     * Set in onDestroy so that a progress animation ending after the activity is gone does not
     * start a request.
     */
    private boolean destroyed;

    /**
     * Pattern expected for the flight date string. It is used to read that date before
     * reformatting it and finding its weekday.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Page id sent with every analytics event from this screen.
     */
    private String pagetype = "m.jipiao.resultdetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_ota_list);
        initData();
        initView();
    }

    private void initData() {
        // The key must match the one used in startSelf. Every later step reads this flight object.
        flight = (PlaneFlight2Wrap) getIntent().getSerializableExtra("data");
    }

    private void initView() {
        hasMealsLabel.setText(flight.hasMeals() ? "有餐饮" : "无餐饮");
        if (TextUtils.isEmpty(flight.getPunctualRate() + "")
                || flight.getPunctualRate() < 60) {
            punctualRateLabel.setVisibility(View.GONE);
        } else {
            punctualRateLabel.setText("准点率" + flight.getPunctualRate() + "%");
        }
        // Starts from the placeholder "机型". A plane type replaces it, and a plane code is appended
        // in brackets, so type "A" and code "B" give "A(B)".
        String tmpstr = "机型";
        if (TextUtils.isEmpty(flight.getPlaneType())) {
        } else {
            tmpstr = flight.getPlaneType();
        }
        if (TextUtils.isEmpty(flight.getPlaneCode())) {

        } else {
            tmpstr += ("(" + flight.getPlaneCode() + ")");
        }
        if(!TextUtils.isEmpty(tmpstr)){
            planeTypeCodeLabel.setText(tmpstr);
        }else{
            planeTypeCodeLabel.setVisibility(View.GONE);
        }

        // With no stops the label becomes INVISIBLE, not GONE, so it still keeps its space in the
        // layout. Otherwise each stop city is appended after "经停" with a dash.
        if (null == flight.getStops() || flight.getStops().size() <= 0) {
            durCityLabel.setVisibility(View.INVISIBLE);
        } else {
            tmpstr = "经停";
            for (PlaneFlight2.DuringCity dc : flight.getStops()) {
                tmpstr += "-" + dc.getStop_city();
            }
            if (TextUtils.isEmpty(tmpstr)) {
                durCityLabel.setVisibility(View.INVISIBLE);
            } else {
                durCityLabel.setText(tmpstr);
                durCityLabel.setVisibility(View.VISIBLE);
            }
        }

        // The shared-flight label is shown only when the flight has a share flight number.
        if (TextUtils.isEmpty(flight.getShareFn())) {
            durFlightLabel.setVisibility(View.INVISIBLE);
        } else {
            durFlightLabel.setText("实际乘坐" + flight.getShareFn());
            durFlightLabel.setVisibility(View.VISIBLE);
        }

        mDuringTimeLabel.setText(flight.getDuringTime());

        departLabel.setText(flight.getDepart().getName());
        departTimeLabel.setText(flight.getsTime());
        departAirportLabel.setText(flight.getsAirportName()
                + flight.getsStation());

        backBtn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                KxMobclickAgent.onEvent(
                        pagetype, "resultdetail_return");
                finish();
            }
        });

        arriveLabel.setText(flight.getArrive().getName());
        arriveTimeLabel.setText(flight.getaTime());
        arriveAirportLabel.setText(flight.getaAirportName()
                + flight.getaStation());

        // Both date labels show the same text: the date reformatted to the year-month-day Chinese
        // pattern, followed by the weekday.
        String dayOfWeek = DateUtils.getDayOfWeek(flight.getDate(), df);
        String date = DateUtils.transformDateFormat2DateFormat(
                flight.getDate(), df, new SimpleDateFormat("yyyy年MM月dd日"));
        dateLabel.setText(date + " " + dayOfWeek);
        dateLabel2.setText(date + " " + dayOfWeek);

        titleLabel2.setText(flight.getCoName() + flight.getFn());
        titleLabel.setText(flight.getCoName() + flight.getFn());

        resultlist.setOnItemClickListener(resultItemClickListener);

        // These arrays are filled once after layout and then read by the scroll listener.
        // Positions are screen coordinates, and index 1 holds y.
        final int[] dateTv2RawXY = new int[2];
        final int[] dateTvRawXY = new int[2];
        final int[] titleviewRawXY = new int[2];
        final int[] titleTvRawXY = new int[2];
        // Runs once, because the listener removes itself at the end. Positions and heights are
        // valid only after layout. The shadow strip is aligned to the spacer's bottom edge. The
        // compact title bar is hidden until scrolling brings it back. Starting the progress bar
        // animation here also starts the data request.
        resultlist.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        dateLabel2.getLocationOnScreen(dateTv2RawXY);
                        dateLabel.getLocationOnScreen(dateTvRawXY);
                        titleView2.getLocationOnScreen(titleviewRawXY);
                        titleLabel2.getLocationOnScreen(titleTvRawXY);
                        titleViewRootHeight = titleViewRoot.getHeight();
                        titleItem = new RelativeLayout(getApplicationContext());
                        titleItem.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, titleViewRootHeight));
                        LinearLayout view = new LinearLayout(
                                getApplicationContext());
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        view.setLayoutParams(lp);
                        view.setBackgroundResource(R.drawable.plane_bg_shadow);
                        titleItem.addView(view);
                        titleView.setVisibility(View.GONE);
                        showProgressBar();
                        resultlist.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        resultlist
                .setOnMyScrollListener(new ObeserverListView.OnMyScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                    }

                    @Override
                    public void onScrollOffsetChanged(int l, int t, int oldl, int oldt) {
                        int[] dateTv2RawXY = new int[2];
                        dateLabel2.getLocationOnScreen(dateTv2RawXY);

                        // While the spacer row is laid out and off its zero top, the header moves
                        // by a third of that top. For example, a top of -90 shifts it by -30. The
                        // floating title moves by a tenth once the date label rises to the bottom
                        // of titleView2.
                        if (null != titleItem && titleItem.getTop() != 0) {
                            ViewHelper.setTranslationY(titleViewRoot,
                                    titleItem.getTop() / 3);
                            if (dateTv2RawXY[1] <= titleviewRawXY[1]
                                    + titleView2.getHeight()) {
                                ViewHelper.setTranslationY(titleLabel2,
                                        titleItem.getTop() / 10);
                            }
                        }
                        // Once the floating date label reaches the header date's y position, the
                        // floating title and date are hidden and the compact title bar is shown.
                        // Scrolling back reverses the swap.
                        if (dateTv2RawXY[1] <= dateTvRawXY[1]) {
                            dateLabel2.setVisibility(View.INVISIBLE);
                            titleLabel2.setVisibility(View.INVISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                        } else {
                            dateLabel2.setVisibility(View.VISIBLE);
                            titleLabel2.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        resultlist.setOnTouchListener(new View.OnTouchListener() {

            // Touches feed swipe analytics only. Returning false leaves the list's own scrolling
            // and clicks untouched.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onScrollEvent(event);
                return false;
            }
        });
    }

    private AdapterView.OnItemClickListener resultItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Row 0 is skipped and not logged as a booking. Other rows log a booking event when
            // their item is non-null.
            if (position != 0) {
                OTABean ota = (OTABean) parent.getAdapter().getItem(position);
                if (null != ota) {
                    KxMobclickAgent.onEvent(
                            pagetype, "reslutdetail_book");
                }
            }
        }
    };

    /**
     * Network errors from the HTTP layer go to the same handling as a finished request.
     */
    public void onEventMainThread(HttpErrorEvent event) {
        onRequestError(event);
    }

    @Override
    public void onRequestSuccess(Object event) {
        // Makes the progress container visible before the base class handles the success.
        progressBar.setVisibility(View.VISIBLE);
        super.onRequestSuccess(event);

    }

    @Override
    public void onRequestError(Object event) {
        // Only the inner spinner is hidden; the container shown in onRequestSuccess stays visible.
        progressBar.findViewById(R.id.progressBar).setVisibility(View.GONE);
        super.onRequestError(event);
    }

    /**
     * Closes this screen when another part of the app posts a finish event with isFinish set.
     */
    public void onEventMainThread(FinishOTAActivityEvent event) {
        if (event.isFinish) {
            finish();
        }
    }

    public void showProgressBar() {
        // Slides the bar from one bar-height below its place up to its resting position over 300
        // ms. The request starts only when this slide finishes.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(progressBar,
                "translationY",
                progressBar.getHeight(), 0);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!destroyed) {
                    requestData();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void requestData() {
        // Registration happens here, not in onCreate, so events are delivered only once the
        // request is made. onDestroy unregisters.
        EventBus.getDefault().register(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("depart", flight.getDepart().getCode());
        params.put("arrive", flight.getArrive().getCode());
        params.put("date", flight.getDate());
        params.put("number", flight.getFn());
        // Queries offers by departure code, arrival code, flight date and flight number. It passes
        // GetOTAEvent.class, which matches the handler below.
        HttpExecutor.getInstance().getRequest(getApplicationContext(),
                "getOTA", params, GetOTAEvent.class, null, this);
    }

    public void onEventMainThread(GetOTAEvent event) {
        // Api code 10000 with a non-empty list installs the adapter along with the spacer row. Any
        // other reply leaves the list without an adapter.
        if (event.getApiCode() == 10000) {
            if (event.getData() != null && event.getData().size() > 0) {
                PlaneOtaListAdapter adapter = new PlaneOtaListAdapter(this, event.getData(), flight);
                adapter.setTitleItem(titleItem);
                resultlist.setAdapter(adapter);
            }
        }
        // Runs for every reply, success or not, so the inner spinner is hidden as soon as a
        // response arrives.
        onRequestError(event);
    }

    @Override
    protected void onStart() {
        KxMobclickAgent.onEvent(
                pagetype, "resultdetail_in");
        // Resets swipe detection when the screen comes back, once the tracker exists.
        if(null != mScrollEventHelper)
            mScrollEventHelper.reset();
        super.onStart();
    }

    @Override
    protected void onStop() {
        KxMobclickAgent.onEvent(
                pagetype, "resultdetail_exit");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Setting the flag first stops a pending animation callback from issuing a request.
        destroyed = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The tracker is created lazily on the first touch. Direction 0 is logged as a slide up and 1
     * as a slide down. Any other value is ignored.
     */
    public void onScrollEvent(MotionEvent event) {
        if (null == mScrollEventHelper) {
            mScrollEventHelper = new SwipeTracker(this);
        }
        int direction = mScrollEventHelper.detectDirection(event);
        switch (direction) {
            case 0:
                KxMobclickAgent.onEvent(
                        pagetype, "resultdetail_slide_up");
                break;
            case 1:
                KxMobclickAgent.onEvent(
                        pagetype, "resultdetail_slide_down");
                break;
            default:
                break;
        }
    }

    /**
     * Puts the flight under the "data" key that initData reads back.
     */
    public static void startSelf(Activity activity, PlaneFlight2Wrap planeFlight2Wrap) {
        Intent intent = new Intent(activity, PlaneOtaListActivity.class);
        intent.putExtra("data", planeFlight2Wrap);
        activity.startActivity(intent);
    }
}
