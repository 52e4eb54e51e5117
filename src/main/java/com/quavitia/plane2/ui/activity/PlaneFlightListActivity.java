/*
 * Shows one-way flight results for the route and date passed in the launching Intent. The results
 * are fetched over HTTP, and each reply arrives as an EventBus event on the main thread. Startup
 * reads the extras, builds the title bar and list, and then waits for the header's first layout
 * pass before sending the price-trend and flight-list requests. Each flight reply fills or
 * refreshes the adapter, sorts it by ascending price, posts the cheapest fare as a sticky event,
 * and gives the filter panel the airlines and departure times it found. Sort buttons, the filter
 * panel and swipe gestures then rework the adapter's display list, while a background timer forces
 * a fresh search after about ten minutes on this screen.
 */
package com.quavitia.plane2.ui.activity;

import android.annotation.TargetApi;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.app.AppConstants;
import com.quavitia.framework.eventbus.EventInfo;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane.PlaneBackSelectDateActivity;
import com.quavitia.plane.view.PlaneFlightListFilterView;
import com.quavitia.plane2.adapter.FlightListAdapter;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.eventbus.GetFlightWithQushiEvent;
import com.quavitia.plane2.eventbus.GetFlightWithThreeCodeEvent;
import com.quavitia.plane2.eventbus.PlaneFlightListTipsEvent;
import com.quavitia.plane2.eventbus.SetMinPriceEvent;
import com.quavitia.plane2.model.OneWayRequest;
import com.quavitia.plane2.otaList.PlaneSingleOtaListActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.plane2.ui.activity.view.PlaneFlightListFooterView;
import com.quavitia.plane2.ui.common.ObeserverListView;
import com.quavitia.plane2.ui.common.PullToRefreshListView;
import com.quavitia.plane2.ui.fragment.PlaneFlightListEmptyFragment;
import com.quavitia.plane2.ui.fragment.PlaneFlightListHeaderFragment;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.http.HttpHandler;

/**
 * Serves as the click listener for the time-sort, price-sort and filter buttons; onClick routes
 * each one by view id.
 */
public class PlaneFlightListActivity extends PlaneBaseActivity implements View.OnClickListener {
   
    /**
     * Pull-to-refresh is switched off in setupListView, so the refresh listener attached to this
     * view fires only if its mode is changed later.
     */
    @InjectView(id = R.id.mResultList)
    private PullToRefreshListView refreshListView;//得到布局文件中的List
    /** 对应refreshListView.getRefreshableView() */
    private ObeserverListView listView;//机票列表的视图
    @InjectView(id = R.id.mTileRoot)
    private KxTitleView titleView;  //标题视图
    private FlightListAdapter adapter;
    
    @InjectView(id = R.id.mSortTimeBtn)
    private RadioButton sortTimeButton;//时间按钮
    @InjectView(id = R.id.mSortPriceBtn)
    private RadioButton sortPriceButton;//价格按钮
    @InjectView(id = R.id.filter)
    private RadioButton filterButton;//筛选按钮

    private FavourNotifyView favourNotifyView;//优惠通知头部视图
    /**
     * Starts as the Intent's date, and requestFlights overwrites it with every requested date.
     * refreshFlights, item clicks and the return-flight button therefore use the last date asked
     * for.
     */
    private String date;

    @InjectView(id = R.id.filter_root)
    private PlaneFlightListFilterView filterView;//筛选菜单容器视图
    
    public PlaneCity2 departCity;//出发城市
    public PlaneCity2 arriveCity;//到达城市
    /**
     * Created at the end of onCreate. requestFlights posts message 1 to it, which is why the first
     * request is held back by the layout listener until after onCreate has returned.
     */
    private Handler handler;
    
    private PlaneFlightListEmptyFragment emptyFragment; //机票为空显示的页面视图

    @InjectView(id = R.id.footer_root)
    private PlaneFlightListFooterView footerView;//机票列表底部视图
    /**
     * An empty footer row as tall as footerView. The scroll listener adds it only while every row
     * fits on screen, and removes it otherwise.
     */
    private LinearLayout footerSpacer;
    
    @InjectView(id = R.id.header_root)
    private LinearLayout headerRoot;//机票列表头部视图
    private PlaneFlightListHeaderFragment headerFragment;//机票列表头部视图
    
