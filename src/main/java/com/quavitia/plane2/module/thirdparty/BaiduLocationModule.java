/*
 * Sets up Baidu's map manager and a location client, then turns the first location fix into shared
 * state. create runs initMapManager, which stores the context and calls startLocation; the client
 * reports back through onReceiveLocation on this object, which is registered as its listener. The
 * first non-null fix stops and discards the client, copies coordinates and trimmed place names
 * into the static LocationInfo2 fields, and posts a sticky BaiDuLocaltionEvent. Because the event
 * is sticky, subscribers that register later still receive it and know to read those fields.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.quavitia.framework.app.AppConfig.DeviceInfo.LocationInfo2;
import com.quavitia.plane2.controller.FeatureFlags;
import com.quavitia.plane2.eventbus.BaiDuLocaltionEvent;

import de.greenrobot.event.EventBus;

public class BaiduLocationModule extends ThirdPartyModule implements BDLocationListener
{
    public BMapManager mapManager = null;

    private Context appContext;

    @Override
    public Object create(Context context)
    {
        return initMapManager(context);
    }

    public BMapManager initMapManager(Context context)
    {
        mapManager = new BMapManager(context);
        mapManager.init("YOUR_BAIDU_API_KEY", null);
        // appContext must be set before startLocation runs, because the client is built from its
        // application context.
        appContext = context;
        startLocation();
        return mapManager;
    }

    LocationClient locationClient;

    public void startLocation()
    {
        // The null check keeps one client at a time; once stopLocation has set it to null, a later
        // call builds a fresh one.
        if (locationClient == null)
        {
            locationClient = new LocationClient(appContext.getApplicationContext());
            locationClient.registerLocationListener(this);
            locationClient.setAK("YOUR_BAIDU_API_KEY");
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.disableCache(true);
            option.setCoorType("bd09ll");
            option.setPriority(1);
            // Asks for a fix every 5000 ms, but the first fix received stops the client.
            option.setScanSpan(5000);
            option.setAddrType("all");
            locationClient.setLocOption(option);
            if (!locationClient.isStarted())
            {
                locationClient.start();
            }
            locationClient.requestLocation();
        }

    }

    public void stopLocation()
    {
        if (locationClient != null && locationClient.isStarted())
        {
            locationClient.stop();
        }
        locationClient = null;
    }

    @Override
    public void onReceiveLocation(BDLocation location)
    {
        if (location != null)
        {
            stopLocation();
        }
        else
        {
            return;
        }
        if (FeatureFlags.showFavourToast)
        {
            Log.i("BaiDuModule",
                  "onReceiveLocation Loc: " + location.getLatitude() + ":" + location.getLongitude() + " " + location
                          .getProvince() + "/" + location.getCity() + "/" + location.getDistrict());
        }
        LocationInfo2.latitude = String.valueOf(location.getLatitude());
        LocationInfo2.longitude = String.valueOf(location.getLongitude());
        LocationInfo2.province = String.valueOf(location.getProvince()).replace("省", "");
        LocationInfo2.city = String.valueOf(location.getCity()).replace("市", "");
        // replace removes every occurrence, not just a suffix: a district of 市中区 loses 区 and then
        // 市, leaving 中. String.valueOf stores a null field as the text null.
        LocationInfo2.district = String.valueOf(location.getDistrict()).replace("县", "").replace("区", "")
                .replace("市", "");

        EventBus.getDefault().postSticky(new BaiDuLocaltionEvent());
    }

    @Override
    public void onReceivePoi(BDLocation location)
    {

    }
}
