/*
 * Shows the flights found for one route and day, and lets the user sort and filter them, switch
 * day, open the return trip, load a flight's agency offers and open one offer's detail. Searches
 * start through startQuery and come back by name to onQueryStart, onQueryEnd and onQueryError,
 * which refresh the adapter, the filter panel, the fare strip of days and the dialogs from results
 * held in shared AppUtils state. The nested listeners share depart, arrive, date, queryId,
 * selectedGroup and otaGroup with these callbacks, so a flight must be clicked before one of its
 * offers. pendingRefresh marks a search started by the user or by staleness, so that its start
 * clears the filters and shows a blocking dialog.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.view.FlightListFilterView;
import com.quavitia.dalritec.plane.view.PriceDateView;
import com.quavitia.dalritec.plane.view.SclProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.FlightListAdapter;
import unnamed.FlightGroup;
import unnamed.FlightInfo;
import unnamed.DateLowestPrice;
import unnamed.CitiesDatabaseHelper;
import unnamed.FlightDetailParams;
import unnamed.OtaDetailResponse;
import unnamed.OtaListResponse;
import unnamed.AppUtils;
import unnamed.FilterCompleteCallback;
import unnamed.LoadingDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;

/**
 * Every nested listener is a static class holding this activity, and reads or writes its private
 * fields directly.
 */
public class FlightListActivity extends RootNextAnimActivity {
    /**
     * Set just before a retry, a day change, a re-search after a fare change, or a stale refresh;
     * onQueryStart uses it once for the next flight search and clears it.
     */
    private boolean pendingRefresh = false;

    /**
     * City names, not codes; date is three numbers joined by dashes, with the month counted from
     * one.
     */
    private String depart;
    private String arrive;
    private String date;

    /**
     * The route as first opened; isReversedRoute compares against it to tell whether choosing a
     * return day has swapped depart and arrive.
     */
    private String originalDepart;
    private String originalArrive;

    /**
     * Taken from the last clicked flight group, sent with the offer-detail query and written into
     * the offer that is opened.
     */
    private String queryId = "";

    private Button bottomButton;
    private Button retryButton;

    private FlightListAdapter adapter;
    private SclProgressBar progressBar;
    private TableLayout sortTable;
    private FlightListFilterView filterView;
    private PriceDateView priceDateView;
    private RelativeLayout rootLayout;
    private TextView headerView;
    private ListView listView;
    private LoadingDialog loadingDialog;
    /**
     * Each loading dialog is non-null only while its query runs; onQueryEnd, onQueryError or its
     * cancel listener sets it back to null.
     */
    private LoadingDialog otaLoadingDialog;
    private LoadingDialog otaDetailLoadingDialog;
    /**
     * Holds the last alert shown, so that a refresh or a return from the calendar can cancel it.
     */
    private AlertDialog alertDialog;

    /**
     * otaGroup is the flight whose offers were last fetched or toggled; an offer click copies it
     * into selectedGroup, which openDetailForOta then reads.
     */
    private FlightGroup selectedGroup;
    private FlightGroup otaGroup;

    private ImageDownloadReceiver imageReceiver;
    private ReSearchReceiver reSearchReceiver;
    private IntentFilter reSearchFilter;

    /**
     * These listeners are built in field initializers with this, before onCreate runs, and touch
     * views only when they are called.
     */
    private View.OnClickListener bottomButtonListener = new BottomButtonClickListener(this);
    private View.OnClickListener retryListener = new RetryClickListener(this);
    private View.OnClickListener priceSortListener = new PriceSortClickListener(this);
    private View.OnClickListener flightClickListener = new FlightClickListener(this);
    private View.OnClickListener otaClickListener = new OtaClickListener(this);
    private View.OnLongClickListener flightLongClickListener = new FlightLongClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
    private FilterCompleteCallback filterCompleteListener = new FilterCompleteListener(this);

    /**
     * Turns the two city names into codes through the cities database, then starts the flight
     * search under the name that onQueryStart and onQueryEnd match.
     */
    private void queryByCityNames(String departName, String arriveName, String date) {

        CitiesDatabaseHelper dbHelper = CitiesDatabaseHelper.getCitiesDatabaseHelper(this);
        // The database is opened only for the two lookups and closed before the query starts.
        dbHelper.open();

        String departCode = dbHelper.getCodeByName(departName);
        String arriveCode = dbHelper.getCodeByName(arriveName);

        dbHelper.close();

        // The three values are passed in the order of the placeholders in the template: depart,
        // arrive, date.
        startQuery("getflightwiththreecode", "depart=?&arrive=?&date=?", new String[]{
                departCode, arriveCode, date
        });

    }

