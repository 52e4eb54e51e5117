/*
 * Starts the Baidu map manager and a single Baidu location fix when the module is created, then
 * publishes the result. onCreate initialises BMapManager, stores the context and calls
 * startFindLocation. startFindLocation builds and starts a LocationClient with this object as its
 * listener. The first non-null fix arrives in onReceiveLocation, which stops and drops the client,
 * writes the coordinates and trimmed place names into AppRuntime.clientInfo.local, and posts a
 * sticky BaiDuLocaltionEvent. onDestroy stops any client that is still running.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.quavitia.framework.app.AppRuntime;
import com.quavitia.plane2.controller.DEBUGController;
import com.quavitia.plane2.eventbus.BaiDuLocaltionEvent;

import de.greenrobot.event.EventBus;

public class BaiDuModule extends BaseModule<BMapManager> implements BDLocationListener {
    public static final String ModuleKEY_BaiduAK = "YOUR_BAIDU_AK";
    public BMapManager bMapManager = null;
    public static final String TAG = "BaiDuModule";

    @Override
    public BMapManager onCreate(Context context) {
        bMapManager = new BMapManager(context);
        bMapManager.init(ModuleKEY_BaiduAK, null);
        // The context must be stored before startFindLocation runs, because that method reads it
        // to build the LocationClient.
        this.context = context;
        startFindLocation();
        return bMapManager;
    }

    /**
     * 百度定位--------------------------------start
     */
    LocationClient bdLocationClient;
    private Context context;

    public void startFindLocation() {
        // Does nothing while a client exists; stopFindLocation clears the field, so a later call
        // can build a fresh client.
        if (bdLocationClient == null) {

            bdLocationClient = new LocationClient(context.getApplicationContext());

            bdLocationClient.registerLocationListener(this);

            bdLocationClient.setAK(ModuleKEY_BaiduAK);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.disableCache(true); // 禁止启用缓存定位
            option.setCoorType("bd09ll");
            option.setPriority(1); // 设置定位优先级
            // Asks for a fix every 5000 ms, but onReceiveLocation stops the client after the first
            // non-null result.
            option.setScanSpan(5000);
            option.setAddrType("all");// 返回的定位结果包含地址信息
            bdLocationClient.setLocOption(option);

            if (!bdLocationClient.isStarted()) {
                bdLocationClient.start();
            }
            bdLocationClient.requestLocation();
        }
    }

    public void stopFindLocation() {
        if (bdLocationClient != null && bdLocationClient.isStarted()) {
            bdLocationClient.stop();
        }
        // Cleared even when the client never started, so the next startFindLocation builds a new
        // one.
        bdLocationClient = null;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null)
            return;
        // Stopping here means each startFindLocation call delivers at most one location.
        stopFindLocation();

        if (DEBUGController.LOG)
            Log.i(TAG, "onReceiveLocation Loc: " +
                    location.getLatitude() + ":" + location.getLongitude() +
                    " " + location.getProvince() + "/" + location.getCity() + "/" + location.getDistrict());

        AppRuntime.clientInfo.local.latitude = String.valueOf(location.getLatitude());
        AppRuntime.clientInfo.local.longitude = String.valueOf(location.getLongitude());
        // replace removes every occurrence of the character, not only a trailing one; e.g. "广东省"
        // becomes "广东".
        AppRuntime.clientInfo.local.province = String.valueOf(location.getProvince()).replace("省", "");
        AppRuntime.clientInfo.local.city = String.valueOf(location.getCity()).replace("市", "");
        AppRuntime.clientInfo.local.district = String.valueOf(location.getDistrict()).replace("县", "").replace("区", "").replace("市", "");
        // Sticky, so a subscriber that registers after this post still gets the last event and can
        // read the values just stored.
        EventBus.getDefault().postSticky(new BaiDuLocaltionEvent());
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {

    }

    /**
     * 百度定位------------------------------------------end
     */

    @Override
    public void onDestroy() {
        stopFindLocation();
        bMapManager = null;
        super.onDestroy();
    }
}
