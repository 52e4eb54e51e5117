/*
 * Runs the app's home screen: a tab bar over five content views (search, status, hotel, help and
 * user center), with click listeners and broadcast receivers that reach back into this activity.
 * Requests go out through the inherited startQuery with an endpoint name, and onQueryStart,
 * onQueryEnd and onQueryError dispatch on that same name. All of them share one progressDialog
 * field. The show methods create a dialog only while the field is null, and the result and error
 * handlers cancel it and null it again. onCreate wires the views, registers six receivers and
 * fires the first queries, and onDestroy unregisters those same six.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.FlightDiscount;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.view.TabBarView;
import com.quavitia.dalritec.plane.view.TabContentCenterView;
import com.quavitia.dalritec.plane.view.TabContentHelpView;
import com.quavitia.dalritec.plane.view.TabContentHotelView;
import com.quavitia.dalritec.plane.view.TabContentSearchView;
import com.quavitia.dalritec.plane.view.TabContentStatusView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import unnamed.AccountDao;
import unnamed.AirlinesDatabaseHelper;
import unnamed.AirplaneInfoResponse;
import unnamed.AirportCodesParser;
import unnamed.AirportDatabase;
import unnamed.AirportHelpDatabase;
import unnamed.AirportHelpLoadingCancelListener;
import unnamed.AirportResponse;
import unnamed.AirlineCodesParser;
import unnamed.Airport;
import unnamed.AlipayAccountParser;
import unnamed.AppUtils;
import unnamed.CardInfo;
import unnamed.CitiesDatabaseHelper;
import unnamed.CityCodesParser;
import unnamed.DepartArriveSearchClickListener;
import unnamed.DiscountLoadingCancelListener;
import unnamed.FlightListResponse;
import unnamed.FlightSearchLoadingCancelListener;
import unnamed.FlightStatusCacheFilter;
import unnamed.FlightStatusLoadingCancelListener;
import unnamed.FlightStatusResponse;
import unnamed.FnSearchClickListener;
import unnamed.LoadingDialog;
import unnamed.LogoutClickListener;
import unnamed.LogoutFailedAlertListener;
import unnamed.LogoutFailedListener;
import unnamed.LogoutResponse;
import unnamed.NameCheckResponse;
import unnamed.NoDiscountAlertListener;
import unnamed.NoDiscountResultListener;
import unnamed.NoFlightResultAlertListener;
import unnamed.NoFlightResultListener;
import unnamed.NoFlightStatusAlertListener;
import unnamed.NoFlightStatusResultListener;
import unnamed.OnItemChangedListener;
import unnamed.PostSearchTask;
import unnamed.QueryAirportHelpInfoListener;
import unnamed.QueryAirportWithCityListener;
import unnamed.SearchDateClickListener;
import unnamed.SearchDepartClickListener;
import unnamed.SearchArriveClickListener;
import unnamed.SearchHistory;
import unnamed.SearchHistoryClickListener;
import unnamed.SearchHistoryDatabase;
import unnamed.SearchSearchClickListener;
import unnamed.SearchSwapClickListener;
import unnamed.StartupTask;
import unnamed.StatusArriveClickListener;
import unnamed.StatusDateClickListener;
import unnamed.StatusDepartClickListener;
import unnamed.TabSelectedListener;
import unnamed.TaoArriveClickListener;
import unnamed.TaoDepartClickListener;
import unnamed.TaoSearchClickListener;
import unnamed.TaoSwapClickListener;
import unnamed.TimeZoneConfirmListener;
import unnamed.FlightDiscountResponse;
import android.content.BroadcastReceiver;
import android.content.Context;

public class MainActivity extends RootActivity {

    /**
     * Each content view is looked up from R.layout.activity_main in onCreate, so these references
     * stay null until that point.
     */
    private TabBarView tabBar;
    private TabContentSearchView searchView;
    private TabContentStatusView statusView;
    private TabContentHotelView hotelView;
    private TabContentHelpView helpView;
    private TabContentCenterView centerView;
    
    /**
     * The single loading dialog shared by every request type. A non-null value means a request
     * that shows a dialog is still in flight, and several handlers only act while it is set.
     */
    private LoadingDialog progressDialog;
    /**
     * Stays at -1 until TabSelectedListener stores a tab through setCurrentTab. While it is -1,
     * onKeyDown treats a back press as coming from a tab other than tab 0.
     */
    private int currentTab = -1; // first page tab default tag is -1
    /**
     * The number of warning toasts left before back closes the screen. It is reset to 1 on every
     * touch and every resume, so two back presses in a row, with no touch between them, are needed
     * to finish.
     */
    private int backPressCount = 1;
    
    private ResearchReceiver researchReceiver;
    private IntentFilter researchFilter;
    private HotelInstallReceiver hotelInstallReceiver;
    private IntentFilter hotelInstallFilter;
    private ImageReceiver imageReceiver;
    private IntentFilter imageFilter;
    /**
     * Set from outside through setCardInfo. It is read only when a "namescheck" result arrives, to
     * build a passenger from the card's name and number.
     */
    private CardInfo cardInfo;
    
    /**
     * These three receivers and their filters are built when the instance is created. Their
     * actions are added, and the receivers registered, in onCreate.
     */
    private ReRegisterReceiver reRegisterReceiver =new ReRegisterReceiver(this);
    private IntentFilter reRegisterFilter = new IntentFilter();
    private MessageReceiver messageReceiver =new MessageReceiver(this);
    private IntentFilter messageFilter = new IntentFilter();
    private ForceUpdateReceiver forceUpdateReceiver =new ForceUpdateReceiver(this);
    /**
     * This filter gets its single action from the constructor, so onCreate only has to register
     * it.
     */
    private IntentFilter forceUpdateFilter = new IntentFilter("com.quavitia.app.services.apkpackage.ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST");
    
    /**
     * Every listener is created with this activity and reaches its private state through the
     * static accessors below.
     */
    private OnItemChangedListener tabSelectedListener = new TabSelectedListener(this);
    private View.OnClickListener searchDepartClick = new SearchDepartClickListener(this);
    private View.OnClickListener searchArriveClick = new SearchArriveClickListener(this);
    private View.OnClickListener taoDepartClick = new TaoDepartClickListener(this);
    private View.OnClickListener taoArriveClick = new TaoArriveClickListener(this);
    private View.OnClickListener searchDateClick = new SearchDateClickListener(this);
    private View.OnClickListener searchHistoryClick = new SearchHistoryClickListener(this);
    private View.OnClickListener searchSwapClick = new SearchSwapClickListener(this);
    private View.OnClickListener taoSwapClick = new TaoSwapClickListener(this);
    private View.OnClickListener statusDepartClick = new StatusDepartClickListener(this);
    private View.OnClickListener statusArriveClick = new StatusArriveClickListener(this);
    private View.OnClickListener statusDateClick = new StatusDateClickListener(this);
    private View.OnClickListener searchSearchClick = new SearchSearchClickListener(this);
    private View.OnClickListener taoSearchClick = new TaoSearchClickListener(this);
    private View.OnClickListener fnSearchClick = new FnSearchClickListener(this);
    private View.OnClickListener departArriveSearchClick = new DepartArriveSearchClickListener(this);
    private View.OnClickListener logoutClick = new LogoutClickListener(this);
    
    // Accessors used by the listener, receiver and task classes.
    public static int setCurrentTab(MainActivity activity, int currentTab) {
        activity.currentTab = currentTab;
        return currentTab;
    }
    
    public static TabContentCenterView getCenterView(MainActivity activity) {
        return activity.centerView;
    }
    
    /**
     * The setters return the value they assigned, so a caller can store a value and use it in one
     * expression.
     */
    public static CardInfo setCardInfo(MainActivity activity, CardInfo cardInfo) {
        activity.cardInfo = cardInfo;
        return cardInfo;
    }
    
    /**
     * A listener that clears the dialog through this setter also re-enables the show methods,
     * which create a dialog only while the field is null.
     */
    public static LoadingDialog setProgressDialog(MainActivity activity, LoadingDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return progressDialog;
    }
    
    public static void showFlightStatusLoading(MainActivity activity, String url) {
        activity.showFlightStatusLoading(url);
    }
    
    public static void saveSearchHistory(MainActivity activity, String depart, String arrive, String date) {
        activity.saveSearchHistory(depart, arrive, date);
    }
    
    public static TabBarView getTabBar(MainActivity activity) {
        return activity.tabBar;
    }
    
    public static boolean updateFollowedFlightTip(MainActivity activity) {
        return activity.updateFollowedFlightTip();
    }
    
    public static void updateUserCenterTip(MainActivity activity) {
        activity.updateUserCenterTip();
    }
    
    public static TabContentSearchView getSearchView(MainActivity activity) {
        return activity.searchView;
    }
    
    public static void queryFlightWithQushi(MainActivity activity) {
        activity.queryFlightWithQushi();
    }
    
    public static TabContentHotelView getHotelView(MainActivity activity) {
        return activity.hotelView;
    }
    
    public static void queryAirportWithCity(MainActivity activity) {
        activity.queryAirportWithCity();
    }
    
    public static void refreshAirportHelpInfo(MainActivity activity) {
        activity.refreshAirportHelpInfo();
    }
    
    public static void queryAppStart(MainActivity activity) {
        activity.queryAppStart();
    }
    
    public static void queryAlipayAccountInfo(MainActivity activity) {
        activity.queryAlipayAccountInfo();
    }
    
    public static void queryAirlineCodes(MainActivity activity) {
        activity.queryAirlineCodes();
    }
    
    public static void queryAirportCodes(MainActivity activity) {
        activity.queryAirportCodes();
    }
    
    public static void queryCityCodes(MainActivity activity) {
        activity.queryCityCodes();
    }
    
    public static int getCurrentTab(MainActivity activity) {
        return activity.currentTab;
    }
    
    public static TabContentStatusView getStatusView(MainActivity activity) {
        return activity.statusView;
    }
    
    public static TabContentHelpView getHelpView(MainActivity activity) {
        return activity.helpView;
    }
    
    public static void searchFlights(MainActivity activity) {
        activity.searchFlights();
    }
    
    public static void showDiscountLoading(MainActivity activity) {
        activity.showDiscountLoading();
    }
    
    public static void showLogoutLoading(MainActivity activity) {
        activity.showLogoutLoading();
    }
    
    public static CardInfo getCardInfo(MainActivity activity) {
        return activity.cardInfo;
    }
    
    /**
     * Opens the search history database, writes one depart, arrive and date record through
     * updateSearchHistory, and closes it again, all on the calling thread.
     */
    private void saveSearchHistory(String depart, String arrive, String date) {
        SearchHistory sh = new SearchHistory();
        sh.setDepart(depart);
        sh.setArrive(arrive);
        sh.setDate(date);
        
        SearchHistoryDatabase hd = new SearchHistoryDatabase(this);
        hd.open();
        hd.updateSearchHistory(sh);
        hd.close();
    }
    
    // Fills the search form from the launch URI; returns true if depart, arrive and date were all given.
    private boolean fillSearchFromLaunchUri() {
        // The form is changed only when all three of depart, arrive and date are non-empty. With a
        // URI such as ?depart=X&arrive=Y the form is left alone and false is returned.
        boolean hasQueryParams = false;
        Uri queryUri = getIntent().getData();
        if (queryUri != null) {
            String qdepart = queryUri.getQueryParameter("depart");
            String qarrive = queryUri.getQueryParameter("arrive");
            String qdate = queryUri.getQueryParameter("date");
            String fromid = queryUri.getQueryParameter("fromid");
            if (!AppUtils.isEmpty(qdepart) && !AppUtils.isEmpty(qarrive) && !AppUtils.isEmpty(qdate)) {
                hasQueryParams = true;
                // The same city goes into both the regular search form and the tao form, so the
                // two forms agree.
                searchView.setSearchDepart(qdepart);
                searchView.setTaoDepart(qdepart);
                searchView.setSearchArrive(qarrive);
                searchView.setTaoArrive(qarrive);
                searchView.setSearchDate(qdate);
                searchView.moveToSearchTab();
                tabBar.selectItem(0);
                if (AppUtils.analyticsEnabled) {
                    // fromid is passed to the analytics event as it stands, even when it is null
                    // because the parameter was absent.
                    MobclickAgent.onEvent(this, "schemelaunch", fromid);
                }
            }
        }
        
        return hasQueryParams;
    }
    
    private void showTimeZoneDialog() {
        // The notice is shown only when the device's zone differs from UTC+8. It says that all
        // flight dates and times are China Standard Time, and asks the user to check booking dates
        // against that.
        if (!AppUtils.localIsEast8TimeZone()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("时区提醒");
            alertDialog.setMessage("本应用显示的航班日期及时间均为中国标准时间（北京时间），在预订机票时，请确认您购买的机票日期为中国标准时间的日期，以免影响您的行程。");
            alertDialog.setButton("确定", new TimeZoneConfirmListener(this));
            alertDialog.show();
        }
    }
    
    private void showFlightSearchLoading() {
        // A second call while a dialog is already up keeps the first dialog and its cancel
        // listener. The same holds for the other show methods below.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在加载航班信息", new FlightSearchLoadingCancelListener(this));
            progressDialog.show();
        }
    }
    
    private void showFlightStatusLoading(String url) {
        if (progressDialog == null) {
            // The URL is handed to the cancel listener, so a cancel can tell a flight-number
            // status search apart from a depart and arrive one.
            progressDialog = new LoadingDialog(this, "正在加载航班状态信息", new FlightStatusLoadingCancelListener(this, url));
            progressDialog.show();
        }
    }
    
    private void showDiscountLoading() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在加载特价航班状态信息", new DiscountLoadingCancelListener(this));
            progressDialog.show();
        }
    }
    
    private void showLogoutLoading() {
        if (progressDialog == null) {
            // No cancel listener is given, so a logout in progress cannot be cancelled through
            // this dialog.
            progressDialog = new LoadingDialog(this, "正在登出", null);
            progressDialog.show();
        }
    }
    
    private boolean updateFollowedFlightTip() {
        // Counts the cache files accepted by FlightStatusCacheFilter. File.list returns null when
        // the directory is missing or cannot be read, and that case is treated like an empty
        // directory.
        File cacheDir = new File(AppUtils.getCachePath());
        String[] fns = cacheDir.list(new FlightStatusCacheFilter(this));

        boolean hasNewFollowed = false;
        if (fns != null && fns.length > 0) {
            hasNewFollowed = true;
        }

        // The status view and the tab bar are updated together, so the two tips always agree. The
        // boolean is returned for callers such as the accessor updateFollowedFlightTip.
        statusView.setFollowedFlightTipVisibility(hasNewFollowed);
        if (hasNewFollowed) {
            tabBar.showFlightStatusTipIcon();
        } else {
            tabBar.hideFlightStatusTipIcon();
        }
        
        return hasNewFollowed;
    }
    
    private void updateUserCenterTip() {
        // A file named "msg" in the cache directory marks unread messages. Only its existence is
        // checked, not its contents.
        boolean hasUnreadMessage = new File(AppUtils.getCachePath(), "msg").exists();
        if (hasUnreadMessage) {
            centerView.showUserCenterTipIcon();
        } else {
            centerView.hideUserCenterTipIcon();
        }
        // The user center's own icon follows unread messages alone. The tab bar icon also lights
        // up when checkCenterActivityVisibility reports an activity ad.
        boolean hasActivityAd = centerView.checkCenterActivityVisibility();
        if (hasUnreadMessage || hasActivityAd) {
            tabBar.showUserCenterTipIcon();
        } else {
            tabBar.hideUserCenterTipIcon();
        }
    }
    
    private boolean handleBackPress() {
        boolean isBackPressed = false;
        
        // With the count at 1, the first press drops it to 0, shows the hint and returns false. A
        // second press returns true, and onKeyDown then finishes the activity.
        if (backPressCount > 0) {
            backPressCount--;
            Toast.makeText(this, R.string.back_press_hint, Toast.LENGTH_SHORT).show();
        } else {
            isBackPressed = true;
        }
        
        return isBackPressed;
    }
    
    private void refreshAirportHelpInfo() {
        AirportHelpDatabase ahd = AirportHelpDatabase.getInstance(this);
        ahd.open();
        // Only the help view's selected airport is checked. When its stored help info is not
        // expired, nothing is shown or requested.
        boolean isExpired = ahd.isAirportHelpInfoExpired(helpView.getSelectedAirport().getCode());
        ahd.close();
        if (isExpired) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this, "正在获取最新的机场帮助信息", new AirportHelpLoadingCancelListener(this));
                progressDialog.show();
            }
            // The answer arrives in onQueryEnd's "getAirplaneInfo" branch, which stores the info,
            // refreshes the help view and clears this dialog.
            queryAirplaneInfo();
        }
    }
    
    private void queryAlipayAccountInfo() {
        // In debug mode only the app id is logged. For the auth code, only whether it is present
        // is logged.
        if (AppUtils.debugMode) {
            Log.i("MainActivity", "AliPayAccountInfo app_id = " + AppUtils.alipayAppId);
        }
        if (AppUtils.debugMode) {
            Log.i("MainActivity", "AliPayAccountInfo auth_code present = " + !AppUtils.isEmpty(AppUtils.alipayAuthCode));
        }
        // Without an auth code no request is sent. When a response comes back, AlipayAccountParser
        // parses it on its own thread.
        if (!AppUtils.isEmpty(AppUtils.alipayAuthCode)) {
            startQuery("getAlipayAccountInfo", "appid=?&authcode=?", new String[] {AppUtils.alipayAppId, AppUtils.alipayAuthCode});
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returns from the search history screen. A picked entry fills the form and refreshes
            // the price trend. Any other outcome only re-checks whether the history entry should
            // still show.
            case 10867 : {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String depart = data.getStringExtra("depart");
                    String arrive = data.getStringExtra("arrive");
                    String date = data.getStringExtra("date");
                    searchView.setSearchHistory(depart, arrive, date);
                    queryFlightWithQushi();
                } else {
                    searchView.updateSearchHistoryVisibility();
                }
                break;
            }
            case 10868 : {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String tag = data.getStringExtra("result_tag");
                    // The picked date comes as {year, month, day} with a zero-based month. Any
                    // array that is not exactly three long is ignored.
                    int[] date = data.getIntArrayExtra("date_selected_result");
                    if (date != null && date.length == 3) {
                        if ("search_date".equals(tag)) {
                            // The month is moved to one-based and not padded, so {y, 0, 5} becomes
                            // "y-1-5".
                            String searchDate = date[0] + "-" + (date[1] + 1) + "-" + date[2];
                            searchView.setSearchDate(searchDate);
                        } else if ("status_date".equals(tag)) {
                            // The status view gets the raw zero-based month, unlike the search
                            // form above.
                            statusView.setDate(date[0], date[1], date[2]);
                        }
                    }
                }
                break;
            }
            case 10869 : {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String tag = data.getStringExtra("result_tag");
                    String city = data.getStringExtra("result_city");
                    // Search and tao tags each set both forms, so the forms stay in step. Only
                    // those four tags refresh the price trend; the status tags change only the
                    // status view.
                    if ("search_depart".equals(tag)) {
                        searchView.setSearchDepart(city);
                        searchView.setTaoDepart(city);
                        queryFlightWithQushi();
                    } else if ("search_arrive".equals(tag)) {
                        searchView.setSearchArrive(city);
                        searchView.setTaoArrive(city);
                        queryFlightWithQushi();
                    } else if ("tao_depart".equals(tag)) {
                        searchView.setSearchDepart(city);
                        searchView.setTaoDepart(city);
                        queryFlightWithQushi();
                    } else if ("tao_arrive".equals(tag)) {
                        searchView.setSearchArrive(city);
                        searchView.setTaoArrive(city);
                        queryFlightWithQushi();
                    } else if ("status_depart".equals(tag)) {
                        statusView.setDepart(city);
                    } else if ("status_arrive".equals(tag)) {
                        statusView.setArrive(city);
                    }
                }
                break;
            }
        }
    }
    
    private void queryAppStart() {
        // "start" and "appconfig" send no parameters, and onQueryEnd has no branch for either
        // name.
        startQuery("start", null, null);
    }
    
    private void queryAppConfig() {
        startQuery("appconfig", null, null);
    }
    
    private void queryAirlineCodes() {
        // Each of the three code queries sends the local table's data version as v. The response
        // is handed to a parser on a new thread in onQueryEnd.
        AirlinesDatabaseHelper adbHelper = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(this);
        adbHelper.open();
        String v = String.valueOf(adbHelper.getDataVersion());
        adbHelper.close();
        startQuery("getairlineactercode", "v=?", new String[]{v});
    }
    
    private void queryAirportCodes() {
        AirportDatabase ad = AirportDatabase.getInstance(this);
        ad.open();
        String v = String.valueOf(ad.getDataVersion());
        ad.close();
        startQuery("getairportthreeactercode", "v=?", new String[]{v});
    }
    
    private void queryCityCodes() {
        CitiesDatabaseHelper cdbHelper = CitiesDatabaseHelper.getCitiesDatabaseHelper(this);
        cdbHelper.open();
        String v = String.valueOf(cdbHelper.getDataVersion());
        cdbHelper.close();
        startQuery("getcitythreeactercode", "v=?", new String[]{v});
    }
    
    private void queryAirportWithCity() {
        // getairportwithcity?city=沈阳
        startQuery("getairportwithcity", "city=?", new String[]{helpView.getFindCity()});
    }
    
    private void queryAirplaneInfo() {
        // getAirplaneInfo?code=HGH
        startQuery("getAirplaneInfo", "code=?", new String[]{helpView.getSelectedAirport().getCode()});
    }
    
    private void queryFlightWithQushi() {
        // The date parameter is the calendar from getEast8CalendarTimeIs0, sent as whole seconds.
        // For example, 86,400,500 ms becomes "86400".
        Calendar now = AppUtils.getEast8CalendarTimeIs0();
        startQuery("getFlightWithQushi", "depart=?&arrive=?&date=?", 
                new String[] {searchView.getSearchDepart(), searchView.getSearchArrive(), 
                String.valueOf(now.getTimeInMillis() / 1000)});
    }
    
    private void searchFlights() {
        // The dialog is shown before the request, so onQueryEnd for "getflightwiththreecode" finds
        // it set and then either navigates or alerts.
        showFlightSearchLoading();
        
        CitiesDatabaseHelper cdbHelper = CitiesDatabaseHelper.getCitiesDatabaseHelper(this);
        cdbHelper.open();
        // The form holds city names, and the request needs codes, so each name is looked up in the
        // cities database first.
        String searchDepart = cdbHelper.getCodeByName(searchView.getSearchDepart());
        String searchArrive = cdbHelper.getCodeByName(searchView.getSearchArrive());
        cdbHelper.close();
        int[] ymd = searchView.getSearchDateYearMonthDay();
        // The same zero-based to one-based month shift as the date picker result. For example, {y,
        // 11, 3} gives "y-12-3".
        String searchDate = ymd[0] + "-" + (ymd[1] + 1) + "-" + ymd[2];
        startQuery("getflightwiththreecode", "depart=?&arrive=?&date=?", new String[] {searchDepart, searchArrive, searchDate});
        
        // History keeps the display names and the form's own date string, not the codes sent in
        // the request.
        saveSearchHistory(searchView.getSearchDepart(), searchView.getSearchArrive(), searchView.getSearchDate());
        searchView.updateSearchHistoryVisibility();
        // PostSearchTask runs on a new thread after the request has already been started.
        new Thread(new PostSearchTask(this)).start();
    }
    
    @Override
    protected String getPageName() {
        return "A";
    }

    @Override
    protected void onQueryStart(String url) {

        // Trend and flight-list results are written to the shared state only while the activity is
        // not paused; paused is inherited.
        if ("getFlightWithQushi".equals(url)) {
            if (!paused) {
                AppUtils.updateCalendarQushiPriceResult(queryHelper);
            }
        } else if ("getflightwiththreecode".equals(url)) {
            if (!paused) {
                AppUtils.updateLastFlightListResult(queryHelper, url);
                showFlightSearchLoading();
            }
        } else if ("getflightstatuswithfn".equals(url) || "getflightstatuswithda".equals(url)) {
            // Status, discount and logout dialogs open here when the request starts, so searches
            // started from listener classes get a dialog too.
            showFlightStatusLoading(url);
        } else if ("getFlightWithTuijian".equals(url)) {
            showDiscountLoading();
        } else if ("usercenterlogout".equals(url)) {
            showLogoutLoading();
        } else if ("getAirplaneInfo".equals(url)) {
        }
    }

    @Override
    protected void onQueryEnd(String url, String result) {
        if ("getFlightWithQushi".equals(url)) {
            if (!paused) {
                AppUtils.updateCalendarQushiPriceResult(queryHelper);
            }
        } else if ("getflightwiththreecode".equals(url)) {
            if (!paused) {
                AppUtils.updateLastFlightListResult(queryHelper, url);
                // The searched date, with a one-based month, is passed along with the back-price
                // mode to refresh the trend entry for that day.
                int[] ymd = searchView.getSearchDateYearMonthDay();
                boolean backPriceMode = AppUtils.backPriceMode;
                AppUtils.updateQushiPriceResultItem(backPriceMode, ymd[0], ymd[1] + 1, ymd[2]);
                // Navigation or the alert happens only while a dialog is still held. If it was
                // cleared before the result came back, the result is only recorded.
                if (progressDialog != null) {
                    FlightListResponse flr = new FlightListResponse(result);
                    // The list screen opens only when the api code is "10000" and the list is
                    // non-empty. Any other code, or an empty list, gives the no-flights alert.
                    if ("10000".equals(flr.getApiCode()) 
                            && flr.getFlightList().size() > 0) {
                        AppUtils.clearSaveFlightListQueryParams(this);
                        Intent toFlightListIntent = new Intent(this, FlightListActivity.class);
                        toFlightListIntent.putExtra("depart", searchView.getSearchDepart());
                        toFlightListIntent.putExtra("arrive", searchView.getSearchArrive());
                        toFlightListIntent.putExtra("date", searchView.getSearchDate());
                        startNextActivity(toFlightListIntent);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
                        alertDialog.setButton("确定", new NoFlightResultListener(this));
                        alertDialog.show();
                        if (AppUtils.analyticsEnabled) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("depart", searchView.getSearchDepart());
                            params.put("arrive", searchView.getSearchArrive());
                            params.put("date", searchView.getSearchDate());
                            MobclickAgent.onEvent(this, "flight_view_fail", params);
                        }
                    }
                }
                // The dialog is always cleared here, whichever way the search ended, so the next
                // show call can create a new one.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        } else if ("getflightstatuswithfn".equals(url) || "getflightstatuswithda".equals(url)) {
            FlightStatusResponse fsr = new FlightStatusResponse(result);
            if ("10000".equals(fsr.getApiCode())
                    && fsr.getHangbanStatuses().size() > 0) {
                ArrayList<FlightStatus> sl = fsr.getHangbanStatuses();
                boolean isDaSearch = "getflightstatuswithda".equals(url);
                // One result from a flight-number search goes straight to the detail screen. A
                // depart and arrive search always goes to the list, even with a single result.
                if (sl.size() == 1 && !isDaSearch) {
                    Intent sdIntent = new Intent(this, FlightStatusDetailActivity.class);
                    sdIntent.putExtra("title", sl.get(0).flightNo + "航班状态");
                    sdIntent.putExtra("hangbanstatus", (Parcelable) sl.get(0));
                    startNextActivity(sdIntent);
                } else {
                    Intent slIntent = new Intent(this, FlightStatusListActivity.class);
                    // A depart and arrive search is titled with the route from the status view. A
                    // flight-number search is titled with the first flight's number.
                    slIntent.putExtra("title", isDaSearch ? statusView.getDepart() + "-" + statusView.getArrive() + "航班状态" : sl.get(0).flightNo + "航班状态");
                    slIntent.putExtra("date", statusView.getDate());
                    slIntent.putParcelableArrayListExtra("status_list", sl);
                    startNextActivity(slIntent);
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("没有搜索到符合您的搜索条件的航班状态");
                alertDialog.setButton("确定", new NoFlightStatusResultListener(this));
                alertDialog.show();
            }
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } else if ("getFlightWithTuijian".equals(url)) {
            FlightDiscountResponse fdr = new FlightDiscountResponse(result);
            if ("10000".equals(fdr.getApiCode())
                    && fdr.getFlightDiscounts().size() > 0) {
                ArrayList<FlightDiscount> fds = fdr.getFlightDiscounts();
                Intent fdIntent = new Intent(this, FlightDiscountListActivity.class);
                // The discount list is labelled with the tao form's route, not the regular search
                // form's.
                fdIntent.putExtra("depart", searchView.getTaoDepart());
                fdIntent.putExtra("arrive", searchView.getTaoArrive());
                fdIntent.putParcelableArrayListExtra("flight_discount_list", fds);
                startNextActivity(fdIntent);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("没有搜索到符合您的搜索条件的特价航班");
                alertDialog.setButton("确定", new NoDiscountResultListener(this));
                alertDialog.show();
            }
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } else if ("usercenterlogout".equals(url)) {
            LogoutResponse lr = new LogoutResponse(result);
            if ("10000".equals(lr.getApiCode())) {
                AccountDao accountDao = new AccountDao(this);
                accountDao.open();
                // On success every stored account is deleted, not just the current one.
                for (Account a : accountDao.getAccountList()) {
                    accountDao.deleteJSONBean(a);
                }
                accountDao.close();
                // This broadcast reaches this activity's own ReRegisterReceiver, which refreshes
                // the user center and registers for pushes again. The sync service is then started
                // again.
                sendBroadcast(new Intent("ReRegisterAppBroadcast"));
                startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                // The server's message is shown when it is non-empty; otherwise a generic
                // logout-failed text is used.
                alertDialog.setMessage(AppUtils.isEmpty(lr.getMsg()) ? "登出失败" : lr.getMsg());
                alertDialog.setButton("确定", new LogoutFailedListener(this));
                alertDialog.show();
            }
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } else if ("getcitythreeactercode".equals(url)) {
            // Each code response is parsed on a fresh thread, so this handler returns right away.
            // Nothing here waits for the parse or collects its result.
            new Thread(new CityCodesParser(this, result)).start();
        } else if ("getairlineactercode".equals(url)) {
            new Thread(new AirlineCodesParser(this, result)).start();
        } else if ("getAlipayAccountInfo".equals(url)) {
            new Thread(new AlipayAccountParser(this, result)).start();
        } else if ("getairportthreeactercode".equals(url)) {
            new Thread(new AirportCodesParser(this, result)).start();
        } else if ("namescheck".equals(url)) {
            NameCheckResponse ncr = new NameCheckResponse(result);
            // A passenger is saved only for an api code of "10000" and a card number exactly 18
            // characters long, which keeps the substring reads below in range.
            if ("10000".equals(ncr.getApiCode())
                    && cardInfo != null && cardInfo.getCardNumber() != null && cardInfo.getCardNumber().length() == 18) {
                AccountDao ad = new AccountDao(this);
                ad.open();
                Account account = ad.getFirstAccount();
                Passenger p = new Passenger();
                p.setOwner(account.getUname());
                p.setType(0);
                p.setName(cardInfo.getName());
                p.setCardtype(0);
                p.setCardnum(cardInfo.getCardNumber());
                // The birthday comes from characters 6 to 13 of the card number. A number whose
                // characters 6..13 are YYYYMMDD yields "YYYY-MM-DD".
                p.setBirthday(p.getCardnum().substring(6, 10) + "-" + p.getCardnum().substring(10, 12) + "-" + p.getCardnum().substring(12, 14));
                p.setSyncflag("n");
                ad.insertJSONBean(p);
                ad.close();
            }
        } else if ("getairportwithcity".equals(url)) {
            AirportResponse ar = new AirportResponse(result);
            // The code returned by the server is resolved against the local airport table, and
            // that local airport is what the help view shows.
            String airportCode = ar.getAirport().getCode();
            AirportDatabase ad = AirportDatabase.getInstance(this);
            ad.open();
            Airport airport = ad.getAirportByCode(airportCode);
            ad.close();
            helpView.setFindAirport(airport);
            
            AirportHelpDatabase ahd = AirportHelpDatabase.getInstance(this);
            ahd.open();
            boolean isExpired = ahd.isAirportHelpInfoExpired(airportCode);
            ahd.close();
            // Help info is fetched only when the stored copy for this airport is expired;
            // otherwise the stored copy stays as it is.
            if (isExpired) {
                queryAirplaneInfo();
            }
        } else if ("getAirplaneInfo".equals(url)) {
            AirplaneInfoResponse air = new AirplaneInfoResponse(result);
            AirportHelpDatabase ahd = AirportHelpDatabase.getInstance(this);
            ahd.open();
            // The raw response text is stored under the airport code, and the help view then
            // redraws from that stored data.
            ahd.updateAirportHelpInfo(air.getAirportCode(), result);
            ahd.close();
            helpView.updateViewsByAirport(air.getAirportCode());
            if (progressDialog != null){
                progressDialog.cancel();
            }
            // The dialog is cleared here even when it was null, since this request also runs
            // without a dialog from the "getairportwithcity" path.
            progressDialog = null;
        }
    }

    @Override
    protected void onQueryError(String url) {
        if ("getflightwiththreecode".equals(url)) {
            // Failed flight searches alert only while not paused and while a dialog is still held.
            // The alert listeners here are different classes from the ones used in onQueryEnd.
            if (!paused) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage("没有搜索到符合您的搜索条件的航班");
                    alertDialog.setButton("确定", new NoFlightResultAlertListener(this));
                    alertDialog.show();
                    
                    if (AppUtils.analyticsEnabled) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("depart", searchView.getSearchDepart());
                        params.put("arrive", searchView.getSearchArrive());
                        params.put("date", searchView.getSearchDate());
                        MobclickAgent.onEvent(this, "flight_view_fail", params);
                    }
                }
            }
        } else if ("getflightstatuswithfn".equals(url) || "getflightstatuswithda".equals(url)) {
            // Each of these branches alerts only when a dialog was showing, so an error for a
            // request whose dialog is already gone passes silently.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("没有搜索到符合您的搜索条件的航班状态");
                alertDialog.setButton("确定", new NoFlightStatusAlertListener(this));
                alertDialog.show();
            }
        } else if ("getFlightWithTuijian".equals(url)) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("没有搜索到符合您的搜索条件的特价航班");
                alertDialog.setButton("确定", new NoDiscountAlertListener(this));
                alertDialog.show();
            }
        } else if ("usercenterlogout".equals(url)) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("登出失败");
                alertDialog.setButton("确定", new LogoutFailedAlertListener(this));
                alertDialog.show();
            }
        } else if ("getAirplaneInfo".equals(url)) {
            // As in onQueryEnd, a help-info error only clears the dialog; no alert is shown.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch re-arms the back-press warning, so only two back presses with no touch between
        // them close the screen.
        backPressCount = 1;
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics library's debug mode and logging follow the app's debug flag. Updates are
        // checked for on any network, not only on Wi-Fi.
        MobclickAgent.setDebugMode(AppUtils.debugMode);
        com.umeng.common.Log.LOG = AppUtils.debugMode;
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        
        setContentView(R.layout.activity_main);

        searchView = (TabContentSearchView) findViewById(R.id.tab_content_search_view);
        searchView.setSearchDepartClickListener(searchDepartClick);
        searchView.setSearchArriveClickListener(searchArriveClick);
        searchView.setTaoDepartClickListener(taoDepartClick);
        searchView.setTaoArriveClickListener(taoArriveClick);
        searchView.setSearchDateClickListener(searchDateClick);
        searchView.setSearchHistoryClickListener(searchHistoryClick);
        searchView.setSearchSearchClickListener(searchSearchClick);
        searchView.setTaoSearchClickListener(taoSearchClick);
        searchView.setSearchOnSwapClickListener(searchSwapClick);
        searchView.setTaoOnSwapClickListener(taoSwapClick);
        statusView = (TabContentStatusView) findViewById(R.id.tab_content_status_view);
        statusView.setDepartClickListener(statusDepartClick);
        statusView.setArriveClickListener(statusArriveClick);
        statusView.setDateClickListener(statusDateClick);
        statusView.setFnSearchClickListener(fnSearchClick);
        statusView.setDepartArriveSearchClickListener(departArriveSearchClick);
        hotelView = (TabContentHotelView) findViewById(R.id.tab_content_hotel_view);
        helpView = (TabContentHelpView) findViewById(R.id.tab_content_help_view);
        helpView.setQueryAirportWithCity(new QueryAirportWithCityListener(this));
        helpView.setQueryAirportHelpInfo(new QueryAirportHelpInfoListener(this));
        centerView = (TabContentCenterView) findViewById(R.id.tab_content_center_view);
        centerView.setLogoutClickListener(logoutClick);
        
        tabBar = (TabBarView) findViewById(R.id.tab_bar_view);
        tabBar.setSelectedItemChangedListener(tabSelectedListener);
        // Selecting tab 0 goes through tabSelectedListener, which can set currentTab.
        tabBar.selectItem(0);
        
        // The force-update filter already carries its action from field initialisation; every
        // other filter gets its actions just before it is registered.
        registerReceiver(forceUpdateReceiver, forceUpdateFilter);
        
        reRegisterFilter.addAction("ReRegisterAppBroadcast");
        registerReceiver(reRegisterReceiver, reRegisterFilter);
        
        messageFilter.addAction("New_Message_Broadcast");
        messageFilter.addAction("New_Flight_Status_Notifition_Broadcast");
        messageFilter.addAction("Update_UserCenter_Tip_Broadcast");
        messageFilter.addAction("Update_Flight_Status_Notifition_Broadcast");
        registerReceiver(messageReceiver, messageFilter);
        
        researchReceiver =new ResearchReceiver(this);
        researchFilter = new IntentFilter();
        researchFilter.addAction("UserCenterOrderDetailActivity.BroadcastReSearch");
        registerReceiver(researchReceiver, researchFilter);
        
        imageReceiver =new ImageReceiver(this);
        imageFilter = new IntentFilter();
        imageFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
        registerReceiver(imageReceiver, imageFilter);
        
        hotelInstallReceiver =new HotelInstallReceiver(this);
        hotelInstallFilter = new IntentFilter();
        hotelInstallFilter.addAction("com.quavitia.app.services.apkpackage.HotelInstallBoradcast");
        registerReceiver(hotelInstallReceiver, hotelInstallFilter);
        
        // The tips are set from the cache directory before any query runs.
        updateFollowedFlightTip();
        updateUserCenterTip();
        // The launch URI is read before the trend query, so queryFlightWithQushi sends the URI's
        // cities when they were given.
        boolean hasSharedQueryData = fillSearchFromLaunchUri();
        queryAppConfig();
        queryFlightWithQushi();
        if (hasSharedQueryData) {
            // A launch URI carrying depart, arrive and date starts a full flight search straight
            // away.
            searchFlights();
        }
        
        // StartupTask runs on a new thread, and onCreate goes on without waiting for it.
        new Thread(new StartupTask(this)).start();
        
        showTimeZoneDialog();
        
        // The sync service is addressed by action and limited to this package with setPackage.
        startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));
        
        AppUtils.startPushService(MainActivity.this, false);
        
        if (AppUtils.analyticsEnabled) {
            MobclickAgent.onEvent(MainActivity.this, "home_view");
        }
        // Counted only when analytics is on and external storage is not reported as mounted.
        if (AppUtils.analyticsEnabled && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            MobclickAgent.onEvent(MainActivity.this, "nosdcardcount");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // All six receivers registered in onCreate are unregistered here.
        unregisterReceiver(messageReceiver);
        unregisterReceiver(reRegisterReceiver);
        unregisterReceiver(researchReceiver);
        unregisterReceiver(imageReceiver);
        unregisterReceiver(hotelInstallReceiver);
        unregisterReceiver(forceUpdateReceiver);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On tab 0, back goes through the two-press check. On any other tab, including
            // currentTab -1, back switches to tab 0.
            if (currentTab == 0) {
                if (handleBackPress()) finish();
            } else {
                tabBar.selectItem(0);
            }
            // Back is always consumed here and never reaches super.onKeyDown; other keys fall
            // through to it.
            isHandled = true;
        }

        if (!isHandled) {
            isHandled = super.onKeyDown(keyCode, event);
        }
        
        return isHandled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen re-arms the back-press warning, and the ad view is checked
        // again.
        backPressCount = 1;
        searchView.checkAdViewShow();
        if (AppUtils.debugMode) {
            // Only whether the access token is present is logged, never its value.
            Log.i("MainActivity", "**************************  AlipayUserInfos_accessToken present = " + !AppUtils.isEmpty(AppUtils.alipayAccessToken) + " **************************************");
        }
    }

    /** A forced update is due: the old version's home closes (the update screen is shown). */
    private static class ForceUpdateReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        ForceUpdateReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the force-update action finishes this screen, with no check of
            // the intent's extras.
            activity.finish();
        }
    }

    /** The hotel app came or went: the hotel page follows. */
    private static class HotelInstallReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        HotelInstallReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Has the hotel view check for the hotel app again whenever the hotel install
            // broadcast arrives.
            activity.hotelView.checkHotelApk();
        }
    }

    /** A picture arrived: the ad or the banners that wait for it are shown. */
    private static class ImageReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        ImageReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The ad case is read from the "flag" extra and the banner case from the "tag" extra.
            // An intent matching neither changes nothing.
            if ("TITLEADDOWNIMAGE_FLAG".equals(intent.getStringExtra("flag"))) {
                activity.searchView.checkAdViewShow();
            } else if ("BannersView_DOWNADIMAGE_FLAG".equals(intent.getStringExtra("tag"))) {
                activity.searchView.updateBottomBanners();
            }
        }
    }

    /** New messages or flight notices: the tips on the tabs follow. */
    private static class MessageReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        MessageReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both flight-status notice actions refresh the followed-flight tip. The other two
            // registered actions, new message and user center tip, refresh the user center tip.
            if ("New_Flight_Status_Notifition_Broadcast".equals(action)
                    || "Update_Flight_Status_Notifition_Broadcast".equals(action)) {
                activity.updateFollowedFlightTip();
            } else {
                activity.updateUserCenterTip();
            }
        }
    }

    /**
     * The account changed (login, register, logout): the user center follows, and the phone
     * registers anew for pushes.
     */
    private static class ReRegisterReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        ReRegisterReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The account view and the tip are refreshed first. The search tab is selected only
            // when the optional extra is true, and it defaults to false.
            activity.centerView.updateAccountView();
            activity.updateUserCenterTip();
            if (intent.getBooleanExtra("ReRegisterAppBroadcast.ShowSearchTab", false)) {
                activity.tabBar.selectItem(0);
            }
            // Unlike onCreate, which passes false, this call passes true to startPushService.
            AppUtils.startPushService(activity, true);
        }
    }

    /** Search again from an order: the route goes into the search form, shown. */
    private static class ResearchReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        ResearchReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String depart = intent.getStringExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Depart");
            String arrive = intent.getStringExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Arrive");
            // The forms and the trend are updated only when both cities are non-empty. Either way,
            // tab 0 is selected below.
            if (!AppUtils.isEmpty(depart) && !AppUtils.isEmpty(arrive)) {
                activity.searchView.setSearchDepart(depart);
                activity.searchView.setTaoDepart(depart);
                activity.searchView.setSearchArrive(arrive);
                activity.searchView.setTaoArrive(arrive);
                activity.searchView.moveToSearchTab();
                activity.queryFlightWithQushi();
            }
            activity.tabBar.selectItem(0);
        }
    }
}
