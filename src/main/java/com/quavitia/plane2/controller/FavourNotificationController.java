/*
 * Fetches favour notifications from the "favournotify" request and keeps them as a JSON list
 * through SpCacheController. fetchNotification starts a request and returns the cached unexpired
 * notification at once. The response arrives later through EventBus in onEventMainThread, which
 * rewrites the cache and passes the first item to the listener. The controller registers itself
 * with EventBus when it requests and unregisters when a response arrives.
 */
package com.quavitia.plane2.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.eventbus.FavournotifyEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FavourNotificationController {
    private Context context;
    private FavourNotificationListener listener;
    private Gson gson = new Gson();

    public FavourNotificationController(Context context, FavourNotificationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns what was cached before this request, because the response only arrives later through
     * onEventMainThread.
     */
    public FavourNotification fetchNotification() {
        requestNotifications();
        return loadCachedNotification();
    }

    /**
     * Returns the first cached entry whose endtime is after now, and counts the entries scanned
     * before it as expired. Entries after the match are not checked. For example, with [expired A,
     * valid B, expired C] it returns B and removes only A.
     */
    public FavourNotification loadCachedNotification() {
        String saveNotification = SpCacheController.getFavourNotifyJson(context);
        if (!TextUtils.isEmpty(saveNotification)) {
            TypeToken<ArrayList<FavourNotification>> typeToken = new TypeToken<ArrayList<FavourNotification>>() {};
            ArrayList<FavourNotification> ailist = (ArrayList) gson.fromJson(saveNotification, typeToken.getType());

            FavourNotification notification = null;
            final ArrayList<FavourNotification> expired = new ArrayList<FavourNotification>();
            for (FavourNotification n : ailist) {
                if (!TextUtils.isEmpty(n.getEndtime()) && DateUtils.isAfterNow(n.getEndtime(), "yyyy-MM-dd HH:mm:ss")) {
                    notification = n;
                    break;
                } else {
                    expired.add(n);
                }
            }
            // 删除广告列表中的已过期广告
            if (expired.size() > 0) {
                // The pruning and rewrite run on a background thread; the result is returned
                // without waiting for them.
                new Thread() {
                    @Override
                    public void run() {
                        for (FavourNotification n : expired) {
                            ailist.remove(n);
                        }
                        SpCacheController.saveFavourNotifyJson(context, gson.toJson(ailist, new TypeToken<ArrayList<FavourNotification>>() {}.getType()));
                    }
                }.start();
            }

            return notification;
        }
        // An empty or missing cache string gives null.
        return null;
    }

    public void requestNotifications() {
        // The registration check keeps repeated requests from registering this controller twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        HttpExecutor.getInstance().getRequest(context, "favournotify", null,
                FavournotifyEvent.class, null, this);
    }

    /**
     * Unregisters on every response, so only a new requestNotifications call receives further
     * events.
     */
    public void onEventMainThread(final FavournotifyEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Only apiCode 10000 updates the cache and notifies the listener. Any other code clears
        // the cached JSON.
        if (event.getApiCode() == 10000) {
            // 弹出一个消息提示
            if (FeatureFlags.showFavourToast && !event.getData().isEmpty()) {
                // The toast and the listener use get(0) only when event.getData() is non-empty.
                // The listener must also be non-null.
                Toast.makeText(context, event.getData().get(0).getContent(), Toast.LENGTH_SHORT).show();
            }
            // 写入缓存
            new Thread() {
                @Override
                public void run() {
                    SpCacheController.saveFavourNotifyJson(context, gson.toJson(event.getData(), new TypeToken<ArrayList<FavourNotification>>() {}.getType()));
                }
            }.start();
            // An empty list gives null, which hides a notification shown from the cache.
            this.listener.onNotificationReceived(event.getData().isEmpty() ? null : event.getData().get(0));
        } else {
            // Storing "" makes the next loadCachedNotification call return null.
            SpCacheController.saveFavourNotifyJson(context, "");
        }
    }

    public void setListener(FavourNotificationListener listener) {
        this.listener = listener;
    }

    public static interface FavourNotificationListener {
        /**
         * 接收到最新消息后执行的动作
         */
        void onNotificationReceived(FavourNotification notification);
    }
}
