/*
 * Shows a bottom tab bar over a frame that holds one of five pages at a time: flight search,
 * flight status, airport info, hotel search and the user center. Each page is built on its first
 * selection and reused after that. A PlaneMainModel holds the chosen cities, dates, flight number
 * and airports. onModelChanged copies those values into every page built so far, and the swap
 * listeners copy a page's cities back into the model. The activity is also the model's callback
 * receiver: it shows and hides a loading view around three named query actions, opens status
 * detail or list screens for results, and shows alerts for empty or failed searches.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quavitia.apps.view.AirportInfoView;
import com.quavitia.apps.view.FlightStatusView;
import com.quavitia.apps.view.HotelView;
import com.quavitia.apps.view.PlaneMainSearchView;
import com.quavitia.apps.view.TrackedPage;
import com.quavitia.apps.view.UserCenterView;
import com.quavitia.core.KxActModel;
import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneLoginModel;
import com.quavitia.model.plane.PlaneMainModel;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane.view.PlaneTabBarView;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives page events (status search, flight search, hotel search, tab selection) and model
 * callbacks (refresh, query, shake) through one object; the casts in onCreate choose which model
 * setter gets which interface.
 */
public class PlaneMainActivity2 extends BaseActivity implements FlightStatusView.FlightStatusListener,
        PlaneMainSearchView.SearchListener, HotelView.HotelSearchListener, PlaneMainModel.RefreshCallback,
        PlaneMainModel.QueryCallback, PlaneMainModel.ShakeCallback, PlaneTabBarView.OnItemSelectedListener {
    /**
     * Looked up in onCreate before super.onCreate; onItemSelected is delivered to this activity
     * once the listener is set.
     */
    private PlaneTabBarView tabBar;
    /**
     * The only container for the pages; onItemSelected empties it before adding the chosen page,
     * so it holds at most one page at a time.
     */
    private FrameLayout contentLayout;
    // 首页订单搜索(航班搜索)
    private PlaneMainSearchView flightView;
    // 航线状态
    private FlightStatusView flightFnView;
    // 机场信息
    private AirportInfoView airportView;
    // 酒店预订
    private HotelView hotelView;
    // 登录
    private UserCenterView logoutView;

    /**
     * Back presses still allowed before exit: 1 means the next back only shows a toast, 0 means
     * the next back finishes. onResume and every touch set it back to 1.
     */
    private int backPressCount = 1;

    @Override
    public void onModelChanged(KxActModel model) {
        // The base class runs first, then each page that exists is refreshed; pages never opened
        // stay null and are skipped.
        super.onModelChanged(model);
        // Relies on createModel having returned a PlaneMainModel; any other model type fails this
        // cast.
        PlaneMainModel actModel = (PlaneMainModel) model;
        // 飞机航班信息填充
        if (flightView != null) {
            flightView.setCities(actModel.getDepartCity(), actModel.getArriveCity());
            flightView.setCheckDate(actModel.getDepartDate());
        }

        // 飞机状态信息填充
        if (flightFnView != null) {
            flightFnView.setDepart(actModel.getStatusDepartCity());
            flightFnView.setArrive(actModel.getStatusArriveCity());
            flightFnView.setFn(actModel.getFlightNumber());
            // The status page's date is filled from the model's arrive date, the same value
            // onDateSelected sets.
            flightFnView.setDate(actModel.getArriveDate());
        }

        // 机场状态
        if (airportView != null) {
            airportView.setAirport(actModel.getSelectedAirport());
            airportView.setFindAirport(actModel.getQueriedAirport());
        }

        // 用户信息
        if (logoutView != null) {
            // The saved user is read again on every model change, so a login or logout is seen the
            // next time the model reports a change.
            logoutView.bindLoginState(PlaneLoginModel.loadSavedUser(application));
        }
    }

    @Override
    protected KxActModel createModel() {
        // The model gets the application object from the base class, the same one later cast to
        // MainApplication for the banner package tag.
        return new PlaneMainModel(application);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Analytics are set up before the layout is inflated and before the base class's onCreate.
        ModuleRegistry.initAnalytics(getApplicationContext());
        // The layout and the tab bar are looked up before super.onCreate; only the tab selection
        // and the model setup come after it.
        setContentView(R.layout.activity_plane_main);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        tabBar = (PlaneTabBarView) findViewById(R.id.tabbar);
        tabBar.setSelectedItemChangedListener(this);
        super.onCreate(savedInstanceState);
        // Optional modules are set up after the base class's onCreate and before the first tab is
        // selected.
        ModuleRegistry.initOptionalModules(getApplicationContext());
        // Tab 0 is the search page, the only page the banner load below depends on.
        tabBar.selectTab(0);

        // The three callbacks are set on the model before the model's startup work below is
        // started.
        PlaneMainModel model = (PlaneMainModel) getModel();
        model.setShakeListener((PlaneMainModel.ShakeCallback) this);
        model.setDownloadListener((PlaneMainModel.RefreshCallback) this);
        model.setQueryCallback((PlaneMainModel.QueryCallback) this);
        model.startThirdPartyModule();
        model.syncDataInBackground();
        model.queryActivities();

        // flightView stays null unless a tab 0 selection has already built it; banners are loaded
        // only into that page.
        if (flightView != null) {
            flightView.loadBottomBanners(model, ((MainApplication) application).getPackageTag());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity restarts the two-press exit, so the first back after a resume
        // shows the toast again.
        backPressCount = 1;
        if (currentView != null) {
            // The page in the frame gets the activity's resume; pages not shown are not told.
            currentView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentView != null) {
            // Only the page in the frame gets the pause, matching onResume.
            currentView.onPause();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch resets the exit count, so the two back presses have to come with no touch
        // between them.
        backPressCount = 1;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (true), whether or not the activity finishes; only other
        // keys reach the base class.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Trace from a fresh state: the first back takes the count from 1 to 0 and shows the
            // toast; the second sees 0, returns true and the activity finishes.
            if (handleBackPress()) {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 再按一次,退出机票首页
     * @return false中断,true退出
     */
    private boolean handleBackPress() {
        boolean doBack = false;
        // While presses remain, one is used and the toast is shown; at 0 the caller is told to
        // exit. The count never goes below 0.
        if (backPressCount > 0) {
            backPressCount--;
            Toast.makeText(this, "再次点击返回退出应用", Toast.LENGTH_SHORT).show();
        } else {
            doBack = true;
        }
        return doBack;
    }

    @Override
    public void onQueryStart(String error) {
        // The parameter named error is handled as a JSON string whose "action" field names the
        // query being started.
        super.onQueryStart(error);
        try {
            // Text that is not valid JSON is printed and skipped, so no loading view is shown for
            // that query.
            JSONObject json = new JSONObject(error);
            String action = json.optString("action");
            // optString gives an empty string when "action" is missing, which matches none of the
            // three names, so the loading view appears only for these three actions.
            if ("PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction".equals(action)
                    || "PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction".equals(action)
                    || "PlaneMainActModel.HttpPlaneLogout_QueryAction".equals(action)) {
                showLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onQueryComplete(QueryResponse response) {
        super.onQueryComplete(response);
        // The action comes from the response's parser; the same three names as in onQueryStart
        // hide the loading view, so show and hide stay paired.
        String action = response.getParser().getAction();
        if ("PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction".equals(action)
                || "PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction".equals(action)
                || "PlaneMainActModel.HttpPlaneLogout_QueryAction".equals(action)) {
            hideLoading();
        }
    }

    @Override
    public void onDownloadSuccess(DownloadInfo downInfo) {
        // After the base class, the search page reloads its bottom banners so it can use the
        // downloaded data.
        super.onDownloadSuccess(downInfo);
        if (flightView != null) {
            PlaneMainModel model = (PlaneMainModel) getModel();
            if (application != null) {
                // The banners are keyed by the application's package tag, which requires the
                // application object to be a MainApplication.
                flightView.loadBottomBanners(model, ((MainApplication) application).getPackageTag());
            }
        }
    }

    /**
     * A failed download reloads the banners the same way as a success, so the page draws from
     * whatever the model holds; the base class is not called here.
     */
    public void onDownloadFailure(String downloadId) {
        if (flightView != null) {
            PlaneMainModel model = (PlaneMainModel) getModel();
            if (application != null) {
                flightView.loadBottomBanners(model, ((MainApplication) application).getPackageTag());
            }
        }
    }

    /**
     * Set as the search page's swap listener; it reads the cities from the page and stores them in
     * the model, so the model holds what the page shows.
     */
    private View.OnClickListener departSwapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaneMainModel model = (PlaneMainModel) getModel();
            model.setDepartCity(flightView.getDepart());
            model.setArriveCity(flightView.getArrive());
        }
    };

    /**
     * Same as departSwapListener for the status page, writing the status cities, which are kept
     * apart from the search cities in the model.
     */
    private View.OnClickListener fnSwapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlaneMainModel model = (PlaneMainModel) getModel();
            model.setStatusDepartCity(flightFnView.getDepart());
            model.setStatusArriveCity(flightFnView.getArrive());
        }
    };

    /**
     * Set on the user center page; logout goes through the model.
     */
    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((PlaneMainModel) getModel()).logout();
        }
    };

    /**
     * The page now in the frame, to which onResume and onPause are forwarded; null until the first
     * tab selection.
     */
    private TrackedPage currentView;

    @Override
    public void onItemSelected(int itemIndex) {
        // The frame is emptied first. An index outside 0 to 4 leaves it empty while currentView
        // still refers to the page shown before.
        contentLayout.removeAllViews();
        switch (itemIndex) {
            case 0: // 首页
                {
                    PlaneMainModel model = (PlaneMainModel) getModel();
                    // Pages are created on first selection and kept, so their state survives
                    // switching tabs; title colors and listeners are set again on every selection.
                    if (flightView == null) {
                        flightView = new PlaneMainSearchView(this);
                    }
                    flightView.setTitleBackgroundColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    flightView.setTitlesetBottomLineColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    flightView.setTitleColor(android.graphics.Color.WHITE);
                    flightView.setTitle("云翼机票");
                    flightView.setOnSwapClickListener(departSwapListener);
                    flightView.setPlaneMainSearchViewListener(this);
                    // Only the cities are filled here; the date is filled by onModelChanged.
                    flightView.setCities(model.getDepartCity(), model.getArriveCity());
                    contentLayout.addView(flightView);
                    // The previous page is paused before the new one is resumed; selecting the
                    // same tab again pauses and then resumes that same page.
                    if (currentView != null) {
                        currentView.onPause();
                    }
                    currentView = flightView;
                    currentView.onResume();
                }
                break;
            case 1: // 航线状态
                {
                    PlaneMainModel model = (PlaneMainModel) getModel();
                    if (flightFnView == null) {
                        flightFnView = new FlightStatusView(this);
                    }
                    flightFnView.setTitleBackgroundColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    flightFnView.setTitlesetBottomLineColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    flightFnView.setTitleColor(android.graphics.Color.WHITE);

                    flightFnView.setOnSwapClickListener(fnSwapListener);
                    flightFnView.setOnFlightFnCompleteListener(this);
                    // The depart city, arrive city and flight number are filled here; the date
                    // comes from onModelChanged.
                    flightFnView.setDepart(model.getStatusDepartCity());
                    flightFnView.setArrive(model.getStatusArriveCity());
                    flightFnView.setFn(model.getFlightNumber());

                    contentLayout.addView(flightFnView);
                    if (currentView != null) {
                        currentView.onPause();
                    }
                    currentView = flightFnView;
                    currentView.onResume();
                }
                break;
            case 2: // 机场信息
                {
                    PlaneMainModel model = (PlaneMainModel) getModel();
                    if (airportView == null) {
                        airportView = new AirportInfoView(this);
                    }
                    airportView.setTitleBackgroundColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    airportView.setTitlesetBottomLineColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    airportView.setTitleColor(android.graphics.Color.WHITE);
                    // Both the selected and the queried airport come from the model, as in
                    // onModelChanged.
                    airportView.setAirport(model.getSelectedAirport());
                    airportView.setFindAirport(model.getQueriedAirport());
                    contentLayout.addView(airportView);
                    if (currentView != null) {
                        currentView.onPause();
                    }
                    currentView = airportView;
                    currentView.onResume();
                }
                break;
            case 3: // 酒店
                {
                    PlaneMainModel model = (PlaneMainModel) getModel();
                    if (hotelView == null) {
                        hotelView = new HotelView(this);
                    }

                    hotelView.setTitleBackgroundColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    hotelView.setTitlesetBottomLineColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    hotelView.setTitleColor(android.graphics.Color.WHITE);
                    hotelView.setTitle("酒店预订");
                    hotelView.setHotelMainSearchViewListener(this);
                    contentLayout.addView(hotelView);
                    if (currentView != null) {
                        currentView.onPause();
                    }
                    currentView = hotelView;
                    currentView.onResume();
                }
                break;
            case 4: // 我的
                {
                    PlaneMainModel model = (PlaneMainModel) getModel();
                    if (logoutView == null) {
                        logoutView = new UserCenterView(this);
                    }

                    logoutView.setTitleBackgroundColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    logoutView.setTitlesetBottomLineColor(PlaneMainActivity2.this.getResources().getColor(R.color.plane_title_bg));
                    logoutView.setTitleColor(android.graphics.Color.WHITE);

                    logoutView.setLogoutClickListener(logoutClickListener);
                    // The login state is read from the saved user each time the tab is opened, not
                    // kept from an earlier opening.
                    logoutView.bindLoginState(PlaneLoginModel.loadSavedUser(application));
                    contentLayout.addView(logoutView);
                    // The payment account query is sent on every selection of this tab, after the
                    // page has been added.
                    model.queryAlipayAccount();
                    if (currentView != null) {
                        currentView.onPause();
                    }
                    currentView = logoutView;
                    currentView.onResume();
                }
                break;
            default:
                break;
        }
    }

    private void resetState() {
    }

    /**
     * 定位成功回调
     */
    public void onLocated() {
        // The loading view is hidden only if it is showing; the analytics event is sent in both
        // cases.
        if (isLoading()) {
            hideLoading();
            resetState();
        }
        com.umeng.analytics.MobclickAgent.onEvent(this, "HOME-LOCATED-SUCCESS");

    }

    @Override
    protected View createLoadingView() {
        // Used in place of the base class's default loading view; its close button ends every
        // query this activity shows loading for.
        PlaneLoadView loadView = new PlaneLoadView(this, "正在加载中");
        loadView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaneMainModel model = (PlaneMainModel) getModel();
                // 取消进行中的查询
                model.cancelFlightStatusByDate();
                model.cancelFlightStatusByFlightNo();
                model.cancelLogout();
                // 取消首页搜索
                if (flightView != null) {
                    flightView.refresh();
                }
                if (flightView != null) {
                    // The cancel event is recorded only when the search page is the page in the
                    // frame and visible, not when a status or logout query was cancelled.
                    if (flightView.getParent() == contentLayout && flightView.getVisibility() == View.VISIBLE) {
                        AnalystManager.trackPage("jipiao.bookflight", "cancle_search");
                        com.umeng.analytics.MobclickAgent.onEvent(PlaneMainActivity2.this, "home_cancel_search_count");
                    }
                }
                hideLoading();
            }
        });
        return loadView;
    }

    @Override
    public boolean isDefaultLoadingEnabled() {
        // Turns off the base class's default loading, leaving createLoadingView's view.
        return false;
    }

    /*-------------------------------------------
     * 各种搜索点击事件
     ------------------------------------------*/

    /**
     * 日期选择回调
     * @param date 日期
     */
    public void onDateSelected(String date) {
        // The date comes as "y-M-d", the form getFlightDateText gives back.
        String[] parts = date.split("-");
        ((PlaneMainModel) getModel()).setArriveDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /**
     * Takes no arguments from the page; the query uses the status cities and date already stored
     * in the model.
     */
    @Override
    public void searchByRoute() {
        ((PlaneMainModel) getModel()).queryFlightStatusByDate();
        com.umeng.analytics.MobclickAgent.onEvent(this, "qijiangdi-serach-button");
    }

    /**
     * The number is stored before the query, so both the query and any later list title use it.
     */
    @Override
    public void searchByFlightNo(String fn) {
        ((PlaneMainModel) getModel()).setFlightNumber(fn);
        ((PlaneMainModel) getModel()).queryFlightStatusByFlightNo();
        com.umeng.analytics.MobclickAgent.onEvent(this, "hangbanhao-search-button");
    }

    /**
     * 根据起降地搜索
     */
    @Override
    public void onFlightStatusByDate(ArrayList<FlightStatus> results) {
        // A null or empty list gives the no-flights alert; one result opens the detail screen;
        // more results open the list screen.
        if (results != null && results.size() > 0) {

            if (results.size() == 1) {
                // Example: one result with flightNo "X1" opens the detail screen titled "X1航班状态",
                // with the item itself under "hangbanstatus".
                Intent intent = new Intent(PlaneMainActivity2.this, PlaneFlightStatusDetailActivity.class);
                intent.putExtra("title", results.get(0).flightNo + "航班状态");
                intent.putExtra("hangbanstatus", results.get(0));
                startActivity(intent);
            } else {
                PlaneMainModel model = (PlaneMainModel) getModel();
                Intent intent = new Intent(PlaneMainActivity2.this, PlaneFlightStatusListActivity.class);
                // Example: status cities "A" and "B" give the title "A-B航班状态"; the date text is
                // sent with it.
                intent.putExtra("title", model.getStatusDepartCity() + "-" + model.getStatusArriveCity() + "航班状态");
                intent.putExtra("date", model.getFlightDateText());
                // This extra requires FlightStatus to be Parcelable, which also makes the
                // single-item extra above a Parcelable extra.
                intent.putParcelableArrayListExtra("status_list", results);
                startActivity(intent);
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(PlaneMainActivity2.this).create();
            alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
            // The button only closes the alert; nothing else changes.
            alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }

    }

    /**
     * 根据航班号搜索
     */
    @Override
    public void onFlightStatusByFlightNo(ArrayList<FlightStatus> results) {
        // Same three cases as onFlightStatusByDate; only the list title differs.
        if (results != null && results.size() > 0) {
            if (results.size() == 1) {
                Intent intent = new Intent(PlaneMainActivity2.this, PlaneFlightStatusDetailActivity.class);
                intent.putExtra("title", results.get(0).flightNo + "航班状态");
                intent.putExtra("hangbanstatus", results.get(0));
                startActivity(intent);
            } else {
                PlaneMainModel model = (PlaneMainModel) getModel();
                Intent intent = new Intent(PlaneMainActivity2.this, PlaneFlightStatusListActivity.class);
                // The list title is built from the model's flight number, the one searchByFlightNo
                // stored.
                intent.putExtra("title", model.getFlightNumber() + "航班状态");
                intent.putExtra("date", model.getFlightDateText());
                intent.putParcelableArrayListExtra("status_list", results);
                startActivity(intent);
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(PlaneMainActivity2.this).create();
            alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
            alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onLogoutResult(String error, String msg) {
    }

    @Override
    public void onSearchResult(String error, ArrayList<PlaneFlightInfo> results) {
        // The loading view is hidden before the result code is checked.
        hideLoading();
        // Any code other than the string "10000", null included, gives the no-flights alert; the
        // results list is not read here.
        if (!"10000".equals(error)) {
            // Posted to the UI handler, so the alert is built on the UI thread after this callback
            // returns.
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = new AlertDialog.Builder(PlaneMainActivity2.this).create();
                    alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
                    alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }

    public void onRequestStart() {
        // Together with onRequestFinish it drives the same loading view that createLoadingView
        // builds.
        showLoading();
    }

    public void onRequestFinish() {
        hideLoading();
    }

    @Override
    public void onSearchFailed() {
        // The loading view is hidden at once; the network alert is posted to the UI handler like
        // the one in onSearchResult.
        hideLoading();
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(PlaneMainActivity2.this).create();
                alertDialog.setMessage("当前网络不太稳定,请检查一下网络。");
                alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public void onQueryResult(String query, QueryResponse response) {
        PlaneMainModel model = (PlaneMainModel) getModel();
        // The activity entry is loaded only when the code is "10000", the user center page exists
        // and the model has at least one activity. If the result comes before the page is built,
        // nothing is loaded here.
        if ("10000".equals(query) && logoutView != null && model.getActivities() != null && model.getActivities().size() > 0) {
            logoutView.loadActivityEntry();
        }
    }

    @Override
    public void onFlightStatusByDateError() {
        // Shown at once on the calling thread, not posted to the UI handler like the search
        // alerts.
        AlertDialog alertDialog = new AlertDialog.Builder(PlaneMainActivity2.this).create();
        alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    @Override
    public void onFlightStatusByFlightNoError() {
        // Same alert as onFlightStatusByDateError, also shown without the UI handler.
        AlertDialog alertDialog = new AlertDialog.Builder(PlaneMainActivity2.this).create();
        alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /** The status page asks for its list again: the pages show the model's current values. */
    @Override
    public void refreshList() {
        // All built pages are refreshed, not only the status page.
        onModelChanged(getModel());
    }

    /** The located city changed the model's cities: the pages show them. */
    @Override
    public void onCityChanged() {
        // Same path as refreshList: every built page is refreshed from the model.
        onModelChanged(getModel());
    }

    /** A shake is not handled here, so the model reports the next one as well. */
    @Override
    public boolean onShake() {
        return false;
    }
}