    /**
     * True while the rows overflow the visible area. The swipe callbacks move the header and
     * footer only in that state, so a short list keeps them fixed.
     */
    private boolean footerRemoved;
    /**
     * The last flight-list request. It is cancelled before a newer one is sent, so a stale reply
     * cannot overwrite fresher results.
     */
    private HttpHandler<String> httpHandler;

    /** 识别机票列表的滑动方向 */
    private SwipeTracker gestureDetector;

    /**
     * The extra keys used here are the ones readIntentExtras reads back, so the two must change
     * together.
     */
    public static void start(Activity context, PlaneCity2 depart,
            PlaneCity2 arrive, String date) {
        Intent i = new Intent(context, PlaneFlightListActivity.class);
        i.putExtra("depart", depart);
        i.putExtra("arrive", arrive);
        i.putExtra("date", date);
        context.startActivity(i);
    }
    
    //页面id
    String pageId = "m.jipiao.result";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared on creation; each flight reply later stores its query id here.
        AppConstants.appName = "";
        // The layout is set before super.onCreate, because the injected fields are used by
        // setupTitleBar and setupListView right after super returns.
        setContentView(R.layout.activity_plane_flight_list2);
        
        super.onCreate(savedInstanceState);

        // Registration lets the onEventMainThread methods below receive request replies; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        
        headerFragment = new PlaneFlightListHeaderFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.header_root, headerFragment).commitAllowingStateLoss();
        
        emptyFragment = new PlaneFlightListEmptyFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.mEmptyContainer, emptyFragment).commitAllowingStateLoss();

        readIntentExtras();
        setupTitleBar();
        setupListView();

        //头部布局完成后再发起请求
        headerRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
            	//请求该航线的价格趋势
                requestQushiFlights();
                //请求机票列表
                requestFlights(departCity.getCode(), arriveCity.getCode(), date);
                // The listener removes itself after the first pass, so later layouts of the header
                // do not send both requests again. API 16 renamed the removal method, hence the
                // version check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                	headerRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                	headerRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // An empty or missing date leaves the header's date selector unset.
        if(!TextUtils.isEmpty(date)){
            headerFragment.setDateFromString(date);
        }
        
        // Message 1 switches the empty fragment to its loading state; any other value is ignored.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    emptyFragment.showLoading();
                    break;
                default:
                    break;
                }
            }
        };
        
    }

    /**
     * 初始化排序、筛选按钮及机票列表
     */
    private void setupListView() {
        // All three buttons share the activity's onClick, which dispatches by id.
        sortTimeButton.setOnClickListener(this);
        sortPriceButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        //设置下拉刷新功能
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ObeserverListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ObeserverListView> refreshView) {
                        refreshFlights();
                    }
                });

        //禁用下拉刷新
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        //获取机票列表视图
        listView = refreshListView.getRefreshableView();
        //设置筛选选择后的数据
        filterView.setCompleteListener(filterListener);
        //设置机票列表中元素的监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // ListView reports id -1 for header and footer rows (the spacer, the notice view
                // and footerSpacer), so taps on them are ignored.
                if (id != -1L) {
                    //跟踪该航班
                    AnalystManager.trackPage(pageId, "resultpage_flight");
                    OneWayRequest model;
                    // The item id, not position, indexes the flight adapter; position would also
                    // count the two header rows in front of the flights.
                    PlaneFlight2Wrap flight = new PlaneFlight2Wrap((PlaneFlight2) adapter.getItem((int) id));
                    flight.setArrive(arriveCity);
                    flight.setDepart(departCity);
                    flight.setDate(date);

                    model = PlaneSingleOtaListActivity
                            .buildTripModel(flight);
                    PlaneSingleOtaListActivity.start(PlaneFlightListActivity.this, model);
                }
            }
        });
        footerRemoved = false;
        
        // A blank first header row as tall as title_view_height pushes the first flight down by
        // that height.
        LinearLayout spacer = new LinearLayout(this);
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int)AppContextUtils.getAppResources().getDimension(R.dimen.title_view_height)));
       
        favourNotifyView = new FavourNotifyView(this);
        
        // The spacer and the notice view make getHeaderViewsCount() return 2, which the scroll
        // listener adds to the flight count.
        listView.addHeaderView(spacer);
        listView.addHeaderView(favourNotifyView);
        
        footerSpacer = new LinearLayout(this);
        footerSpacer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, footerView.getLayoutParams().height));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Compares the rows that need space with the rows on screen. Example: 3 flights +
                // 2 headers = 5, against 8 visible items, means everything fits, so the spacer is
                // added and footerRemoved becomes false. With 20 flights, 22 > 8, so the spacer is
                // removed and footerRemoved becomes true.
                int count = adapter != null && adapter.getDisplayList() != null ? adapter.getDisplayList().size() : 0;
                if(count + listView.getHeaderViewsCount() > visibleItemCount) {
                    if(listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerSpacer);
                    }
                    footerRemoved = true;
                } else {
                    if(listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerSpacer);
                    }
                    footerRemoved = false;
                }
            }
        });
        
        //开始监听机票列表的滑动
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                handleTouchGesture(event);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks after the gesture is recorded.
                return false;
            }
        });

        listView.setTouchUpOrDownListener(new ObeserverListView.TouchUpOrDownListener() {
            
            @Override
            public void onSwipeUp() {
               // The header and footer are hidden or shown only when the list overflows; otherwise
               // hiding them would reveal empty space with nothing to scroll.
               if(footerRemoved) {
                   headerFragment.showHeader();
                   footerView.show();
               }
                
            }
            
            @Override
            public void onSwipeDown() {
                if(footerRemoved) {
                    headerFragment.hideHeader();
                    footerView.hide();
                }
            }
        });

    }

    /**
     * 初始化标题栏
     */
    private void setupTitleBar() {
        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        // The title reads as departure city name, two spaces, a dash and arrival city name, taken
        // from the extras read just before.
        titleView.setTitle(departCity.getName() + "  -  " + arriveCity.getName());
        titleView.setTitleTextSize(21);
        titleView.setLeftButtonOnClickListener(backClickListener);
        // The second right button opens the return-date picker for the same route.
        titleView.setRightButton2Text("返程机票");
        titleView.setRightButton2OnClickListener(returnFlightClickListener);
    }

    /**
     * 记录机票列表的滑动方向
     * @param event
     */
    public void handleTouchGesture(MotionEvent event) {
    	
    	// Created lazily on the first touch and reused afterwards, so direction tracking keeps its
    	// state across events.
    	if(gestureDetector == null) {
    		gestureDetector = new SwipeTracker(this);
    	}
    	// Codes 0 to 3 are logged as up, down, left and right; any other code is ignored. Nothing
    	// is logged while the filter panel is open.
    	switch(gestureDetector.detectDirection(event)) {
    	case 0:
    	    if (!filterView.isShowing()) {
    		AnalystManager.trackPage(pageId, "resultpage_slide_up");
    	    }
    		break;
    	case 1:
    	    if (!filterView.isShowing()) {
    		AnalystManager.trackPage(pageId, "resultpage_slide_down");
    	    }
    		break;
    	case 2:
    	    if (!filterView.isShowing()) {
    		AnalystManager.trackPage(pageId, "resultpage_slide_left");
    	    }
    		break;
    	case 3:
    	    if (!filterView.isShowing()) {
    		AnalystManager.trackPage(pageId, "resultpage_slide_right");
    	    }
    		break;
    	}        
    }

    /**
     * 请求价格趋势接口
     */
    private void requestQushiFlights() {
        // The trend API takes city names rather than the three-letter codes used by the
        // flight-list request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("depart", departCity.getName());
        params.put("arrive", arriveCity.getName());
        // Sends the current Beijing-time instant in whole seconds, not the selected travel date.
        params.put("date", String.valueOf(StringUtils.getBeijingCalendar().getTimeInMillis() / 1000));
        HttpExecutor.getInstance().getRequest(this, "getFlightWithQushi", params,
                GetFlightWithQushiEvent.class, null, this);
    }

    
    public void refreshFlights() {
        // Repeats the last search with the stored date; used by the refresh listener and by the
        // tips timer.
        this.reloadFlights(date);
    }
    
    public void reloadFlights(String date){
        requestFlights(departCity.getCode(), arriveCity.getCode(), date);
    }

    /**
     * 请求机票列表
     * @param depart
     * @param arrive
     * @param date
     */
    public void requestFlights(String depart, String arrive, String date) {
    		// Shows the loading state first, so the empty view never shows old results while the
    		// new request is pending.
    		handler.sendEmptyMessage(1);
            this.date = date;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("depart", depart);
            params.put("arrive", arrive);
            params.put("date", date);
            // Only one flight-list request is in flight at a time; the previous one is cancelled
            // with interruption.
            if(httpHandler != null) {
            	httpHandler.cancel(true);
            }
            
        this.httpHandler = HttpExecutor
                .getInstance().getRequest(this, "getflightwiththreecode",
                params, GetFlightWithThreeCodeEvent.class, null,
                this);
       
    }

    @Override
    protected void onDestroy() {
        // Stops the tips thread so its loop ends and it leaves the bus before the activity goes
        // away.
        if (tipsThread != null) {
            tipsThread.requestStop();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 根据事件显示不同状态下的（重新加载，搜索状态）页面视图
     */
    public void onEventMainThread(EventInfo info) {
        // EventInfo is shared by many screens; only events aimed at this class change the empty
        // view.
        if (info.eventClass.equals(PlaneFlightListActivity.class)){
            emptyFragment.updateState(true,true);
        }
    }

    /**
     * 机票请求返回结果，更新列表并滚动到第一个
     * @param event 机票集合
     */
    public void onEventMainThread(GetFlightWithThreeCodeEvent event) {
        // Ends any refresh indicator whether the reply succeeded or not.
        refreshListView.onRefreshComplete();
        AppConstants.appName = event.getQueryid();
        // Restarts the ten-minute countdown on every reply, including failed or empty ones.
        startTipsTimer();
        // Only code 10000 with non-null data counts as success. Any other code, or null data,
        // shows the re-request view. A successful but empty list clears the current rows and
        // shows it too.
        if (event.getApiCode() == 10000 && event.getData() != null) {
            if (event.getData().size() > 0) {
                if (adapter == null) {
                    adapter = new FlightListAdapter(this, event.getData());
                    listView.setAdapter(adapter);
                } else {
                    adapter.setFlights(event.getData());
                }
                // Each new result set starts in ascending price order, and the price button label
                // is reset to match.
                adapter.sortByPriceAsc();
                sortPriceButton.setText("价格由低到高");
                sortPriceButton.setChecked(true);
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                //将最低价格派发给机票日期切换器EventBus事件处理
                SetMinPriceEvent setMinPriceEvent = new SetMinPriceEvent();
                // The date is read from the reply's own request parameters, so it matches the
                // search that produced these prices even if this.date changed since.
                setMinPriceEvent.date = event.getRequestParams().get(
                        "date");
                // After the ascending sort, row 0 holds the lowest fare; the size check above
                // guarantees that row exists.
                setMinPriceEvent.price = ((PlaneFlight2) adapter.getItem(0)).getPrice();
                // Posted sticky, so a date switcher that subscribes later still receives the
                // latest minimum price.
                EventBus.getDefault().postSticky(setMinPriceEvent);
                
                emptyFragment.showReRequest(false);

                // Sets remove duplicate airlines and departure times before they become filter
                // options. Example: five flights on two airlines give two airline items.
                Set<String> coSet = new HashSet<String>();
                Set<String> timeSet = new HashSet<String>();
                for (int i = 0; i < event.getData().size(); i++) {
                    coSet.add(event.getData().get(i).getCo());
                    timeSet.add(event.getData().get(i).getsTime());
                }
                filterView.setCoItems(coSet);
                filterView.selectTimeRanges(timeSet);
            } else {
                // An empty first reply leaves the adapter null, so there is nothing to clear.
                if (adapter != null) {
                    adapter.setFlights(event.getData());
                    adapter.notifyDataSetChanged();
                }
                emptyFragment.showReRequest(true);
            }
        } else {
            emptyFragment.showReRequest(true);
        }
        // A null list counts as zero, which hides the flight-count subtitle.
        if (event.getData() == null) {
            showFlightCount(0);
        } else {
            showFlightCount(event.getData().size());
        }
    }

    
    
    public void showFlightCount(int count) {
        // Example: 12 flights show the subtitle as "共找到12个航班"; a count of zero or less hides the
        // subtitle.
        if (count > 0) {
            titleView.setSubTitle("共找到" + count + "个航班");
            titleView.setSubTitleTextColor(getResources().getColor(R.color.plane_text_white_ap70));
            titleView.setSubTitleVisible(true);
        }else{
            titleView.setSubTitleVisible(false);
        }
    }

    /**
     * 获取启动参数（出发城市，到达城市，出发日期）
     */
    public void readIntentExtras() {
        // All three extras come from start(); a missing city leaves the field null, and later
        // calls such as getCode would then fail.
        departCity = (PlaneCity2) getIntent()
                .getSerializableExtra("depart");
        arriveCity = (PlaneCity2) getIntent()
                .getSerializableExtra("arrive");
        date = getIntent().getStringExtra("date");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs before readIntentExtras, so getIntent returns the new extras and both
        // requests use the new route and date.
        setIntent(intent);
        readIntentExtras();
        requestQushiFlights();
        requestFlights(departCity.getCode(), arriveCity.getCode(), date);
        headerFragment.setDateFromString(date);
        setupTitleBar();
        super.onNewIntent(intent);
    }

    public void sortTimeClick(View v) {
        AnalystManager.trackPage(pageId, "resultpage_sortbytime");
        if (adapter != null) {
            // A return value of 17 gets the early-to-late label; any other value gets the
            // late-to-early label.
            if (adapter.toggleTimeSort() == 17) {
                sortTimeButton.setText("时间由早到晚");
            } else {
                sortTimeButton.setText("时间由晚到早");
            }
            // The price label is reset to its plain text, because the time sort replaces any price
            // order.
            sortPriceButton.setText("价格");
        }
    }

    /**
     * 按照价格排序
     * @param v
     */
    public void sortPriceClick(View v) {
        AnalystManager.trackPage(pageId, "resultpage_sortbyprice");
        if (adapter != null) {
            if (adapter.togglePriceSort() == 1) {
                sortPriceButton.setText("价格由低到高");
            } else {
                sortPriceButton.setText("价格由高到低");
            }
            // The time label goes back to its plain text once price sorting takes over.
            sortTimeButton.setText("时间");
        }
    }
    
    /**
     * 点击筛选事件
     * @param v
     */
    public void filterClick(View v){
        // Opening the panel is logged to both analytics services.
        filterView.show();
        MobclickAgent.onEvent(this, "resultpage_select");
        AnalystManager.trackPage(pageId,"click_filter");
    }

    /**
     * 筛选后事件回调
     */
    private PlaneFlightListFilterView.CompleteListener filterListener = new PlaneFlightListFilterView.CompleteListener() {
        @Override
        public boolean confirm(PlaneFlightListFilterView flightListFilterView, ArrayList<String> timeRange, ArrayList<String> coIds) {
            // Before the first successful reply there is no adapter, so filtering reports no
            // result.
            if (adapter == null) {
                return false;
            }
            // Matches are checked against the full original list, so filters are never applied on
            // top of an earlier filtered view.
            boolean hasResult = flightListFilterView.hasMatches(adapter.getOriginalList(), timeRange, coIds);
            if(hasResult) {
            	flightListFilterView.applyFilter(adapter.getOriginalList(), adapter.getDisplayList(), timeRange, coIds);
                adapter.notifyDataSetChanged();
                listView.setSelection(0);
                // The subtitle shows the filtered count, not the total found.
                showFlightCount(adapter.getDisplayList().size());
                if(timeRange != null && timeRange.size() > 0){
                    AnalystManager.trackPage(pageId, "select_timebucket");
                }
                if(coIds != null && coIds.size() > 0){
                    AnalystManager.trackPage(pageId, "select_airline");
                }
                AnalystManager.trackPage(pageId, "confirm_filter");
            } else {
                // With no matches, the display list is rebuilt from the original list by the
                // filter view instead of being left empty, and a dialog asks for other criteria.
                flightListFilterView.reapplyFilter(adapter.getOriginalList(), adapter.getDisplayList());
                AlertDialog dialog = new AlertDialog.Builder(PlaneFlightListActivity.this).create();
                dialog.setMessage("筛选无结果，请更换其他筛选条件！");
                dialog.setButton("关闭", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                MobclickAgent.onEvent(PlaneFlightListActivity.this, "flight_list_filter_fail");
            }
            // resort runs in both branches, after the display list may have been rewritten, and
            // hasResult tells the filter view whether the filter took effect.
            adapter.resort();
            return hasResult;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open filter panel first; only a second press reaches the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && filterView.isShowing()) {
            filterView.hide();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 3 with null data returns early without calling super.
        if (resultCode == 3) {
            if (data == null)
                return;
            data.getIntArrayExtra("date");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回按钮点击事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The exit is logged before finish() closes the screen.
            AnalystManager.trackPage(pageId, "resultpage_return");
            PlaneFlightListActivity.this.finish();
        }
    };

    /**
     * 点击返程机票
     */
    private View.OnClickListener returnFlightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	AnalystManager.trackPage(pageId, "resultpage_returnflights");
            Intent intent = new Intent(PlaneFlightListActivity.this,PlaneBackSelectDateActivity.class);
            // Flag 3, the same departure and arrival cities and the last requested date are passed
            // to the return-date picker.
            intent.putExtra(
                    "PlaneSelectDateActivity.SelectedFlag",
                    3);
            intent.putExtra(
                    "PlaneSelectDateActivity.SelectedDepart",
                    departCity);
            intent.putExtra(
                    "PlaneSelectDateActivity.SelectedArrive",
                    arriveCity);
            intent.putExtra(
                    "PlaneSelectDateActivity.SelectedDate",
                    date);

            startActivity(intent);
        }
    };

    private void showFavourNotify() {
        // A new controller is built on every resume. Its listener and the immediate fetch below
        // both show the notice view when a notification exists, and hide it otherwise.
        FavourNotificationController notifyController = new FavourNotificationController(this, null);
        notifyController.setListener(new FavourNotificationController.FavourNotificationListener() {
        	@Override
			public void onNotificationReceived(FavourNotification notify) {
                if (notify != null) {
                    favourNotifyView.setVisibility(View.VISIBLE);
                    favourNotifyView.setContent(notify);
                } else {
                    favourNotifyView.setVisibility(View.GONE);
                }
			}
		});
        // A notification that is already available is shown at once, without waiting for the
        // listener.
        FavourNotification notify = notifyController.fetchNotification();
        if (notify != null) {
            favourNotifyView.setVisibility(View.VISIBLE);
            favourNotifyView.setContent(notify);
        } else {
            favourNotifyView.setVisibility(View.GONE);
        }
        
    }
    
    private TipsThread tipsThread;
    private void startTipsTimer(){        
        // Only one countdown runs at a time: the old thread is asked to stop before a new one
        // starts.
        if (tipsThread != null) {
            tipsThread.requestStop();
        }
        tipsThread = new TipsThread();
        tipsThread.start();
    }
    
    /** 等待一段时间后提示价格可能变动并重新搜索 */
    class TipsThread extends Thread{
        /**
         * Volatile, because the flag is set on the main thread and read by the timer thread's
         * loop.
         */
        private volatile boolean stopRequested = false;
        
        public void requestStop(){
            stopRequested = true;
            unregister();
        }
        
        @Override
        public void run() {
            register();
            // 1200 sleeps of 500 ms wait about 600 seconds (ten minutes), with the stop conditions
            // checked every half second.
            for(int i=0;i<1200;i++){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The countdown ends quietly once stop is requested or another activity is on top.
                if(stopRequested || !(AppContextUtils.getTopActivity() instanceof PlaneFlightListActivity)){
                    unregister();
                    return;
                }
            }
            // This thread object is itself registered on the bus, so its own onEventMainThread
            // receives the event, but only if it is registered at that moment.
            EventBus.getDefault().post(new PlaneFlightListTipsEvent());
        }
        
        public void unregister() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        public void register() {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        
        /**
         * Runs on the main thread. It warns that prices may have changed and repeats the search,
         * and that search's reply starts a new timer.
         */
        public void onEventMainThread(PlaneFlightListTipsEvent event) {
            ToastUtils.makeToast("机票价格变动频繁，我们需要为您重新搜索最新报价").show();
            refreshFlights();
        }
                
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // While paused, the thread leaves the bus, so a tips event posted then is not delivered.
        if (tipsThread != null) {
            tipsThread.unregister();
        }
        AnalystManager.trackPage(pageId, "resultpage_exit");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the countdown thread that onPause detached, so a timer that is still
        // running can deliver its tips event again.
        if (tipsThread != null) {
            tipsThread.register();
        }
        AnalystManager.trackPage(pageId, "resultpage_in");
        // The notice header is refreshed on every resume, not just once at creation.
        showFavourNotify();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        if(v.getId() == R.id.mSortTimeBtn) {
        	 sortTimeClick(v);
        } else if(v.getId() == R.id.mSortPriceBtn) {
        	 sortPriceClick(v);
        } else if(v.getId() == R.id.filter) {
        	filterClick(v);
        }
    }
}
