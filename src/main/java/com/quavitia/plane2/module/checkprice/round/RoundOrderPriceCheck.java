/*
 * Builds the round-trip order price check from an OrderModel passed in through setParams, sends
 * it, and turns the reply into a state plus a listener notice. confirmPay reads the ota info, both
 * trip legs, passengers, contact person and session from the order. It fills a
 * PlaneRound2stCheckPriceRequest and posts it as JSON in one content form field to
 * OrderPricecheck. onEventMainThread maps reply code 10000 to SUCCESS, 50001 to CHANGED and every
 * other code to FAILED. release drops the order, so setParams must run again before the next
 * confirmPay.
 */
package com.quavitia.plane2.module.checkprice.round;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPrice;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPriceRequest;
import com.quavitia.plane2.eventbus.round.GetRoundOrderPriceCheckEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.model.FirstCheckPriceModel;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.model.RoundTripRequest;
import com.quavitia.plane2.model.SearchConfig;
import com.quavitia.plane2.module.checkprice.AbstractPriceCheck;
import com.quavitia.plane2.module.checkprice.PriceCheckState;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoundOrderPriceCheck extends AbstractPriceCheck<PlaneRound2stCheckPrice> {
    /**
     * Must be set through setParams before confirmPay, which reads from it directly.
     */
    private OrderModel order;

    @Override
    public void confirmPay(PlanePayChannelFragment.PayChannelType payChannel) {
        registerEventBus();
        state = PriceCheckState.START;
        notifyStarted();
        OtaInfo ota = order.getContact();
        // getOrder must return a RoundTripRequest here; any other type makes this cast throw
        // ClassCastException.
        RoundTripRequest trip = (RoundTripRequest) order.getOrder();
        ArrayList<PassengerInfo> passengers = order.getSegments();
        ContactModel contact = order.getServiceOptions();
        SearchConfig checkState = order.getCheckState();
        FirstCheckPriceModel session = order.getSession();

        PlaneRound2stCheckPriceRequest request = new PlaneRound2stCheckPriceRequest();
        request.setSessid(session.getKey());
        request.setPrice(session.getPrice());
        request.setStaticdata(session.getStaticData());
        // Filled after setPrice, on whatever getPrice then returns. The outbound leg fills the
        // f-prefixed seat-space fields and the return leg fills the b-prefixed ones.
        com.quavitia.plane2.bean.round.PlaneRound2stCheckPriceRequest.Plane2stPrice planePrice = request.getPrice();
        planePrice.setFseatspacecode(trip.getOutboundFlight().getCancelRule());
        planePrice.setFseatspace(trip.getOutboundFlight().getRemark());
        planePrice.setBseatspacecode(trip.getReturnFlight().getCancelRule());
        planePrice.setBseatspace(trip.getReturnFlight().getRemark());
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
        // Receiver info is added only when both flags are true; otherwise the field stays unset.
        // The (int) cast drops any fractional part of the threshold, so 12.9 would be sent as 12.
        if (order.isInsuranceChosen() && order.isPayable()) {
            Plane2stCheckPriceRequestBase.Plane2stReceiver receiver = new Plane2stCheckPriceRequestBase.Plane2stReceiver(checkState.getContact());
            receiver.setExpressType(checkState.getIndex());
            receiver.setAmount((int) checkState.getThreshold());
            request.setReceiverinfo(receiver);
        }

        String requestContent = new Gson()
                .toJson(request, new TypeToken<PlaneRound2stCheckPriceRequest>() {
                }.getType());
        Map<String, String> params = new HashMap<>();
        params.put("content", requestContent);

        HttpExecutor.getInstance().postFormParams(AppContextUtils.getContext()
                , "OrderPricecheck", null, params
                , GetRoundOrderPriceCheckEvent.class
                , null, this);
    }

    /**
     * Unregisters first, so each confirmPay handles one reply. Only codes 10000 and 50001 store
     * the event data in result; on failure result is left untouched and info gets the server
     * message.
     */
    public void onEventMainThread(GetRoundOrderPriceCheckEvent event) {
        unregisterEventBus();
        switch (event.getApiCode()) {
            case 10000:
                state = PriceCheckState.SUCCESS;
                result = event.getData();
                // Success goes to notifyProgress while a changed price goes to notifyResult, so
                // listeners can tell the two apart by which callback fires.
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
                // never null or empty on this path.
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