    /**
     * Builds the detail parameters for one offer returned by the offer-detail query, then opens
     * the detail screen.
     */
    private void openDetailForOta(String depart, String arrive, String date, FlightInfo ota) {
        // 创建日期
        int[] dateElements = new int[3];
        String[] splitDate = date.split("-");
        // If the date does not split into three parts, or a part fails to parse, the elements not
        // yet set stay 0 and the calendar is set from those zeros.
        if (splitDate.length == 3) {
            try {
                dateElements[0] = Integer.parseInt(splitDate[0]);
                // Calendar months count from zero, so a middle part of "3" is stored as 2.
                dateElements[1] = Integer.parseInt(splitDate[1]) - 1;
                dateElements[2] = Integer.parseInt(splitDate[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Calendar calendar = AppUtils.getEast8CalendarTimeIs0();
        calendar.set(dateElements[0], dateElements[1], dateElements[2]);

        // The offer is copied into a new object, so setting queryId on it leaves the offer held by
        // the list untouched.
        FlightInfo otaCopy = new FlightInfo();
        otaCopy.copyFrom(ota);
        otaCopy.queryId = queryId;

        // The parameters start from an empty JSON object, "{}", and setInitFlightOta fills them.
        FlightDetailParams params = new FlightDetailParams(new JSONObject().toString());
        params.setInitFlightOta(this, depart, arrive, calendar.getTimeInMillis(), selectedGroup, otaCopy);

        // The flag compares strings: a lowest price of 560 gives "560", which must match the
        // group's price string exactly.
        String lowestPrice = String.valueOf(adapter.getLowestPrice());
        openFlightDetail(selectedGroup.getPriceString().equals(lowestPrice),
                selectedGroup.getQueryId(), params.getJSONString());
    }

    /**
     * Searches the current day again when the last refresh is over 20 minutes old, or at once when
     * forceRefresh is true.
     */
    private void refreshIfStale(boolean forceRefresh) {

        SharedPreferences sp = getSharedPreferences("FlightDataValid", Activity.MODE_PRIVATE);
        // The default of 0 means no refresh was recorded, so the first check always passes.
        long lastRefreshTime = sp.getLong("FlightDataValid", 0);

        if (forceRefresh) {
            // Zero makes the elapsed time as large as the current time, so the 20-minute test
            // passes.
            lastRefreshTime = 0;
        }

        long newCalendarTime = AppUtils.getEast8Calendar().getTimeInMillis();

        // 20 * 60 * 1000 is 1,200,000 ms; a refresh 25 minutes ago gives 1,500,000, which passes,
        // while one 10 minutes ago gives 600,000, which does not.
        if (newCalendarTime - lastRefreshTime > 20 * 60 * 1000) {
            // The new time is stored before the running-query check, so even when a search is
            // already running the next refresh waits another 20 minutes.
            sp.edit().putLong("FlightDataValid", newCalendarTime).commit();

            if (!queryIsRunning("getflightwiththreecode")) {
                // Closes the alert left from a previous result, such as the no-flight message,
                // before the new search.
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
                pendingRefresh = true;
                queryByCityNames(depart, arrive, date);
            }
        }
    }

    /**
     * Hands the detail screen the lowest-price flag, the query id and the parameters as a JSON
     * string.
     */
    private void openFlightDetail(boolean isLowestPrice, String queryId, String checkPriceResult) {
        Intent intent = new Intent(FlightListActivity.this, FlightDetailActivity.class);
        intent.putExtra("price_is_low", isLowestPrice);
        intent.putExtra("queryid_result", queryId);
        intent.putExtra("check_flight_price_result", checkPriceResult);
        startNextActivity(intent);
    }

    /**
     * Overlays a tip image on the whole screen until it is tapped; the tap stores false, so the
     * tip shows only until the first tap.
     */
    private void showLongPressTip() {
        final SharedPreferences sp = getSharedPreferences("ShowLongpressTip", MODE_PRIVATE);
        if (sp.getBoolean("ShowLongpressTip", true)) {
            // 显示长按Tip

            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            final ImageButton tip = new ImageButton(this);
            tip.setLayoutParams(tipParams);
            // The colour is ARGB, so an alpha of 0xaa (170 of 255) dims the list beneath the tip.
            tip.setBackgroundColor(0xaa000000);
            tip.setImageResource(R.drawable.flight_list_longpress_tip);
            // Added last to the root RelativeLayout, so it is drawn above the views already there.
            rootLayout.addView(tip);

            tip.setOnClickListener(new LongPressTipDismissListener(this, tip, sp));
        }
    }

    /**
     * Qushi网络调用
     */
    private void queryQushiPrice(String depart, String arrive) {
        // Sends the time of the calendar from getEast8CalendarTimeIs0 in seconds, so the
        // milliseconds are divided by 1000.
        Calendar calendar = AppUtils.getEast8CalendarTimeIs0();
        startQuery("getFlightWithQushi", "depart=?&arrive=?&date=?", new String[]{
                depart, arrive, String.valueOf(calendar.getTimeInMillis() / 1000)
        });
    }

    /**
     * True only when both ends are swapped against the route as first opened; depart and arrive
     * must be non-null here.
     */
    private boolean isReversedRoute() {
        return depart.equals(originalArrive) && arrive.equals(originalDepart);
    }

    @Override
    protected String getPageName() {
        return "B";
    }

    /**
     * 当查询开始时候调用
     * 根据不同的查询开始进行页面的一些初始化
     */
    @Override
    protected void onQueryStart(final String queryName) {
        // A fare-strip search started while paused leaves the shared fare state untouched.
        if ("getFlightWithQushi".equals(queryName)) {
            if (!paused) {
                AppUtils.updateCalendarQushiPriceResult(queryHelper);
            }
        } else if ("getflightwiththreecode".equals(queryName)) {
            // Every flight search shows the progress bar, but only one flagged by pendingRefresh
            // clears filters, shows the dialog and rebuilds the list.
            showLoading();
            if (pendingRefresh) {
                pendingRefresh = false;

                showLoadingDialog();

                // Filters are cleared before the list is rebuilt, so the new list and the filter
                // panel start unfiltered.
                adapter.cleanFilters();
                AppUtils.updateLastFlightListResult(queryHelper, queryName);
                adapter.updateItems();
                filterView.updateFilterTimeItems(adapter.getHasDepartTimes());
                filterView.updateFilterCoItems(AppUtils.lastFlightListResult.getCoList());
                updateSortButtons();
                updateFilterButton();
            }
        } else if ("getOTA".equals(queryName)) {
            // A new dialog is made for each offer query; cancelling it cancels that query through
            // OtaLoadingCancelListener.
            otaLoadingDialog = new LoadingDialog(this, "正在加载更多机票代理商信息", new OtaLoadingCancelListener(this));
            otaLoadingDialog.show();
        } else if ("getOTADetail".equals(queryName)) {
            otaDetailLoadingDialog = new LoadingDialog(this, "正在加载代理商详细信息", new OtaDetailLoadingCancelListener(this));
            otaDetailLoadingDialog.show();
        }
    }

    /**
     * 当查询结束时候调用
     * 根据不同的查询结束进行不同的处理
     */
    @Override
    protected void onQueryEnd(final String queryName, final String result) {
        // The strip is refreshed only when not paused, and only once LayoutInitRunnable has
        // created it, since priceDateView is null before then.
        if ("getFlightWithQushi".equals(queryName)) {
            if (!paused) {
                AppUtils.updateCalendarQushiPriceResult(queryHelper);
                if (priceDateView != null) {
                    priceDateView.updateQushiPrice(isReversedRoute());
                    priceDateView.updateSelector(date);
                }
            }
        } else if ("getflightwiththreecode".equals(queryName)) {
            // A result of "{}" is treated as no data: the list is left as it was and the retry
            // button shows.
            if (!"{}".equals(result)) {
                AppUtils.updateLastFlightListResult(queryHelper, queryName);
                adapter.updateItems();

                filterView.updateFilterTimeItems(adapter.getHasDepartTimes());
                filterView.updateFilterCoItems(AppUtils.lastFlightListResult.getCoList());
                updateSortButtons();
                updateFilterButton();

                // The blocking dialog closes as soon as at least one flight is listed.
                if (adapter.getCount() > 0 && loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }

                if (adapter.getCount() > 0) {
                    // Qushi更新价格
                    int[] dateElements = new int[3];
                    // The month is not lowered here: the selector holds the numbers as written in
                    // date, the same form PriceSortClickListener uses to build date from a strip
                    // day.
                    String[] splitDate = date.split("-");
                    if (splitDate.length == 3) {
                        try {
                            dateElements[0] = Integer.parseInt(splitDate[0]);
                            dateElements[1] = Integer.parseInt(splitDate[1]);
                            dateElements[2] = Integer.parseInt(splitDate[2]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    DateLowestPrice selector = new DateLowestPrice();
                    selector.year = dateElements[0];
                    selector.month = dateElements[1];
                    selector.day = dateElements[2];

                    // AppUtils.backPriceMode selects which shared list is updated, so the forward
                    // and reversed directions keep separate per-date lowest prices.
                    boolean backPriceMode = AppUtils.backPriceMode;
                    ArrayList<DateLowestPrice> qushiList = backPriceMode ? AppUtils.reverseQushiPrices : AppUtils.qushiPrices;
                    // indexOf finds the day through DateLowestPrice.equals and returns -1 when
                    // that day has no entry yet.
                    int selected = qushiList.indexOf(selector);
                    String lowest = String.valueOf(adapter.getLowestPrice());

                    // A day not in the list is added with the lowest price just found.
                    if (selected == -1) {
                        selector.price = lowest;
                        qushiList.add(selector);
                        if (priceDateView != null) {
                            priceDateView.updateQushiPrice(backPriceMode);
                            priceDateView.updateSelector(date);
                        }
                    }

                    // selected is not changed after the add above, so at most one of these two
                    // branches runs for a result.
                    if (selected >= 0 && selected < qushiList.size()) {
                        qushiList.get(selected).price = lowest;

                        if (priceDateView != null) {
                            priceDateView.updateQushiPrice(backPriceMode);
                            priceDateView.updateSelector(date);
                        }
                    }
                } else {
                    // The reply had data but no flight is listed: the retry button and a no-flight
                    // alert show.
                    hideLoading();
                    retryButton.setVisibility(View.VISIBLE);

                    if (adapter.getCount() <= 0) {
                        alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
                        alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
                        alertDialog.setButton("确定", new NoFlightDialogListener(this));
                        alertDialog.show();
                    }

                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                        loadingDialog = null;
                    }
                }
            } else {
                // 显示重试按钮
                retryButton.setVisibility(View.VISIBLE);
            }

            // Another flight search may still be running, such as one started again before this
            // one ended; then the progress bar stays.
            if (queryIsRunning("getflightwiththreecode")) {
                showLoading();
            } else {
                hideLoading();

                // This alert needs both an empty list and a "{}" result, so the zero-flight case
                // above, whose result was not "{}", does not show a second one.
                if (adapter.getCount() <= 0 && "{}".equals(result)) {
                    alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
                    alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
                    alertDialog.setButton("确定", new NoFlightDialogCloseListener(this));
                    alertDialog.show();

                    // Reports the failed route and day as an analytics event when analytics are
                    // enabled.
                    if (AppUtils.analyticsEnabled) {
                        HashMap<String, String> mapMonitor = new HashMap<String, String>();
                        mapMonitor.put("depart", depart);
                        mapMonitor.put("arrive", arrive);
                        mapMonitor.put("date", date);
                        MobclickAgent.onEvent(FlightListActivity.this, "flight_view_fail", mapMonitor);
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        } else if ("getOTA".equals(queryName)) {
            OtaListResponse res = new OtaListResponse(result);
            ArrayList<FlightInfo> otas = res.getOtaList();

            // Only code "10000" with at least one offer counts as success; an empty offer list
            // shows the error alert.
            if ("10000".equals(res.getApiCode()) && otas.size() > 0) {
                // With no otaGroup the fetched offers are dropped and nothing expands.
                if (otaGroup != null) {
                    otaGroup.setOtas(otas);

                    // The offers are stored on the group, so a later click on the same flight
                    // toggles them without another query.
                    adapter.expandFlightOtas(otaGroup, true);
                }
            } else {
                alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
                alertDialog.setMessage("无法加载机票代理商信息，请选择其它航班或重试");
                alertDialog.setButton("确定", new OtaListErrorDialogListener(this));
                alertDialog.show();
            }

            if (otaLoadingDialog != null) {
                otaLoadingDialog.cancel();
                otaLoadingDialog = null;
            }
        } else if ("getOTADetail".equals(queryName)) {
            OtaDetailResponse res = new OtaDetailResponse(result);
            // On code "10000" the detail opens only if a flight group is selected; otherwise
            // nothing happens.
            if ("10000".equals(res.getApiCode())) {
                // 成功，展示data
                if (selectedGroup != null) {
                    openDetailForOta(depart, arrive, date, res.getOta());
                }
            } else if ("10001".equals(res.getApiCode())) {
                alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
                alertDialog.setMessage("机票价格变动频繁，我们需要为您重新搜索最新报价");
                alertDialog.setButton("确定", new PriceChangedDialogListener(this));
                alertDialog.show();
            } else {
                alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
                alertDialog.setMessage("无法加载机票代理商信息，请选择其它代理商或重试");
                alertDialog.setButton("确定", new OtaDetailOtherFailListener(this));
                alertDialog.show();
            }

            if (otaDetailLoadingDialog != null) {
                otaDetailLoadingDialog.cancel();
                otaDetailLoadingDialog = null;
            }
        }
    }

    /**
     * 当查询失败的时候调用
     * 根据不同的查询类型处理不同的问题
     */
    @Override
    protected void onQueryError(String queryName) {
        // A failed flight search hides the progress bar, shows the no-flight alert only if the
        // list is empty, and always closes the blocking dialog.
        if ("getflightwiththreecode".equals(queryName)) {
            hideLoading();
            if (adapter.getCount() <= 0) {
                alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
                alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
                alertDialog.setButton("确定", new NoFlightOnErrorListener(this));
                alertDialog.show();
            }

            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }

            if (AppUtils.analyticsEnabled) {
                HashMap<String, String> mapMonitor = new HashMap<String, String>();
                mapMonitor.put("depart", depart);
                mapMonitor.put("arrive", arrive);
                mapMonitor.put("date", date);
                MobclickAgent.onEvent(FlightListActivity.this, "flight_view_fail", mapMonitor);
            }
        } else if ("getOTA".equals(queryName)) {
            alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
            alertDialog.setMessage("无法加载机票代理商信息，请选择其它航班或重试");
            alertDialog.setButton("确定", new OtaListErrorListener(this));
            alertDialog.show();

            if (otaLoadingDialog != null) {
                otaLoadingDialog.cancel();
                otaLoadingDialog = null;
            }
        } else if ("getOTADetail".equals(queryName)) {
            alertDialog = new AlertDialog.Builder(FlightListActivity.this).create();
            alertDialog.setMessage("无法加载机票代理商信息，请选择其它代理商或重试");
            alertDialog.setButton("确定", new OtaDetailFailDialogListener(this));
            alertDialog.show();

            if (otaDetailLoadingDialog != null) {
                otaDetailLoadingDialog.cancel();
                otaDetailLoadingDialog = null;
            }
        }
    }

    /**
     * 处理Activity返回过来的值情况，根据不同的Request进行处理
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sort result needs an OK result code and data; a missing sort_type sorts by type 0.
        if (requestCode == 20869 && resultCode == Activity.RESULT_OK && data != null) {
            adapter.sort(data.getIntExtra("sort_type", 0));
        } else if (requestCode == 10268) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    int[] selectedDate = data.getIntArrayExtra("date_selected_result");
                    if (selectedDate != null && selectedDate.length == 3) {
                        // The calendar month counts from zero, so a month element of 0 is written
                        // as "1"; numbers are not zero-padded.
                        date = "" + selectedDate[0] + "-" + (selectedDate[1] + 1) + "-" + selectedDate[2];
                    }

                    // Choosing a return day swaps the route, so the list now shows the trip back;
                    // no search is started here.
                    String oldDepart = depart;
                    depart = arrive;
                    arrive = oldDepart;

                    ((TextView) findViewById(R.id.flight_list_depart)).setText(depart);
                    ((TextView) findViewById(R.id.flight_list_arrive)).setText(arrive);
                }
            }

            // This rebuild runs for every result code of the calendar, including a cancel, from
            // the shared flight result.
            adapter.updateItems();

            // priceDateView is used without a null check here, so this path needs the fare strip
            // to have been built.
            priceDateView.updateQushiPrice(isReversedRoute());
            priceDateView.updateSelector(date);

            filterView.updateFilterTimeItems(adapter.getHasDepartTimes());
            filterView.updateFilterCoItems(AppUtils.lastFlightListResult.getCoList());
            updateSortButtons();
            updateFilterButton();

            if (queryIsRunning("getflightwiththreecode")) {
                showLoading();
            } else {
                hideLoading();

                if (alertDialog != null) {
                    alertDialog.cancel();
                }

                alertDialog = null;

                // With no flights the retry button shows and the return-trip button hides, and the
                // other way round.
                retryButton.setVisibility(adapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
                bottomButton.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers are registered before any view exists and are unregistered in onDestroy.
        imageReceiver =new ImageDownloadReceiver(this);
        IntentFilter filter = new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
        registerReceiver(imageReceiver, filter);

        reSearchReceiver =new ReSearchReceiver(this);
        reSearchFilter = new IntentFilter();
        reSearchFilter.addAction("UserCenterOrderDetailActivity.BroadcastReSearch");
        registerReceiver(reSearchReceiver, reSearchFilter);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        rootLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_common_list, null);
        setContentView(rootLayout);

        ((Button) findViewById(R.id.flight_list_back)).setOnClickListener(new BackClickListener(this));

        // The route and day come from the Intent extras, unless saved query parameters replace
        // them below.
        depart = getIntent().getStringExtra("depart");
        arrive = getIntent().getStringExtra("arrive");
        date = getIntent().getStringExtra("date");

        ((TextView) findViewById(R.id.flight_list_depart)).setText(depart);
        ((TextView) findViewById(R.id.flight_list_arrive)).setText(arrive);

        originalDepart = depart;
        originalArrive = arrive;

        progressBar = (SclProgressBar) findViewById(R.id.flight_list_progress);

        bottomButton = (Button) findViewById(R.id.flight_list_bottom_button);
        bottomButton.setOnClickListener(bottomButtonListener);

        retryButton = (Button) findViewById(R.id.flight_list_retry);
        retryButton.setVisibility(View.INVISIBLE);
        retryButton.setOnClickListener(retryListener);

        final FrameLayout flightListLayout = (FrameLayout) findViewById(R.id.flight_list_layout);

        // The thread only posts back to the UI thread, so the fare strip is built after onCreate
        // returns and priceDateView is null until then.
        new Thread(new LayoutInitRunnable(this, flightListLayout)).start();

        headerView = new TextView(this);
        // The list header is a blank view 42 dp high, the same height given to the fare strip.
        headerView.setHeight(AppUtils.dp2px(this, 42.0F));

        listView = (ListView) findViewById(R.id.common_list_list);
        listView.addHeaderView(headerView);

        adapter = new FlightListAdapter(this);
        adapter.setFlightClickListener(flightClickListener);
        adapter.setFlightLongClickListener(flightLongClickListener);
        adapter.setOtaClickListener(otaClickListener);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        sortTable = (TableLayout) findViewById(R.id.flight_list_bottom_container);
        sortTable.setVisibility(View.GONE);

        filterView = (FlightListFilterView) findViewById(R.id.flight_list_filter);
        filterView.setVisibility(View.INVISIBLE);
        filterView.setCompleteListener(filterCompleteListener);
        filterView.updateFilterTimeItems(adapter.getHasDepartTimes());

        // There is no shared flight result yet on a first search, so the airline filter items are
        // filled only when one exists.
        if (AppUtils.lastFlightListResult != null) {
            filterView.updateFilterCoItems(AppUtils.lastFlightListResult.getCoList());
        }

        updateSortButtons();
        updateFilterButton();

        // The tip goes on top of the views added so far.
        showLongPressTip();

        // A flight search may already be running when this screen opens, so the progress bar
        // follows its state.
        if (queryIsRunning("getflightwiththreecode")) {
            showLoading();
        } else {
            hideLoading();
        }

        SharedPreferences settings = getSharedPreferences("SaveFlightListQueryParams", Context.MODE_PRIVATE);
        String localDepart = settings.getString("depart", "");
        String localArrive = settings.getString("arrive", "");
        String localDate = settings.getString("date", "");

        // Saved query parameters, written in onSaveInstanceState, take precedence over the Intent
        // extras when the activity is restored and all three are non-empty, and trigger both a
        // qushi and a flight search.
        if (savedInstanceState != null && !AppUtils.isEmpty(localDepart) && !AppUtils.isEmpty(localArrive) && !AppUtils.isEmpty(localDate)) {
            depart = localDepart;
            arrive = localArrive;
            date = localDate;

            // After a restore both searches start; the day's search is not flagged by
            // pendingRefresh, so it shows no blocking dialog.
            queryQushiPrice(depart, arrive);

            queryByCityNames(depart, arrive, date);
        } else {
            // Otherwise the fare strip is searched only when no forward fares are held; the flight
            // list itself is shown from the shared result.
            if (AppUtils.qushiPrices == null || AppUtils.qushiPrices.size() <= 0) {
                queryQushiPrice(depart, arrive);
            }
        }

        if (AppUtils.analyticsEnabled) {
            MobclickAgent.onEvent(this, "flight_list_view");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(imageReceiver);
        unregisterReceiver(reSearchReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Back first closes an open filter panel and is consumed; only with the panel closed does
        // it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterView.isShowing()) {
            filterView.hide();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The filter panel is closed whenever the screen is left.
        filterView.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen refreshes the day if the last refresh is over 20 minutes old.
        refreshIfStale(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written on every save and read back in onCreate when the activity is restored.
        SharedPreferences preferences = getSharedPreferences("SaveFlightListQueryParams", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("depart", depart);
        editor.putString("arrive", arrive);
        editor.putString("date", date);

        editor.commit();
    }

    /**
     * 点击哪个排序按钮然后根据按钮ID进行排序
     */
    public void sortButtonClick(View view) {
        // Sort types 0 and 1 belong to price and 2 and 3 to departure time; from a time sort, the
        // price button starts at type 0, and from a price sort it calls changePriceSort.
        int sortType = adapter.getSortType();
        int viewId = view.getId();
        switch (viewId) {
            case R.id.flight_list_price_button:
                if (sortType != 0 && sortType != 1) {
                    adapter.sort(0);
                } else {
                    adapter.changePriceSort();
                }

                updateSortButtons();

                if (AppUtils.analyticsEnabled) {
                    MobclickAgent.onEvent(this, "flight_list_sort_price");
                }
                break;
            case R.id.flight_list_time_button:
                // The time button calls changeDepartTimeSort under a time sort; otherwise it
                // starts at type 2.
                if (sortType == 2 || sortType == 3) {
                    adapter.changeDepartTimeSort();
                } else {
                    adapter.sort(2);
                }

                updateSortButtons();

                if (AppUtils.analyticsEnabled) {
                    MobclickAgent.onEvent(this, "flight_list_filter_time");
                }
                break;
            case R.id.flight_list_filter_button:
                // The panel is first marked with the filters last applied, so reopening it shows
                // the current choice.
                filterView.updateSelectedItems(adapter.getLastFilterTimes(), adapter.getLastFilterCos());
                filterView.show();

                if (AppUtils.analyticsEnabled) {
                    MobclickAgent.onEvent(this, "flight_list_filter");
                }
                break;
        }
    }

    /**
     * 更新排序的值
     */
    private void updateSortButtons() {
        // Sets both sort icons for sort types 0 to 3; any other value leaves the icons as they
        // were.
        int sortType = adapter.getSortType();
        View priceButton = findViewById(R.id.flight_list_price_icon);
        View timeButton = findViewById(R.id.flight_list_time_icon);

        switch (sortType) {
            case 0:
                priceButton.setBackgroundResource(R.drawable.bottom_sort_price_ascending);
                timeButton.setBackgroundResource(R.drawable.bottom_sort_time_ascending);
                break;
            case 1:
                priceButton.setBackgroundResource(R.drawable.bottom_sort_price_descending);
                timeButton.setBackgroundResource(R.drawable.bottom_sort_time_ascending);
                break;
            case 2:
                priceButton.setBackgroundResource(R.drawable.bottom_sort_time_ascending);
                timeButton.setBackgroundResource(R.drawable.bottom_sort_price_ascending);
                break;
            case 3:
                priceButton.setBackgroundResource(R.drawable.bottom_sort_time_ascending);
                timeButton.setBackgroundResource(R.drawable.bottom_sort_price_descending);
                break;
        }
    }

    /**
     * 根据是否筛选过选择不同的图标
     */
    private void updateFilterButton() {
        // The filter icon shows the selected image while a filter is applied.
        boolean usedFilter = adapter.isUsedFilter();
        View button = findViewById(R.id.flight_list_filter_icon);
        button.setBackgroundResource(usedFilter
                ? R.drawable.bottom_filter_selected : R.drawable.bottom_filter_unselected);
    }

    /**
     *  显示loadingView并隐藏底部的按钮
     */
    private void showLoading() {
        // While loading, the sort bar and the bottom area are GONE, and both buttons are
        // invisible.
        progressBar.start();
        progressBar.setVisibility(View.VISIBLE);

        bottomButton.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);

        sortTable.setVisibility(View.GONE);
        findViewById(R.id.flight_list_bottom).setVisibility(View.GONE);
    }

    /**
     * Restores the bottom area from the adapter's current count.
     */
    private void hideLoading() {
        progressBar.stop();
        progressBar.setVisibility(View.INVISIBLE);

        findViewById(R.id.flight_list_bottom).setVisibility(View.VISIBLE);
        // The sort bar shows only with more than one row: a single flight leaves it invisible.
        sortTable.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        bottomButton.setVisibility(adapter.getCount() <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 显示正在加载的页面
     */
    private void showLoadingDialog() {
        // Only one blocking dialog exists at a time; a second call while one is showing does
        // nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在加载航班信息",new LoadingCancelListener(this));
            loadingDialog.show();
        }
    }

    private static class BackClickListener implements View.OnClickListener {
        private final FlightListActivity activity;

        BackClickListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Scrolling the list closes an open filter panel. */
    private static class ListScrollListener implements AbsListView.OnScrollListener {
        private final FlightListActivity activity;

        ListScrollListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a scroll started by touch closes the filter panel; a fling that keeps going
            // does not close it.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL && activity.filterView.isShowing()) {
                activity.filterView.hide();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** Cancelling a wait dialog cancels its query. */
    private static class QueryCancelListener implements DialogInterface.OnCancelListener {
        protected final FlightListActivity activity;
        private final String action;

        QueryCancelListener(FlightListActivity activity, String action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.cancelQuery(action);
        }
    }

    private static class LoadingCancelListener extends QueryCancelListener {
        LoadingCancelListener(FlightListActivity activity) {
            super(activity, "getflightwiththreecode");
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The field is cleared before the query is cancelled, so the later end or error
            // callback finds null and does not cancel the dialog again.
            activity.loadingDialog = null;
            super.onCancel(dialog);
        }
    }

    private static class OtaLoadingCancelListener extends QueryCancelListener {
        OtaLoadingCancelListener(FlightListActivity activity) {
            super(activity, "getOTA");
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.otaLoadingDialog = null;
            super.onCancel(dialog);
        }
    }

    private static class OtaDetailLoadingCancelListener extends QueryCancelListener {
        OtaDetailLoadingCancelListener(FlightListActivity activity) {
            super(activity, "getOTADetail");
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.otaDetailLoadingDialog = null;
            super.onCancel(dialog);
        }
    }

    /** Closes an alert of the list. */
    private static class DismissListener implements DialogInterface.OnClickListener {
        /**
         * The activity argument is not kept; these alerts are only dismissed.
         */
        DismissListener(FlightListActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class NoFlightOnErrorListener extends DismissListener {
        NoFlightOnErrorListener(FlightListActivity activity) {
            super(activity);
        }
    }

    private static class OtaListErrorListener extends DismissListener {
        OtaListErrorListener(FlightListActivity activity) {
            super(activity);
        }
    }

    private static class OtaDetailFailDialogListener extends DismissListener {
        OtaDetailFailDialogListener(FlightListActivity activity) {
            super(activity);
        }
    }

    private static class NoFlightDialogListener extends DismissListener {
        NoFlightDialogListener(FlightListActivity activity) {
            super(activity);
        }
    }

    private static class NoFlightDialogCloseListener extends DismissListener {
        NoFlightDialogCloseListener(FlightListActivity activity) {
            super(activity);
        }
    }

    private static class OtaListErrorDialogListener extends DismissListener {
        OtaListErrorDialogListener(FlightListActivity activity) {
            super(activity);
        }
    }

    private static class OtaDetailOtherFailListener extends DismissListener {
        OtaDetailOtherFailListener(FlightListActivity activity) {
            super(activity);
        }
    }

    /** The fares changed: the day is searched again. */
    private static class PriceChangedDialogListener implements DialogInterface.OnClickListener {
        private final FlightListActivity activity;

        PriceChangedDialogListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The flag makes the new search clear filters and show the blocking dialog as it
            // starts.
            dialog.dismiss();
            activity.pendingRefresh = true;
            activity.queryByCityNames(activity.depart, activity.arrive, activity.date);
        }
    }

    /** Builds the strip of days with their lowest fares over the list (off the start of the screen). */
    private static class LayoutInitRunnable implements Runnable {
        private final FlightListActivity activity;
        private final FrameLayout layout;

        LayoutInitRunnable(FlightListActivity activity, FrameLayout layout) {
            this.activity = activity;
            this.layout = layout;
        }

        @Override
        public void run() {
            // The view is built on the UI thread; the strip is then set to the current route
            // direction and day.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PriceDateView view = new PriceDateView(activity);
                    view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            AppUtils.dp2px(activity, 42)));
                    view.setItemClickListener(activity.priceSortListener);
                    layout.addView(view);
                    activity.priceDateView = view;
                    view.updateQushiPrice(activity.isReversedRoute());
                    view.updateSelector(activity.date);
                }
            });
        }
    }

    /** The return trip: a day from the calendar (request 10268), on the route the other way. */
    private static class BottomButtonClickListener implements View.OnClickListener {
        private final FlightListActivity activity;

        BottomButtonClickListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The codes are looked up the other way round: the calendar gets the current arrival
            // as departure, for the return trip.
            CitiesDatabaseHelper db = CitiesDatabaseHelper.getCitiesDatabaseHelper(activity);
            db.open();
            String departCode = db.getCodeByName(activity.arrive);
            String arriveCode = db.getCodeByName(activity.depart);
            db.close();
            String[] ymd = activity.date.split("-");
            Intent intent = new Intent(activity, SclCalendarActivity.class);
            intent.putExtra("result_tag", "back_date");
            intent.putExtra("show_price", true);
            // is_back_price is true while the route is in its first direction, and false once it
            // has been swapped.
            intent.putExtra("is_back_price", !activity.isReversedRoute());
            intent.putExtra("from_back_flight", true);
            intent.putExtra("depart", departCode);
            intent.putExtra("arrive", arriveCode);
            if (ymd.length == 3) {
                // The month is lowered by one for the calendar, and onActivityResult adds it back
                // when writing date.
                intent.putExtra("date", new int[] {AppUtils.stringToInteger(ymd[0]),
                        AppUtils.stringToInteger(ymd[1]) - 1, AppUtils.stringToInteger(ymd[2])});
            }
            // The answer returns to onActivityResult with request code 10268.
            activity.startInputActivityForResult(intent, 10268);
        }
    }

    /** Searches the day again. */
    private static class RetryClickListener implements View.OnClickListener {
        private final FlightListActivity activity;

        RetryClickListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The flag makes the search clear filters and show the blocking dialog as it starts.
            activity.pendingRefresh = true;
            activity.queryByCityNames(activity.depart, activity.arrive, activity.date);
        }
    }

    /** A day of the fare strip: its flights are searched. */
    private static class PriceSortClickListener implements View.OnClickListener {
        private final FlightListActivity activity;

        PriceSortClickListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only strip items whose tag is a DateLowestPrice switch day; other clicks do nothing.
            if (!(v.getTag() instanceof DateLowestPrice)) {
                return;
            }
            DateLowestPrice day = (DateLowestPrice) v.getTag();
            // The month is written as stored in the strip, without adding one, in the same form
            // onQueryEnd stores it.
            activity.date = day.year + "-" + day.month + "-" + day.day;
            activity.priceDateView.updateSelector(activity.date);
            activity.pendingRefresh = true;
            activity.queryByCityNames(activity.depart, activity.arrive, activity.date);
        }
    }

    /** A flight: opens or closes its agencies' offers, fetching them the first time. */
    private static class FlightClickListener implements View.OnClickListener {
        private final FlightListActivity activity;

        FlightClickListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A row without a FlightGroup tag is ignored.
            FlightGroup group = (FlightGroup) v.getTag();
            if (group == null) {
                return;
            }
            activity.selectedGroup = group;
            activity.otaGroup = group;
            // Each flight click replaces the shared queryId, which a later offer click sends on.
            activity.queryId = group.getQueryId();
            // Offers already loaded are toggled open or closed without another query.
            if (group.getOtas() != null) {
                activity.adapter.expandFlightOtas(group, !activity.adapter.isExpanded(group));
                return;
            }
            CitiesDatabaseHelper db = CitiesDatabaseHelper.getCitiesDatabaseHelper(activity);
            db.open();
            String departCode = db.getCodeByName(activity.depart);
            String arriveCode = db.getCodeByName(activity.arrive);
            db.close();
            // The offer list returns to onQueryEnd, which adds it to otaGroup.
            activity.startQuery("getOTA", "depart=?&arrive=?&date=?&fn=?&queryid=?",
                    new String[] {departCode, arriveCode, activity.date, group.getFn(), group.getQueryId()});
        }
    }

    /** An agency's offer: its full terms are fetched, then its detail opens. */
    private static class OtaClickListener implements View.OnClickListener {
        private final FlightListActivity activity;

        OtaClickListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof FlightInfo)) {
                return;
            }
            FlightInfo ota = (FlightInfo) v.getTag();
            // The offer belongs to the last clicked flight, so that flight becomes the one whose
            // detail opens.
            activity.selectedGroup = activity.otaGroup;
            // The detail reply returns to onQueryEnd, which opens the detail screen on success.
            activity.startQuery("getOTADetail", "sign=?&queryid=?", new String[] {ota.getSign(), activity.queryId});
        }
    }

    /** A long press shows the flight's facts. */
    private static class FlightLongClickListener implements View.OnLongClickListener {
        private final FlightListActivity activity;

        FlightLongClickListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
            FlightGroup group = (FlightGroup) v.getTag();
            if (group == null) {
                return false;
            }
            // The shared flight number is added only for shared flights, and the stop note only
            // when the flight stops on the way.
            String text = group.getCoShortName(activity) + " " + group.getFn()
                    + (group.isShared() ? "（共享 " + group.getShareFn() + "）" : "")
                    + "\n" + group.getSTime() + " " + group.getSAirportName(activity) + group.getSStation()
                    + "\n" + group.getATime() + " " + group.getAAirportName(activity) + group.getAStation()
                    + "\n机型: " + group.getPlaneType() + (group.isStopTime() ? "（经停）" : "")
                    + "\n最低价: ￥" + group.getPriceString() + " " + group.getDis();
            // A null button listener still closes the alert when the button is pressed.
            new AlertDialog.Builder(activity).setTitle("航班信息").setMessage(text).setPositiveButton("确定", null).show();
            // Returning true consumes the long press, so a normal click does not follow it.
            return true;
        }
    }

    /** An airline logo arrived: the rows are drawn again. */
    private static class ImageDownloadReceiver extends BroadcastReceiver {
        private final FlightListActivity activity;

        ImageDownloadReceiver(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws every visible row so newly downloaded logos appear.
            activity.adapter.notifyDataSetChanged();
        }
    }

    /** Searching again from an order goes back to the search form: the list closes. */
    private static class ReSearchReceiver extends BroadcastReceiver {
        private final FlightListActivity activity;

        ReSearchReceiver(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the list whenever a search is started again from an order's detail.
            activity.finish();
        }
    }

    /** The filter was confirmed: the list shows the chosen periods and airlines. */
    private static class FilterCompleteListener implements FilterCompleteCallback {
        private final FlightListActivity activity;

        FilterCompleteListener(FlightListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFilterComplete(ArrayList<FlightListFilterView.FilterItem> times,
                ArrayList<FlightListFilterView.FilterItem> cos) {
            // The time filters are passed on as their display texts.
            ArrayList<String> timeTexts = new ArrayList<String>();
            for (FlightListFilterView.FilterItem item : times) {
                timeTexts.add(item.text);
            }
            ArrayList<String> codes = new ArrayList<String>();
            for (FlightListFilterView.FilterItem item : cos) {
                // Each chosen airline name is matched against every flight in the shared result to
                // find its code; two flights of one airline add that code once.
                for (FlightGroup group : AppUtils.lastFlightListResult.getFlightList()) {
                    if (item.text.equals(group.getCoShortName(activity)) && !codes.contains(group.getCo())) {
                        codes.add(group.getCo());
                    }
                }
            }
            // The adapter receives period texts and airline codes, not filter items.
            activity.adapter.filter(timeTexts, codes);
            activity.updateSortButtons();
            activity.updateFilterButton();
            // hideLoading resets the sort bar and buttons from the filtered count, so the sort bar
            // hides when one flight or none is left.
            activity.hideLoading();
        }
    }

    /** The long-press tip is shown once: a tap removes it for good. */
    private static class LongPressTipDismissListener implements View.OnClickListener {
        private final FlightListActivity activity;
        private final View tip;
        private final SharedPreferences sp;

        LongPressTipDismissListener(FlightListActivity activity, View tip, SharedPreferences sp) {
            this.activity = activity;
            this.tip = tip;
            this.sp = sp;
        }

        @Override
        public void onClick(View v) {
            activity.rootLayout.removeView(tip);
            // Storing false means showLongPressTip adds no tip on later visits.
            sp.edit().putBoolean("ShowLongpressTip", false).commit();
        }
    }
}
