/*
 * Keeps one shared instance that reacts to a Plane2stCheckPriceEvent reply on the main thread and
 * chooses what to store through SpCacheController.saveCacheOrderJson. For codes 10000 and 50001 it
 * stores sessionId when holder exists and its auto-save box is checked, and an empty string
 * otherwise. Other codes store nothing.
 */
package com.quavitia.plane2.module.checkprice.order;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.ui.activity.holder.OtaFooterHolder;

import de.greenrobot.event.EventBus;

public class OrderCheckManager {
    private static OrderCheckManager instance = new OrderCheckManager();
    private OtaFooterHolder holder;
    private Plane2stCheckPriceRequest request;
    private String sessionId;

    private OrderCheckManager() {
    }

    public static OrderCheckManager getInstance() {
        return instance;
    }

    public void onEventMainThread(Plane2stCheckPriceEvent event) {
        // Both codes count as a usable reply here, so a changed price is cached the same way as a
        // confirmed one.
        if (event.getApiCode() == 10000 || event.getApiCode() == 50001) {
            if (holder != null && holder.isAutoSaveChecked()) {
                SpCacheController.saveCacheOrderJson(AppContextUtils.getContext(), sessionId);
            } else {
                SpCacheController.saveCacheOrderJson(AppContextUtils.getContext(), "");
            }
        }
        // Runs for every reply code, so one registration handles exactly one event.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public Plane2stCheckPriceRequest getCheckPriceRequest() {
        return request;
    }
}
