/*
 * Hosts the app's five main screens as fragments in a FragmentTabHost whose indicators are blank,
 * while five radio buttons act as the tab bar. Checking a radio switches to the tab with the
 * matching tag and logs a page event under pageName. On each resume the intent's "mode" extra can
 * force the book tab (1) or the user-center tab (2). While the shared
 * FingerprintManagerProvider.accelerometerInfoList holds five or fewer samples, an accelerometer
 * listener runs while the activity is resumed and removes itself once the list reaches five. A
 * back press exits the whole process only when repeated within two seconds.
 */
package com.quavitia.plane2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quavitia.FingerprintManagerProvider;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.fragment.PlaneAirportInfoFragment;
import com.quavitia.plane2.ui.fragment.PlaneFlightStatusFragment;
import com.quavitia.plane2.ui.fragment.PlaneHotelWebViewFragment;
import com.quavitia.plane2.ui.fragment.PlaneMainSearchFragment;
import com.quavitia.plane2.ui.fragment.PlaneUserCenterFragment;
import com.quavitia.dalritec.plane.R;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneMainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Value of the "mode" extra that selects the book tab in onResume; 2 selects the user-center
     * tab and has no named constant.
     */
    public static int MODE_BOOK = 1;
    public static String EXTRA_MODE = "mode";
    @InjectView(id = android.R.id.tabhost)
    private FragmentTabHost tabHost;

    /**
     * True from registerListener in onResume until onPause or the listener unregisters; both check
     * and clear it, so neither unregisters after the other already has.
     */
    private boolean sensorRegistered;

    @InjectView(id = R.id.radio_button0)
    private RadioButton bookRadio;
    @InjectView(id = R.id.radio_button1)
    private RadioButton flightRadio;
    @InjectView(id = R.id.radio_button2)
    private RadioButton hotelRadio;
    @InjectView(id = R.id.radio_button3)
    private RadioButton airportRadio;
    @InjectView(id = R.id.radio_button4)
    private RadioButton centerRadio;
    private SensorManager sensorManager;
    /**
     * Page id sent with every AnalystManager.trackPage call in this activity.
     */
    private String pageName = "m.jipiao.homepage";

    /**
     * One instance for the activity's life, because unregisterListener must receive the same
     * object that was registered.
     */
    private AccelerometerListener sensorListener = new AccelerometerListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_main2);
        // Tabs must exist before any radio check reaches onCheckedChanged, which selects them by
        // tag.
        initTabs();
        initRadioListeners();
        setSwipeBackEnable(false);

        ModuleRegistry.initAnalytics(getApplicationContext());
        ((MainApplication) getApplication()).refreshData();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only raw offsets are compared, so daylight saving is ignored and any zone whose standard
        // offset equals the Beijing zone's passes without the warning.
        if (TimeZone.getDefault().getRawOffset() != DateUtils.getBeijingTimeZone().getRawOffset()) {
            // 如果时区不是北京时间，显示警告
            ToastUtils.makeToast("您的手机时区设置不是北京时间，酷讯机票的所有航班时间均为北京时间，预订前请仔细核对时间。",
                    this).show();
        }
    }

    private void initTabs() {
        // Tags tab1 to tab5 added here must match the cases in onCheckedChanged; fragments go into
        // the realtabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(""), PlaneMainSearchFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(""),
                PlaneFlightStatusFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(""), PlaneHotelWebViewFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(""), PlaneAirportInfoFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(""), PlaneUserCenterFragment.class, null);
    }

    private void initRadioListeners() {
        // All five radios share this activity as listener, so onCheckedChanged tells them apart by
        // view id.
        bookRadio.setOnCheckedChangeListener(this);
        flightRadio.setOnCheckedChangeListener(this);
        hotelRadio.setOnCheckedChangeListener(this);
        airportRadio.setOnCheckedChangeListener(this);
        centerRadio.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecked callbacks are ignored, so only the button being selected switches tabs.
        if (isChecked) {
            // When onResume calls this for a radio not yet checked, this check fires the
            // still-attached listener and re-enters once; the inner call sees no state change, so
            // the recursion stops. That path switches and logs twice.
            buttonView.setChecked(isChecked);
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
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so the onResume that follows reads its mode extra instead of the
        // one the activity started with.
        this.setIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    protected void onResume() {
        // Applies the mode again after the next layout pass; the listener removes itself so each
        // resume runs it once.
        tabHost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (getIntent().getIntExtra(EXTRA_MODE, 0) == MODE_BOOK) {
                    onCheckedChanged(bookRadio, true);
                } else if (getIntent().getIntExtra(EXTRA_MODE, 0) == 2) {
                    onCheckedChanged(centerRadio, true);
                    getIntent().removeExtra(EXTRA_MODE);
                }
                // removeGlobalOnLayoutListener is the deprecated name, hence the suppression.
                tabHost.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Example: mode=2 selects the center tab here and drops the extra, so the layout callback
        // reads 0 and does nothing. Mode=1 is never removed, so both paths and every later resume
        // select the book tab.
        if (getIntent().getIntExtra(EXTRA_MODE, 0) == MODE_BOOK) {
            onCheckedChanged(bookRadio, true);
        } else if (getIntent().getIntExtra(EXTRA_MODE, 0) == 2) {
            onCheckedChanged(centerRadio, true);
            getIntent().removeExtra(EXTRA_MODE);
        }
        super.onResume();

        // 加速度样本不足时注册监听
        if (FingerprintManagerProvider.accelerometerInfoList.size() <= 5) {
            sensorManager
                    .registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
            sensorRegistered = true;
        }

    }

    /**
     * 收集加速度计样本，满5个后注销监听
     */
    private static class AccelerometerListener implements SensorEventListener {
        /**
         * Weak, so a registration left in SensorManager does not keep the activity from being
         * collected; get() may then return null.
         */
        WeakReference<PlaneMainActivity> activityRef;

        public AccelerometerListener(PlaneMainActivity activity) {
            activityRef = new WeakReference<PlaneMainActivity>(activity);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For TYPE_ACCELEROMETER, values 0 to 2 are acceleration along the device x, y and z
            // axes.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            FingerprintManagerProvider.accelerometerInfoList.add(new AccelerometerInfo(x, y, z));
            PlaneMainActivity activity = activityRef.get();
            // Each reading is stored before this check. Unregistering happens only through a live,
            // non-finishing activity whose flag is still set.
            if (activity != null && !activity.isFinishing() && activity.sensorRegistered
                    && FingerprintManagerProvider.accelerometerInfoList.size() >= 5) {
                activity.sensorManager.unregisterListener(activity.sensorListener);
                activity.sensorRegistered = false;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor s, int i) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Limits sampling to the resumed period: a registration still active from onResume is
        // removed here.
        if (sensorRegistered) {
            sensorManager.unregisterListener(sensorListener);
            sensorRegistered = false;
        }
    }

    // 记录最后点击 的时间
    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true consumes the back key, so super never sees it.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 监控/拦截/屏蔽返回键
            // 连续2次点击的间隔大于2s认为无效
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, "再按一次返回退出应用", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else { // 第2次执行退出操作
                // Must come before System.exit, after which nothing in this method runs.
                AnalystManager.trackPage(pageName, "homepage_exit");
                this.finish();
                // finish alone would close only this activity; System.exit(0) ends the whole
                // process.
                System.exit(0);
            }
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }


}
