/*
 * Builds and sends the second price check, posting the whole order as JSON after the order form
 * sections are read. Before submit, callers must call reset with the first-stage result and the
 * OTA bean and pass in the four form holders through the setters. submit reads the passenger,
 * contact and, when enabled, reimbursement holders, and stops with loading hidden as soon as one
 * holder's refreshData returns false. It then copies price, seat, session and static data from the
 * first-stage result, serializes the request with Gson into content, and posts it to
 * "OrderPricecheck". The reply handler reads the same content field to cache the order when the
 * check succeeds.
 */
package com.quavitia.plane2.module.checkprice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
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

public class Plane2stCheckPriceModule implements ICheckPrice {
    /**
     * Replaced by a new request on every submit, even one that stops early.
     */
    private Plane2stCheckPriceRequest plane2stCheckPriceRequest;

    private PlaneCommitOrderReimbursementHolder reimbursementHolder;
    private PlaneCommitOrderFillPassengerHolder passengerHolder;
    private PlaneCommitOrderFillContactHolder contactHolder;
    private PlaneCommitOrderFootHolder footHolder;
    private OTABean ota;
    private Plane1stCheckPrice plane1stCheckPrice;
    private static Plane2stCheckPriceModule instance = new Plane2stCheckPriceModule();
    /**
     * JSON of the request last sent; the reply handler saves exactly this text to the order cache.
     */
    private String content;

    private Plane2stCheckPriceModule() {

    }

    public static Plane2stCheckPriceModule getInstance() {
        return instance;
    }

    /**
     * Leaves the holders alone; they keep whatever the setters last assigned.
     */
    public Plane2stCheckPriceModule reset(Plane1stCheckPrice the1stCheckPrice,
                                          OTABean theota) {
        plane1stCheckPrice = the1stCheckPrice;
        ota = theota;
        return instance;
    }

    @Override
    public void submit() {
        // Cleared first, so a submit that stops on form data does not keep the previous request's
        // JSON.
        content = "";
        plane2stCheckPriceRequest = new Plane2stCheckPriceRequest();

        // Insurance and mode come from the first-stage result's offer, while dm and site number
        // come from the OTA bean passed to reset.
        plane2stCheckPriceRequest.setOtamode(plane1stCheckPrice.getOta().getMode());
        plane2stCheckPriceRequest.setOtainsurancetypeid(plane1stCheckPrice.getOta()
                .getInsurance().getId());
        plane2stCheckPriceRequest.setDm(ota.getOtaDetail().getDm());
        plane2stCheckPriceRequest.setFlightdate(plane1stCheckPrice.getFlight().getFormatDate());
        List<Plane2stCheckPriceRequest.Plane2stPassenger> passengers = new ArrayList<Plane2stCheckPriceRequest.Plane2stPassenger>();
        // Returns before EventBus registration, so stopping here leaves no subscription; fields
        // already set on the new request are kept but never posted.
        if (!passengerHolder.refreshData()) {
            UIUtils.getForegroundActivity().hideLoading();
            return;
        }
        // The double cast through a raw List is unchecked; an element that is not a
        // PlanePassenger2 fails with ClassCastException inside this loop.
        for (PlanePassenger2 passenger : (List<PlanePassenger2>) (List) passengerHolder.getData()) {
            Plane2stCheckPriceRequest.Plane2stPassenger plane2stPassenger = new Plane2stCheckPriceRequest.Plane2stPassenger(passenger);
            // Every passenger gets the same insurance amount, id and name from the first-stage
            // offer.
            plane2stPassenger.setInsuranceamount(plane1stCheckPrice.getOta()
                    .getInsurance().getAmount());
            plane2stPassenger.setInsuranceid(plane1stCheckPrice.getOta().getInsurance()
                    .getId());
            plane2stPassenger.setInsurancename(plane1stCheckPrice.getOta().getInsurance()
                    .getName());
            passengers.add(plane2stPassenger);
        }
        plane2stCheckPriceRequest.setPassengerinfo(passengers);

        if (!contactHolder.refreshData()) {
            UIUtils.getForegroundActivity().hideLoading();
            return;
        }
        Plane2stCheckPriceRequest.Plane2stLinkMan linkmaninfo = new Plane2stCheckPriceRequest.Plane2stLinkMan();
        linkmaninfo.setName(contactHolder.getData().getName());
        linkmaninfo.setPhonenum(contactHolder.getData().getPhonenum());
        plane2stCheckPriceRequest.setLinkmaninfo(linkmaninfo);

        // When the reimbursement section is disabled, receiverinfo stays null, and Gson by default
        // leaves null fields out of the JSON.
        if (reimbursementHolder.getEnabled()) {
            if (!reimbursementHolder.refreshData()) {
                UIUtils.getForegroundActivity().hideLoading();
                return;
            }
            Plane2stCheckPriceRequest.Plane2stReceiver receiverinfo = reimbursementHolder.getData();
            plane2stCheckPriceRequest.setReceiverinfo(receiverinfo);
        }

        plane2stCheckPriceRequest.setPrice(plane1stCheckPrice.getPrice());
        plane2stCheckPriceRequest.setSeatspacecode(plane1stCheckPrice.getFlight()
                .getSeatspacecode());
        plane2stCheckPriceRequest.setSessid(plane1stCheckPrice.getSessid());
        plane2stCheckPriceRequest.setSiteno(ota.getOtaDetail().getSiteNo());
        plane2stCheckPriceRequest.setStaticdata(plane1stCheckPrice.getStaticdata());

        Gson gson = new Gson();
        // The TypeToken passes the declared request type to Gson for serialization.
        content = gson.toJson(plane2stCheckPriceRequest,
                new TypeToken<Plane2stCheckPriceRequest>() {
                }.getType());
        // Registered only after every form section has passed, so the early returns above never
        // leave this module subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Map<String, String> mapEntity = new HashMap<String, String>();
        // The whole order is posted as a single form field named content.
        mapEntity.put("content", content);

        HttpExecutor.getInstance().postFormParams(UIUtils.getContext(),
                "OrderPricecheck", null, mapEntity,
                Plane2stCheckPriceEvent.class, null,
                this);

    }

    public void onEventMainThread(Plane2stCheckPriceEvent event) {
        // cache the request only after a successful check and when the foot option is checked
        if (event.getApiCode() == 10000
                || event.getApiCode() == 50001) {
            // A checked foot option saves the sent JSON; otherwise the cache is overwritten with
            // an empty string, so an earlier order is not kept.
            if (footHolder.isCheck()) {
                SpCacheController.saveCacheOrderJson(UIUtils.getContext(), content);
            } else {
                SpCacheController.saveCacheOrderJson(UIUtils.getContext(), "");
            }
        }
        // Unregisters on every reply code; failure codes do nothing else here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public PlaneCommitOrderFillContactHolder getContactHolder() {
        return contactHolder;
    }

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

    public void setReimbursementHolder(
            PlaneCommitOrderReimbursementHolder reimbursementHolder) {
        this.reimbursementHolder = reimbursementHolder;
    }

    public PlaneCommitOrderFillPassengerHolder getPassengerHolder() {
        return passengerHolder;
    }

    public void setPassengerHolder(
            PlaneCommitOrderFillPassengerHolder passengerHolder) {
        this.passengerHolder = passengerHolder;
    }

    public Plane2stCheckPriceRequest getPlane2stCheckPriceRequest() {
        return plane2stCheckPriceRequest;
    }

    public void setPlane2stCheckPriceRequest(
            Plane2stCheckPriceRequest plane2stCheckPriceRequest) {
        this.plane2stCheckPriceRequest = plane2stCheckPriceRequest;
    }

}
