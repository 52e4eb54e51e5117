/*
 * Shows the same five fragment tabs as the radio-driven main screen, but the visible bar is a set
 * of ActionBar tabs with custom views, placed at the bottom through ActionBarUtils, while the
 * radio group is made invisible. Selecting an ActionBar tab maps its position to a radio button
 * and routes through onCheckedChanged, which switches the FragmentTabHost by tag and logs a page
 * event. The intent's "mode" extra is read once after the next layout on each resume. A back key
 * press exits the process only when repeated within two seconds.
 */
package com.quavitia.plane2.ui.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.fragment.PlaneAirportInfoFragment;
import com.quavitia.plane2.ui.fragment.PlaneFlightStatusFragment;
import com.quavitia.plane2.ui.fragment.PlaneHotelWebViewFragment;
import com.quavitia.plane2.ui.fragment.PlaneMainSearchFragment;
import com.quavitia.plane2.ui.fragment.PlaneUserCenterFragment;
import com.quavitia.plane2.utils.ActionBarUtils;
import com.quavitia.dalritec.plane.R;

import java.util.TimeZone;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * ActionBar tabs and getActionBar need API 11 (Honeycomb); the annotation tells lint this class
 * targets that level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlaneMainMeizuActivity extends BaseActivity implements ActionBar.TabListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Mode extra value for the book tab; 2 takes the user-center branch in onResume.
     */
    public static int MODE_BOOK = 1;
    public static String EXTRA_MODE = "mode";
    @InjectView(id = android.R.id.tabhost)
    private FragmentTabHost tabHost;
    @InjectView(id = R.id.radio_button0)
    private RadioButton bookRadio;
    @InjectView(id = R.id.radio_button1)
    private RadioButton flightRadio;
    @InjectView(id = R.id.radio_button2)
    private RadioButton hotelRadio;
    @InjectView(id = R.id.radio_button3)
    private RadioButton airportRadio;
    /**
     * Holds the radio buttons; hidden in onCreate, yet the radios are still checked in code by
     * onTabSelected.
     */
    @InjectView(id = R.id.main_radio)
    private View mainRadio;

    @InjectView(id = R.id.radio_button4)
    private RadioButton centerRadio;
    /**
     * Tabs are added in this field order, which fixes the positions 0 to 4 that onTabSelected maps
     * back to radios.
     */
    private ActionBar.Tab orderTab;
    private ActionBar.Tab stateTab;
    private ActionBar.Tab hotelTab;
    private ActionBar.Tab airportTab;
    private ActionBar.Tab centerTab;
    private android.view.View orderView;
    private android.view.View stateView;
    private android.view.View hotelView;
    private android.view.View airportView;
    private android.view.View centerView;
    private int currentMode = 1;
    private String pageName = "m.jipiao.homepage";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_main2);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent, so layout attributes on each layout's root are not applied.
        orderView = layoutInflater.inflate(R.layout.plane_tab_order, null);
        stateView = layoutInflater.inflate(R.layout.plane_tab_state, null);
        hotelView = layoutInflater.inflate(R.layout.plane_tab_hotel, null);
        airportView = layoutInflater.inflate(R.layout.plane_tab_airport, null);
        centerView = layoutInflater.inflate(R.layout.plane_tab_center, null);
        // The theme must provide an action bar; every call below dereferences it directly.
        ActionBar actionbar = getActionBar();
        orderTab = actionbar.newTab().setCustomView(orderView).setTabListener(this);
        actionbar.addTab(orderTab);

        stateTab = actionbar.newTab().setCustomView(stateView).setTabListener(this);
        actionbar.addTab(stateTab);
        hotelTab = actionbar.newTab().setCustomView(hotelView).setTabListener(this);
        actionbar.addTab(hotelTab);
        airportTab = actionbar.newTab().setCustomView(airportView).setTabListener(this);
        actionbar.addTab(airportTab);
        centerTab = actionbar.newTab().setCustomView(centerView).setTabListener(this);
        actionbar.addTab(centerTab);
        // Added tabs appear only once the navigation mode is set to tabs.
        actionbar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
        // 0 clears every display flag, hiding the title and home area so only the tabs show.
        actionbar.setDisplayOptions(0);

        ActionBarUtils.setTabsAtBottom(actionbar, true);
        // INVISIBLE, not GONE, so the radio group keeps its space in the layout.
        mainRadio.setVisibility(View.INVISIBLE);
        // initTabs must run before any radio check reaches onCheckedChanged, which selects tabs by
        // the tags added there.
        initTabs();
        initRadioListeners();
        setSwipeBackEnable(false);
        ModuleRegistry.initAnalytics(getApplicationContext());

        if (TimeZone.getDefault().getRawOffset() != DateUtils.getBeijingTimeZone().getRawOffset()) {
            // 如果时区不是北京时间，显示警告
            ToastUtils.makeToast("您的手机时区设置不是北京时间，酷讯机票的所有航班时间均为北京时间，预订前请仔细核对时间。",
                    this).show();
        }
    }

    private void initTabs() {
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(""), PlaneMainSearchFragment.class,
                null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(""),
                PlaneFlightStatusFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(""), PlaneHotelWebViewFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(""), PlaneAirportInfoFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(""),
                PlaneUserCenterFragment.class, null);
    }

    private void initRadioListeners() {
        bookRadio.setOnCheckedChangeListener(this);
        flightRadio.setOnCheckedChangeListener(this);
        hotelRadio.setOnCheckedChangeListener(this);
        airportRadio.setOnCheckedChangeListener(this);
        centerRadio.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Detaching the listener around setChecked keeps this programmatic check from calling
            // back into this method, so each selection switches and logs once.
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(isChecked);
            buttonView.setOnCheckedChangeListener(this);
            // Each radio id maps to one tab tag and one trackPage label; any other id does
            // nothing.
            switch (buttonView.getId()) {
                case R.id.radio_button0:
                    tabHost.setCurrentTabByTag("tab1");
                    AnalystManager.trackPage(pageName, "homepage_book");
                    break;
                case R.id.radio_button1:
                    tabHost.setCurrentTabByTag("tab2");
                    AnalystManager.trackPage(pageName, "homepage_FlightDynamics");

                    break;
                case R.id.radio_button2:
                    tabHost.setCurrentTabByTag("tab3");
                    AnalystManager.trackPage(pageName, "homepage_Hotelbooking");
                    break;
                case R.id.radio_button3:
                    tabHost.setCurrentTabByTag("tab4");
                    AnalystManager.trackPage(pageName, "homepage_AirportInformation");
                    break;
                case R.id.radio_button4:
                    tabHost.setCurrentTabByTag("tab5");
                    AnalystManager.trackPage(pageName, "homepage_personalCenter");
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so the following onResume reads the new mode extra.
        this.setIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Mode handling waits for the next layout pass, then the listener removes itself; nothing
        // is selected before that pass.
        tabHost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Mode 1 is removed after use, so later resumes keep whatever tab the user last
                // picked.
                if (getIntent().getIntExtra(EXTRA_MODE, 0) == MODE_BOOK) {
                    onCheckedChanged(bookRadio, true);
                    getIntent().removeExtra(EXTRA_MODE);
                } else if (getIntent().getIntExtra(EXTRA_MODE, 0) == 2) {
                    // With isChecked false onCheckedChanged returns at once, so mode 2 changes no
                    // tab. Its effect comes from onBackPressed, called directly and so bypassing
                    // the two-press check in onKeyDown.
                    onCheckedChanged(centerRadio, false);
                    PlaneMainMeizuActivity.this.onBackPressed();
                    getIntent().removeExtra(EXTRA_MODE);
                }
                tabHost.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super; any callback after destroy must not use tabHost.
        tabHost = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        RadioButton radioButton = null;
        // Positions follow add order in onCreate: 0 book, 1 flight status, 2 hotel, 3 airport, 4
        // user center.
        int position = tab.getPosition();
        switch (position) {
            case 0:
                radioButton = bookRadio;
                break;
            case 1:
                radioButton = flightRadio;
                break;
            case 2:
                radioButton = hotelRadio;
                break;
            case 3:
                radioButton = airportRadio;
                break;
            case 4:
                radioButton = centerRadio;
                break;
            default:
                break;
        }

        // Only five tabs are added, so radioButton is always set here; onCheckedChanged
        // dereferences it.
        onCheckedChanged(radioButton, true);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Starting at 0 makes the first back press always show the hint, since the current time is far
     * above 2000 ms.
     */
    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 监控/拦截/屏蔽返回键
            // 连续2次点击的间隔大于2s认为无效
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, "再按一次返回退出应用", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else { // 第2次执行退出操作
                AnalystManager.trackPage(pageName, "homepage_exit");
                // finish is followed by System.exit(0), which ends the whole process; the
                // trackPage call must stay before both.
                this.finish();
                System.exit(0);
            }
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
