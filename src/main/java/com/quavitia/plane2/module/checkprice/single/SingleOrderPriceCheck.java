/*
 * Builds the one-way order price check from an OrderModel passed in through setParams and posts it
 * as JSON in one content form field to OrderPricecheck. confirmPay sets START and notifies
 * listeners, then copies session key, price and static data, the flight date and seat-space code,
 * site data, passengers, the contact person and, when chosen, the receiver into a
 * Plane2stCheckPriceRequest. onEventMainThread maps reply code 10000 to SUCCESS, 50001 to CHANGED
 * and every other code to FAILED. release drops the order.
 */
package com.quavitia.plane2.module.checkprice.single;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.model.FirstCheckPriceModel;
import com.quavitia.plane2.model.OneWayRequest;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.model.SearchConfig;
import com.quavitia.plane2.module.checkprice.AbstractPriceCheck;
import com.quavitia.plane2.module.checkprice.PriceCheckState;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleOrderPriceCheck extends AbstractPriceCheck<Plane2stCheckPrice> {
    /**
     * Must be set through setParams before confirmPay, which reads from it and its parts directly.
     */
    private OrderModel order;

    @Override
    public void confirmPay(PlanePayChannelFragment.PayChannelType payChannel) {
        registerEventBus();
        state = PriceCheckState.START;
        notifyStarted();
        OtaInfo ota = order.getContact();
        // getOrder must return a OneWayRequest here; any other type makes this cast throw
        // ClassCastException.
        OneWayRequest trip = (OneWayRequest) order.getOrder();
        ArrayList<PassengerInfo> passengers = order.getSegments();
        ContactModel contact = order.getServiceOptions();
        SearchConfig checkState = order.getCheckState();
        FirstCheckPriceModel session = order.getSession();

        Plane2stCheckPriceRequest request = new Plane2stCheckPriceRequest();
        request.setSessid(session.getKey());
        // Unlike the round-trip request, the flight date and a single seat-space code are set
        // directly on the request rather than on its price object.
        request.setFlightdate(trip.getCity());
        request.setSeatspacecode(trip.getFlight().getCancelRule());
        request.setPrice(session.getPrice());
        request.setStaticdata(session.getStaticData());
        request.setSiteno(ota.getSiteNo());
        request.setDm(ota.getDm());
        List<Plane2stCheckPriceRequestBase.Plane2stPassenger> passengerList = new ArrayList<Plane2stCheckPriceRequestBase.Plane2stPassenger>();
        // One Plane2stPassenger per PassengerInfo, kept in list order; an empty list is sent as an
        // empty passenger array.
        for (PassengerInfo passenger : passengers) {
            passengerList.add(new Plane2stCheckPriceRequestBase.Plane2stPassenger(passenger));
        }
        request.setPassengerinfo(passengerList);
        Plane2stCheckPriceRequestBase.Plane2stLinkMan manContact = new Plane2stCheckPriceRequestBase.Plane2stLinkMan();
        manContact.setName(contact.getName());
        manContact.setPhonenum(contact.getPhone());
        request.setLinkmaninfo(manContact);
        // Receiver info is added only when both flags are true. The (int) cast drops any fraction
        // of the threshold, so 12.9 would be sent as 12.
        if (order.isInsuranceChosen() && order.isPayable()) {
            Plane2stCheckPriceRequestBase.Plane2stReceiver receiver = new Plane2stCheckPriceRequestBase.Plane2stReceiver(checkState.getContact());
            receiver.setExpressType(checkState.getIndex());
            receiver.setAmount((int) checkState.getThreshold());
            request.setReceiverinfo(receiver);
        }

        // The explicit TypeToken makes Gson serialize by the declared request type.
        String requestContent = new Gson().toJson(request, new TypeToken<Plane2stCheckPriceRequest>() {
        }.getType());
        Map<String, String> params = new HashMap<>();
        params.put("content", requestContent);

        HttpExecutor.getInstance().postFormParams(AppContextUtils.getContext()
                , "OrderPricecheck", null, params
                , Plane2stCheckPriceEvent.class, null, this);
    }

    /**
     * Unregisters first, so each confirmPay handles one reply. Code 10000 reaches listeners
     * through notifyProgress and 50001 through notifyResult, both carrying the reply data. Any
     * other code stores a message in info and leaves result as it was.
     */
    public void onEventMainThread(Plane2stCheckPriceEvent event) {
        unregisterEventBus();
        switch (event.getApiCode()) {
            case 10000:
                state = PriceCheckState.SUCCESS;
                result = event.getData();
                notifyProgress(result);
                break;
            case 50001:
                state = PriceCheckState.CHANGED;
                result = event.getData();
                notifyResult(result);
                break;
            default:
                state = PriceCheckState.FAILED;
                String msg = event.getMsg();
                // A null or empty server message falls back to a fixed default text, so info is
                // never null or empty here.
                info = (msg == null || msg.isEmpty())
                        ? "二次验价失败"
                        : msg;
                notifyMessage(info);
                break;
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        order = (OrderModel) params.get("order");
    }

    @Override
    public void release() {
        super.release();
        order = null;
    }
}
