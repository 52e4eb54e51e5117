/*
 * Static helpers that keep small pieces of app state in SharedPreferences: the favour notification
 * JSON and its last request time, user info, the last flight search, a cached order, and
 * user-centre messages and broadcasts. Each kind lives in its own preferences file, under a key
 * equal to the file name, except last_log. The plain getters and setters run on the calling thread
 * and commit synchronously. The loaders read on a new thread and post their results to the main
 * thread through mainHandler, while order writes go through a single-thread executor. The
 * "cache_order" entry is read both as an order and as a price-check request.
 */
package com.quavitia.plane2.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.model.OrderModel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SpCacheController {
    /**
     * Bound to the main looper, so callbacks posted from the background readers run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the writes of the cached order (saveCacheOrder, saveCacheOrderJson) one at a time, in
     * the order they were requested.
     */
    private static final ExecutorService orderWriter = Executors.newSingleThreadExecutor();

    // 获取广告控制最新请求时间
    public static String getLastLogTime(Context context) {
        // A null context gives null.
        String time = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "favournotify",
                    Context.MODE_PRIVATE);
            if (sp != null) {
                // The default is the current time in epoch seconds minus 2, as a string; for
                // example, 5000000 ms gives "4998".
                time = sp.getString("last_log",
                        String.valueOf(System.currentTimeMillis() / 1000 - 2));
            }
        }
        return time;
    }

    // 设置广告控制最新请求时间
    public static void setLastLogTime(Context context, String time) {
        // A null context or null time makes this call do nothing.
        if (context != null && time != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "favournotify",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("last_log", time);
            edit.commit();
        }
    }

    // 获取广告控制最新缓存结果
    public static String getFavourNotifyJson(Context context) {
        // Returns "" when nothing is stored, which FavourNotificationController treats as an empty
        // cache.
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(
                        "favournotify",
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString("favournotify", "");
    }

    // 保存广告控制最新缓存结果
    public static void saveFavourNotifyJson(Context context, String jsonstr) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(
                        "favournotify",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("favournotify", jsonstr);
        editor.commit();
    }

    /**
     * 获取用户信息
     */
    public static final UserInfo getUserInfo(Context context) {
        SharedPreferences sharedPreferences;
        UserInfo userInfo = null;
        try {
            sharedPreferences = context.getSharedPreferences("UserInfo",
                    Context.MODE_PRIVATE);
            // A missing entry parses as "{}", so a UserInfo built from an empty object comes back;
            // the result is null only when the stored text is not valid JSON.
            JSONObject object = new JSONObject(sharedPreferences.getString(
                    "UserInfo", new JSONObject().toString()));
            userInfo = new UserInfo(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 清空用户信息
     */
    public static final void clearUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);
        // Removes every key in the UserInfo file.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * 从存储中加载保存的搜索条件
     * 
     * @param context
     */
    public static void loadSearchFlight(Context context,
            final SearchFlightCallback callback) {
        final Context ctx = context;
        // Reading and parsing run on a new thread; the result goes back to the main thread through
        // mainHandler.
        new Thread() {
            @Override
            public void run() {
                SharedPreferences searchSP = ctx.getApplicationContext()
                        .getSharedPreferences(
                                "search_flight",
                                Context.MODE_PRIVATE);
                final String searchDataStr = searchSP.getString("search_flight", "");

                PlaneCity2 inCity, outCity;
                Calendar startDate, endDate;

                // With no saved search, the departure city is the located city, or Beijing if
                // there is none. The arrival city is Shanghai, or Beijing when departure is
                // Shanghai, so the two always differ.
                if (TextUtils.isEmpty(searchDataStr)) {
                    outCity = new PlaneCity2();
                    inCity = new PlaneCity2();

                    if (!TextUtils.isEmpty(AppConfig.DeviceInfo.LocationInfo2.city)) {
                        outCity.setNameThenQueryCode(AppConfig.DeviceInfo.LocationInfo2.city);
                    } else {
                        outCity.setNameThenQueryCode("北京");
                    }

                    if (outCity.getName().equals("上海")) {
                        inCity.setNameThenQueryCode("北京");
                    } else {
                        inCity.setNameThenQueryCode("上海");
                    }

                    // 默认搜索条件，出发日期为明天
                    startDate = DateUtils.getCurrentCalendar();
                    // Today plus one day.
                    startDate.add(Calendar.DATE, 1);

                    // 默认搜索条件，返回日期为三天后
                    endDate = DateUtils.getCurrentCalendar();
                    // Today plus three days, which is two days after departure; the fallback below
                    // keeps the same gap.
                    endDate.add(Calendar.DATE, 3);
                } else {
                    // The stored string has fields separated by '#': departure city JSON, arrival
                    // city JSON, then an optional departure date and return date in yyyy-MM-dd.
                    // The first two fields are needed, because dataArr[1] is read unconditionally.
                    String[] dataArr = searchDataStr.split("#");

                    String depStr = "";
                    if (dataArr.length >= 3) {
                        depStr = dataArr[2];
                    }

                    String returnStr = "";
                    if (dataArr.length >= 4) {
                        returnStr = dataArr[3];
                    }

                    final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                    outCity = new Gson().fromJson(dataArr[0], PlaneCity2.class);
                    inCity = new Gson().fromJson(dataArr[1], PlaneCity2.class);

                    Date depDate = null, returnDate = null;

                    if (!depStr.isEmpty()) {
                        try {
                            depDate = df.parse(depStr);
                        } catch (Exception e) {
                            Log.w("SPCacheController", "搜索记录解析出发日期失败，出发日期为：" + depStr);
                        }
                    }

                    // A departure date is kept only if it parsed and is not before today;
                    // otherwise departure falls back to tomorrow.
                    if (depDate != null && isNotBeforeToday(depStr)) {
                        startDate = DateUtils.getCurrentCalendar();
                        startDate.setTime(depDate);
                    } else {
                        startDate = DateUtils.getCurrentCalendar();
                        startDate.add(Calendar.DATE, 1);
                    }

                    if (!returnStr.isEmpty()) {
                        try {
                            returnDate = df.parse(returnStr);
                        } catch (Exception e) {
                            Log.w("SPCacheController", "搜索记录解析到达日期失败，到达日期为：" + returnStr);
                        }
                    }

                    // A return date is kept only if it parsed and is on or after the chosen
                    // departure date. Otherwise return is departure plus two days; for example, a
                    // stored return earlier than departure becomes departure plus 2.
                    if (returnDate != null && returnStr.compareTo(df.format(startDate.getTime())) >= 0) {
                        endDate = DateUtils.getCurrentCalendar();
                        endDate.setTime(returnDate);
                    } else {
                        endDate = DateUtils.getCurrentCalendar();
                        endDate.setTime(startDate.getTime());
                        endDate.add(Calendar.DATE, 2);
                    }
                }

                final PlaneCity2 city1 = outCity;
                final PlaneCity2 city2 = inCity;
                final Calendar date1 = startDate;
                final Calendar date2 = endDate;

                // A null callback is skipped, so the loaded values are then dropped.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSearchLoaded(city1, city2, date1, date2);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Plain string comparison works because yyyy-MM-dd sorts the same way as the dates it holds.
     */
    private static boolean isNotBeforeToday(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String today = df.format(DateUtils.getCurrentCalendar().getTime());
        return date.compareTo(today) >= 0;
    }

    /**
     * 缓存某一个订单，用于在某些时候恢复
     */
    public static void saveCacheOrder(final Context context,
            final OrderModel order) {
        // Saves run one after another on a single background thread, in call order.
        orderWriter.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getApplicationContext()
                        .getSharedPreferences(
                                "cache_order",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // A null order is stored as "", which loadCacheOrder reads back as null.
                editor.putString("cache_order", order != null ? new Gson()
                        .toJson(order, new TypeToken<OrderModel>() {
                        }.getType()) : "");
                editor.commit();
            }
        });
    }

    /**
     * 读取之前缓存下来的一个订单
     */
    public static void loadCacheOrder(final Context context, final Type type,
            final OrderCacheCallback callback) {

        // Reads on its own thread, not through orderWriter, so it is not ordered after saves that
        // are still pending.
        new Thread() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getApplicationContext()
                        .getSharedPreferences(
                                "cache_order",
                                Context.MODE_PRIVATE);
                String jsonStr = sharedPreferences.getString("cache_order", "");

                // type lets the caller choose the concrete class; it must be OrderModel or a
                // subclass, because the result is cast to OrderModel.
                final OrderModel order = TextUtils.isEmpty(jsonStr) ? null
                        : (OrderModel) new Gson().fromJson(jsonStr, type);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onOrderLoaded(order);
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * 直接缓存订单的Json字符串
     */
    public static void saveCacheOrderJson(final Context context,
            final String jsonStr) {
        // Writes the same key as saveCacheOrder, so jsonStr must be parsable by loadCacheOrder
        // with the caller's type. It runs on the same thread as saveCacheOrder, in call order.
        orderWriter.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getApplicationContext()
                        .getSharedPreferences(
                                "cache_order",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // A null jsonStr removes the key, and loadCacheOrder then reads back null.
                editor.putString("cache_order", jsonStr);
                editor.commit();
            }
        });
    }

    public static void saveUcenterMsg(Context context, String jsonstr) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(
                        "ucentermsg",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ucentermsg", jsonstr);
        editor.commit();
    }

    /**
     * 用户中心消息缓存
     */
    public static String getUcenterMsg(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(
                        "ucentermsg",
                        Context.MODE_PRIVATE);
        // Returns "[]", an empty JSON array, when nothing has been saved.
        return sharedPreferences.getString("ucentermsg", "[]");
    }

    /**
     * 用户中心广播缓存
     */
    public static void saveUcenterBroadcast(Context context, String jsonstr) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(
                        "ucenterbroadcast",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ucenterbroadcast", jsonstr);
        editor.commit();
    }

    /**
     * 用户中心广播缓存
     */
    public static String getUcenterBroadcast(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(
                        "ucenterbroadcast",
                        Context.MODE_PRIVATE);
        // Returns "[]", an empty JSON array, when nothing has been saved.
        return sharedPreferences.getString("ucenterbroadcast", "[]");
    }

    /**
     * Called on the main thread with null when no order is cached.
     */
    public static interface OrderCacheCallback {
        /**
         * 订单读取回调
         */
        void onOrderLoaded(OrderModel order);
    }

    /**
     * Always called on the main thread, with both cities and both dates non-null.
     */
    public static interface SearchFlightCallback {
        /**
         * 装载上一次的搜索记录
         *
         * @param outCity 出发城市
         * @param inCity 到达城市
         * @param date1 出发日期
         * @param date2 返回日期
         */
        void onSearchLoaded(PlaneCity2 outCity, PlaneCity2 inCity,
                Calendar date1, Calendar date2);
    }

    /**
     * Receives the cached request on the main thread, or null when nothing is cached.
     */
    public static interface Plane2stCheckPriceRequestCallBack {
        void cachedPlane2stCheckPriceRequest(Plane2stCheckPriceRequest cacheBean);
    }

    /**
     * Reads the order JSON that saveCacheOrderJson stored back as a second price-check request,
     * null when nothing is cached; the callback runs on the main thread.
     */
    public static void getPlane2stCheckPriceRequestCache(final Context context,
            final Plane2stCheckPriceRequestCallBack callback) {
        new Thread() {
            @Override
            public void run() {
                String jsonStr = context.getApplicationContext()
                        .getSharedPreferences("cache_order", Context.MODE_PRIVATE)
                        .getString("cache_order", "");
                // The whole "cache_order" JSON is parsed as a Plane2stCheckPriceRequest; an empty
                // entry gives null.
                final Plane2stCheckPriceRequest request = TextUtils.isEmpty(jsonStr) ? null
                        : new Gson().fromJson(jsonStr, Plane2stCheckPriceRequest.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is not null-checked here, unlike the other loaders, so
                        // callers must pass one.
                        callback.cachedPlane2stCheckPriceRequest(request);
                    }
                });
            }
        }.start();
    }
}
