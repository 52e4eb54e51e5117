/*
 * Builds and sends the second price check, which carries the filled-in order form, using one
 * shared instance. Before execute runs, a caller must supply the first-check result and ota
 * through reset, and the four form holders through their setters. execute reads the passengers,
 * the contact and, when enabled, the delivery receiver from the holders. It stops with the loading
 * view hidden as soon as a holder's refreshData returns false. Otherwise it adds price, seat and
 * session data from the first check, serializes the request with Gson and posts it as one content
 * form field to OrderPricecheck. On a 10000 or 50001 reply, the handler stores that JSON in
 * SpCacheController when the footer check is on, or stores an empty string when it is off.
 */
package com.quavitia.plane2.module.checkprice.order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderFillContactHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderFillPassengerHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderFootHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderReimbursementHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 2次验价执行者
 */
public class Plane2StOrderCheckPriceExecuteImpl implements IOrderCheckPriceExecute {
    /**
     * Eager singleton, so the holders and the last built request stay in place between orders
     * until they are replaced.
     */
    private static Plane2StOrderCheckPriceExecuteImpl instance = new Plane2StOrderCheckPriceExecuteImpl();

    private Plane1stCheckPrice plane1stCheckPrice;
    private OTABean ota;
    /***************************************************************************
     * 订单相关数据
     ***************************************************************************/
    private PlaneCommitOrderFillContactHolder contactHolder;
    private PlaneCommitOrderFootHolder footHolder;
    private PlaneCommitOrderReimbursementHolder reimbursementHolder;
    private PlaneCommitOrderFillPassengerHolder passengerHolder;

    /***************************************************************************
     * 请求报文内容
     ***************************************************************************/
    private String content;
    /**
     * Replaced by a new object on every execute; the getter returns the request from the most
     * recent run, even when that run stopped early.
     */
    private Plane2stCheckPriceRequest plane2stCheckPriceRequest;

    private Plane2StOrderCheckPriceExecuteImpl() {
    }

    public static Plane2StOrderCheckPriceExecuteImpl getInstance() {
        return instance;
    }

    public Plane2StOrderCheckPriceExecuteImpl reset(Plane1stCheckPrice plane1stCheckPrice, OTABean ota) {
        this.plane1stCheckPrice = plane1stCheckPrice;
        this.ota = ota;
        return instance;
    }

