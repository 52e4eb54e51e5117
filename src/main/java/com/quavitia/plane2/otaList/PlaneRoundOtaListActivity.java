/*
 * Lists booking agents for one chosen round-trip flight pair and leads on to ordering. toTripModel
 * turns a search-result flight into a RoundTripRequest, and start opens this screen with it under
 * "tripModel". loadOtaList sends both legs to the server as JSON, and the GetRoundTripOtaEvent
 * handler refills the adapter. An OtaItemClickEvent of type 1 opens the round-trip detail dialog.
 * onOtaSelected copies the chosen item's cancel rules and seat space onto both legs and moves on
 * to order commit. The fields tripModel, otaList, listView and blockHeight, and showList, come
 * from OtaListBaseActivity.
 */
package com.quavitia.plane2.otaList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;
import com.quavitia.plane2.commitOrder.PlaneRoundCommitOrderActivity;
import com.quavitia.plane2.eventbus.round.GetRoundTripOtaEvent;
import com.quavitia.plane2.model.FlightDomesticModel;
import com.quavitia.plane2.model.LabelInfo;
import com.quavitia.plane2.model.LabeledEntry;
import com.quavitia.plane2.model.LevelEntry;
import com.quavitia.plane2.model.RoundTripPriceItem;
import com.quavitia.plane2.model.RoundTripRequest;
import com.quavitia.plane2.model.TextInfo;
import com.quavitia.plane2.otaList.adapter.OtaListAdapter;
import com.quavitia.plane2.otaList.event.OtaItemClickEvent;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.view.PlaneRoundHeaderView;
import com.quavitia.plane2.utils.GsonHelper;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlaneRoundOtaListActivity extends OtaListBaseActivity
{

    private OtaListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_round_ota_list);
        initViews();

    }

    /**
     * Casts tripModel to RoundTripRequest, so this screen must be opened with one. The two header
     * views bind the same request at indices 1 and 2 in OTA mode. The adapter starts with whatever
     * otaList holds and is refilled when the list reply arrives.
     */
    @Override
    protected void initViews()
    {
        super.initViews();
        RoundTripRequest requestModel = (RoundTripRequest) tripModel;
        ((TextView) (findViewById(R.id.depart_city))).setText(requestModel.getDeparture().getName());
        ((TextView) (findViewById(R.id.arrive_city))).setText(requestModel.getArrival().getName());

        PlaneRoundHeaderView segment1View = (PlaneRoundHeaderView) findViewById(R.id.forward_segment);
        PlaneRoundHeaderView segment2View = (PlaneRoundHeaderView) findViewById(R.id.backward_segment);

        segment1View.setMode(PlaneRoundHeaderView.Mode.OTA);
        segment1View.bindFlight(1, requestModel);

        segment2View.setMode(PlaneRoundHeaderView.Mode.OTA);
        segment2View.bindFlight(2, requestModel);
        adapter = new OtaListAdapter();
        adapter.setItems(otaList);
        listView.setAdapter(adapter);
    }

    /**
     * Writes the forward cancel rule and seat space onto the outbound leg, and the backward ones
     * onto the return leg. This changes the shared request model in place before it goes to the
     * commit-order screen with the item's OtaInfo.
     */
    @Override
    void onOtaSelected(Object model)
    {
        RoundTripPriceItem selectedOtaModel = (RoundTripPriceItem) model;
        RoundTripRequest requestModel = (RoundTripRequest) tripModel;

        FlightDomesticModel outbound = requestModel.getOutboundFlight();
        FlightDomesticModel inbound = requestModel.getReturnFlight();

        outbound.setCancelRule(selectedOtaModel.getForwardCb());
        outbound.setRemark(selectedOtaModel.getForwardSeatSpace());
        inbound.setCancelRule(selectedOtaModel.getBackwardCb());
        inbound.setRemark(selectedOtaModel.getBackwardSeatSpace());

        PlaneRoundCommitOrderActivity.startRoundCommitOrder(this, requestModel, selectedOtaModel.getInsurance());
    }

    /**
     * Builds one parameter map per leg. The return map swaps the codes, so a request from A to B
     * sends from=B, to=A for the backward leg. Each map becomes a JSON string via GsonHelper, sent
     * as the "forward" and "backward" params of getRoundTripOTA. The "company" value is the leg
     * info's title, which buildSegment fills from the segment's company.
     */
    @Override
    protected void loadOtaList()
    {
        RoundTripRequest requestModel = (RoundTripRequest) tripModel;
        FlightDomesticModel departing = requestModel.getOutboundFlight();
        FlightDomesticModel returning = requestModel.getReturnFlight();
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> forward = new HashMap<String, String>();
        forward.put("date", requestModel.getFromCity());
        forward.put("from", requestModel.getDeparture().getCode());
        forward.put("to", requestModel.getArrival().getCode());
        forward.put("company", departing.getInfo().getTitle());
        forward.put("flightno", departing.getFlightNo());

        Map<String, String> backward = new HashMap<String, String>();
        backward.put("date", requestModel.getToCity());
        backward.put("from", requestModel.getArrival().getCode());
        backward.put("to", requestModel.getDeparture().getCode());
        backward.put("company", returning.getInfo().getTitle());
        backward.put("flightno", returning.getFlightNo());

        params.put("forward", GsonHelper.getInstance().toJson(forward));
        params.put("backward", GsonHelper.getInstance().toJson(backward));

        HttpExecutor.getInstance().getRequest(this, "getRoundTripOTA", params, GetRoundTripOtaEvent.class, null, this);
    }

    /**
     * apiCode 10000 is success. A success with null or empty data shows a retry toast and keeps
     * the current list. Any other code shows a failure toast.
     */
    public void onEventMainThread(GetRoundTripOtaEvent roundOtaEvent)
    {
        if (roundOtaEvent.getApiCode() == 10000)
        {
            ArrayList<RoundTripPriceItem> items = RoundTripPriceItem.fromBeans(roundOtaEvent.getData());
            if (items == null || items.size() == 0)
            {
                ToastUtils.makeToast("没有代理商信息，请重试").show();
            }
            else
            {
                // A blank item goes in at index 0 ahead of the agents, so three agents make a list
                // of four. The adapter gets blockHeight as its spacer height before the list is
                // shown.
                items.add(0, new RoundTripPriceItem());
                otaList = items;
                adapter.setSpacerHeight(blockHeight);
                adapter.setItems(otaList);
                this.showList();
            }
        }
        else
        {
            ToastUtils.makeToast("获取代理商信息失败，请重试").show();
        }

    }

    /**
     * Only type 1 is handled; the event's data must then be a RoundTripPriceItem.
     */
    public void onEventMainThread(final OtaItemClickEvent event)
    {
        if (event.getType() == 1)
        {
            PlaneRoundOTAListDialogActivity.start(this, (RoundTripPriceItem) event.getData());
        }
    }

    public static void start(final Activity context, RoundTripRequest requestModel)
    {
        // toTripModel gives null when a leg's date cannot be parsed; the list needs a request.
        if (requestModel == null)
        {
            return;
        }
        // The request travels as a Serializable extra under "tripModel", and this screen is
        // started without a request code, unlike the dialogs.
        Intent intent = new Intent(context, PlaneRoundOtaListActivity.class);
        intent.putExtra("tripModel", requestModel);
        context.startActivity(intent);
    }

    /**
     * Both legs share the same two cities: outbound runs from departure to arrival on goDate, and
     * inbound runs back on backDate. The from and to entries are built once and set on both legs
     * with their roles swapped.
     */
    public static RoundTripRequest toTripModel(PlaneRoundFlight2 flight)
    {
        PlaneCity2 departCity = flight.getDepart();
        PlaneCity2 arriveCity = flight.getArrive();
        String departDate = flight.getGoDate();
        String backDate = flight.getBackDate();
        LevelEntry from = new LevelEntry(departCity.getCode(), departCity.getName());
        LevelEntry to = new LevelEntry(arriveCity.getCode(), arriveCity.getName());

        RoundTripRequest trip = new RoundTripRequest(departDate, backDate, from, to);
        FlightDomesticModel outbound = buildSegment(flight.getForwardSegment(), departDate);
        // buildSegment returns null when an overnight leg's date cannot be parsed. In that case no
        // request model is built and null is returned.
        FlightDomesticModel inbound = buildSegment(flight.getBackwardSegment(), backDate);
        if (outbound == null || inbound == null)
        {
            return null;
        }

        outbound.setDepartureAirport(from);
        outbound.setArriveAirport(to);
        inbound.setDepartureAirport(to);
        inbound.setArriveAirport(from);

        trip.setOutboundFlight(outbound);
        trip.setReturnFlight(inbound);
        return trip;
    }

    /**
     * Maps one leg of a search result into a FlightDomesticModel whose departure date is start.
     * Departure and arrival airport fields go into two LabelInfo objects.
     */
    private static FlightDomesticModel buildSegment(PlaneRoundFlight2.PlaneRoundFlight2Segment segment, String start)
    {
        FlightDomesticModel info = new FlightDomesticModel();

        TextInfo metaInfo = new TextInfo();
        metaInfo.setName(segment.getCompanyName());
        metaInfo.setTitle(segment.getCompany());
        metaInfo.setSummary(segment.getImage());

        LabelInfo airline = new LabelInfo();
        airline.setText(segment.getDepartAirport());
        airline.setKey(segment.getDepartAirportName());
        airline.setHint(segment.getDepartStation());

        LabelInfo marketing = new LabelInfo();
        marketing.setText(segment.getArriveAirport());
        marketing.setKey(segment.getArriveAirportName());
        marketing.setHint(segment.getArriveStation());

        // Same-day legs keep the arrival date equal to start and never parse it.
        String end = start;
        // Arrival time earlier than departure time means landing on the next day
        if (segment.getArriveTime().compareTo(segment.getDepartTime()) < 0)
        {
            // Times are compared as strings, so both must share one zero-padded form. Depart
            // "23:40" and arrive "01:15" compare negative, and the arrival date becomes start plus
            // 24 hours as formatted by DateUtils.formatDate. Only one day is ever added.
            Date date = DateUtils.parseDate(start);
            if (date == null)
            {
                return null;
            }
            long ms = date.getTime();
            ms += 24 * 60 * 60 * 1000;
            end = DateUtils.formatDate(new Date(ms));
        }

        ArrayList<PlaneFlight2.DuringCity> stops = segment.getStops();
        ArrayList<LabeledEntry> stopCities = new ArrayList<LabeledEntry>();
        // Each stop becomes a LabeledEntry with its arrival time as label and departure time as
        // note. An empty stops list gives an empty segment list.
        for (PlaneFlight2.DuringCity stop : stops)
        {
            LabeledEntry stopCity = new LabeledEntry(stop.getStop_city());
            stopCity.setLabel(stop.getArriveTime());
            stopCity.setNote(stop.getDepartTime());
            stopCities.add(stopCity);
        }

        info.setFlightNo(segment.getFlightNo());
        info.setInfo(metaInfo);
        info.setDepartureDate(start);
        info.setDepartureTime(segment.getDepartTime());
        info.setArriveDate(end);
        info.setArriveTime(segment.getArriveTime());

        info.setAirline(airline);
        info.setMarketingAirline(marketing);
        info.setCabin(segment.getPlaneType());
        info.setCabinClass(segment.getPlaneCode());
        info.setCabinCode(String.valueOf(segment.getPunctualRate()));

        info.setCodeShare(segment.getIsMeals().equals("1"));
        info.setTransit(segment.getIsShared() == 1);
        info.setTerminal(segment.getShareFn_2());
        info.setStops(segment.getStopTimes());
        info.setSegments(stopCities);
        return info;
    }

}