    @Override
    public void execute() {
        // Cleared first, so a run that stops early does not keep the previous order's JSON.
        content = "";
        plane2stCheckPriceRequest = new Plane2stCheckPriceRequest();
        // Both dm here and siteNo below come from ota.getOtaDetail(), so reset must have supplied
        // an ota with details.
        plane2stCheckPriceRequest.setDm(ota.getOtaDetail().getDm());
        plane2stCheckPriceRequest.setFlightdate(plane1stCheckPrice.getFlight().getFormatDate());
        //乘机人
        List<Plane2stCheckPriceRequestBase.Plane2stPassenger> passengers = new ArrayList<Plane2stCheckPriceRequestBase.Plane2stPassenger>();
        // Returning here happens before EventBus registration and before any request, so no reply
        // handler runs for this attempt.
        if (!passengerHolder.refreshData()) {
            UIUtils.getForegroundActivity().hideLoading();
            return;
        }
        // The raw cast treats the holder data as PlanePassenger2 objects; each becomes one
        // Plane2stPassenger, in the same order.
        for (PlanePassenger2 passenger : (List<PlanePassenger2>) (List) passengerHolder.getData()) {
            Plane2stCheckPriceRequestBase.Plane2stPassenger plane2stPassenger = new Plane2stCheckPriceRequestBase.Plane2stPassenger(passenger);
            passengers.add(plane2stPassenger);
        }
        plane2stCheckPriceRequest.setPassengerinfo(passengers);
        //联系人
        if (!contactHolder.refreshData()) {
            UIUtils.getForegroundActivity().hideLoading();
            return;
        }
        Plane2stCheckPriceRequestBase.Plane2stLinkMan linkmaninfo = new Plane2stCheckPriceRequestBase.Plane2stLinkMan();
        linkmaninfo.setName(contactHolder.getData().getName());
        linkmaninfo.setPhonenum(contactHolder.getData().getPhonenum());
        plane2stCheckPriceRequest.setLinkmaninfo(linkmaninfo);
        //快递
        if (reimbursementHolder.getEnabled()) {
            if (!reimbursementHolder.refreshData()) {
                UIUtils.getForegroundActivity().hideLoading();
                return;
            }
            Plane2stCheckPriceRequestBase.Plane2stReceiver receiverinfo = reimbursementHolder.getData();
            plane2stCheckPriceRequest.setReceiverinfo(receiverinfo);
        }
        //报文
        plane2stCheckPriceRequest.setPrice(plane1stCheckPrice.getPrice());
        plane2stCheckPriceRequest.setSeatspacecode(plane1stCheckPrice.getFlight().getSeatspacecode());
        plane2stCheckPriceRequest.setSessid(plane1stCheckPrice.getSessid());
        plane2stCheckPriceRequest.setSiteno(ota.getOtaDetail().getSiteNo());
        plane2stCheckPriceRequest.setStaticdata(plane1stCheckPrice.getStaticdata());

        // The TypeToken gives Gson the declared request type for serialization.
        content = new Gson().toJson(plane2stCheckPriceRequest, new TypeToken<Plane2stCheckPriceRequest>() {
        }.getType());
        // Registration happens only after every holder has returned true, so a run that stops
        // early never subscribes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //请求
        Map<String, String> mapEntity = new HashMap<String, String>();
        // The whole request travels as a single JSON string in the form field named content.
        mapEntity.put("content", content);
        HttpExecutor.getInstance().postFormParams(UIUtils.getContext(),
                "OrderPricecheck", null,
                mapEntity, Plane2stCheckPriceEvent.class, null, this);
    }


    public void onEventMainThread(Plane2stCheckPriceEvent event) {
        // Same success codes as the first check; on any other code the cached order JSON is left
        // untouched.
        if (event.getApiCode() == 10000 || event.getApiCode() == 50001) {
            //缓存报文
            if (footHolder.isCheck()) {
                SpCacheController.saveCacheOrderJson(UIUtils.getContext(), content);
            } else {
                SpCacheController.saveCacheOrderJson(UIUtils.getContext(), "");
            }
        }
        // Unregistering comes after caching here, which is the reverse of the first stage's order.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public PlaneCommitOrderFillContactHolder getContactHolder() {
        return contactHolder;
    }

    /**
     * execute uses every holder without a null check, including the reimbursement holder just to
     * call getEnabled, so all four setters must be called first.
     */
    public void setContactHolder(PlaneCommitOrderFillContactHolder contactHolder) {
        this.contactHolder = contactHolder;
    }

    public PlaneCommitOrderFootHolder getFootHolder() {
        return footHolder;
    }

    public void setFootHolder(PlaneCommitOrderFootHolder footHolder) {
        this.footHolder = footHolder;
    }

    public PlaneCommitOrderReimbursementHolder getReimbursementHolder() {
        return reimbursementHolder;
    }

    public void setReimbursementHolder(PlaneCommitOrderReimbursementHolder reimbursementHolder) {
        this.reimbursementHolder = reimbursementHolder;
    }

    public PlaneCommitOrderFillPassengerHolder getPassengerHolder() {
        return passengerHolder;
    }

    public void setPassengerHolder(PlaneCommitOrderFillPassengerHolder passengerHolder) {
        this.passengerHolder = passengerHolder;
    }

    public Plane2stCheckPriceRequest getPlane2stCheckPriceRequest() {
        return plane2stCheckPriceRequest;
    }

    /**
     * Any request set here is discarded by the next execute, which always builds a new one.
     */
    public void setPlane2stCheckPriceRequest(Plane2stCheckPriceRequest plane2stCheckPriceRequest) {
        this.plane2stCheckPriceRequest = plane2stCheckPriceRequest;
    }
}
