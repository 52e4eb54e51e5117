/*
 * One-way version of the offer list. onCreate sets the layout and fills two copies of the flight
 * header from the OneWayRequest passed through start. loadOtaList, which the base runs after the
 * progress animation, sends "getOTA" with airport codes, date and flight number. The GetOTAEvent
 * handler turns the reply into OneWayPriceItems, adds an empty header row and shows the list. A
 * ScrollListener moves the title block as the header row scrolls and switches which title copy is
 * visible, using screen positions it captures when the base measures the block height.
 */
package com.quavitia.plane2.otaList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.commitOrder.PlaneSingleCommitOrderActivity;
import com.quavitia.plane2.eventbus.GetOTAEvent;
import com.quavitia.plane2.model.LevelEntry;
import com.quavitia.plane2.model.LabeledEntry;
import com.quavitia.plane2.model.FlightDomesticModel;
import com.quavitia.plane2.model.OneWayPriceItem;
import com.quavitia.plane2.model.OneWayRequest;
import com.quavitia.plane2.model.TextInfo;
import com.quavitia.plane2.model.LabelInfo;
import com.quavitia.plane2.otaList.adapter.OtaListExtraAdapter;
import com.quavitia.plane2.otaList.event.OtaItemClickEvent;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.common.ObeserverListView;
import com.quavitia.plane2.utils.ParseUtils;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PlaneSingleOtaListActivity extends OtaListBaseActivity {

  private OtaListExtraAdapter adapter;
  private ScrollListener scrollListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_plane_single_ota_list);
    initViews();
  }

  @Override
  protected void initViews() {
    super.initViews();

    // The local cast hides the base field; the screen expects a OneWayRequest in the intent.
    OneWayRequest tripModel = (OneWayRequest) this.tripModel;
    FlightDomesticModel planeFlight = tripModel.getFlight();

    // getCity() holds the trip's date string, the same value that loadOtaList sends as "date".
    java.util.Date departureDate = DateUtils.parseDate(tripModel.getCity());
    String dateString = DateUtils.format(departureDate, DateUtils.DISPLAY_DATE_FORMAT);
    String timeString = DateUtils.formatDay(departureDate);

    ((TextView) findViewById(R.id.title_tv)).setText(planeFlight.getInfo().getName() + planeFlight.getFlightNo());
    ((TextView) findViewById(R.id.date_tv)).setText(dateString + " " + timeString);
    ((TextView) findViewById(R.id.title_tv2)).setText(planeFlight.getInfo().getName() + planeFlight.getFlightNo());
    ((TextView) findViewById(R.id.date_tv2)).setText(dateString + " " + timeString);
    ((TextView) findViewById(R.id.depart)).setText(planeFlight.getDepartureAirport().getName());
    ((TextView) findViewById(R.id.depart_time)).setText(planeFlight.getDepartureTime());
    ((TextView) findViewById(R.id.depart_airport)).setText(planeFlight.getAirline().getKey() + planeFlight.getAirline().getHint());
    ((TextView) findViewById(R.id.arrive)).setText(planeFlight.getArriveAirport().getName());
    ((TextView) findViewById(R.id.arrive_time)).setText(planeFlight.getArriveTime());
    ((TextView) findViewById(R.id.arrive_airport)).setText(planeFlight.getMarketingAirline().getKey() + planeFlight.getMarketingAirline().getHint());
    ((TextView) findViewById(R.id.mDuringTimeLabel)).setText(planeFlight.getDuration());


    // Stop cities are appended after the prefix with "-", so stops A and B give prefix + "-A-B";
    // with no stops the label is hidden.
    if(planeFlight.getSegments()!=null&&planeFlight.getSegments().size()>0){
      String transits ="经停";
      for(LabeledEntry entry:planeFlight.getSegments()){
         transits+="-"+entry.getName();
      }
      ((TextView) findViewById(R.id.dur_city)).setText(transits);

    }else{
      ((TextView) findViewById(R.id.dur_city)).setVisibility(View.GONE);
    }

    // buildTripModel stores the shared-flight flag in transit and the shared flight number in
    // terminal, so this line shows the operating flight.
    if(planeFlight.isTransit()){
      ((TextView) findViewById(R.id.dur_flight)).setText("实际乘坐"+planeFlight.getTerminal());
    }else{
      ((TextView) findViewById(R.id.dur_flight)).setVisibility(View.GONE);
    }

    ((TextView) findViewById(R.id.mHasMealsLabel)).setText(planeFlight.isCodeShare() ? "有餐饮" : "无餐饮");
    // The cabin code holds the punctual rate as text, filled by buildTripModel, with 0 as the
    // parse fallback; "85" shows the rate with "%", while "59" or unparseable text hides the
    // label.
    int rate=ParseUtils.parseInt(planeFlight.getCabinCode(),0);
    if(rate >= 60){
      ((TextView) findViewById(R.id.mPunctualRateLabel)).setText("准点率" + planeFlight.getCabinCode() + "%");
    }else {
      ((TextView) findViewById(R.id.mPunctualRateLabel)).setVisibility(View.GONE);
    }

    // The plane type and plane code (stored as cabin and cabin class) combine as type(code), so
    // "320" and "A" give "320(A)"; if both are empty the label is hidden.
    String cabinInfo="";
    if(!TextUtils.isEmpty(planeFlight.getCabin())){
      cabinInfo+=  planeFlight.getCabin();
    }
    if(!TextUtils.isEmpty(planeFlight.getCabinClass())){
      cabinInfo+="("+planeFlight.getCabinClass()+")";
    }
    if(!TextUtils.isEmpty(cabinInfo)){
      ((TextView) findViewById(R.id.mPlaneTypeCode)).setText(cabinInfo);
    }else {
      ((TextView) findViewById(R.id.mPlaneTypeCode)).setVisibility(View.GONE);
    }

    // On first creation otaList is still null and blockHeight is 0; the GetOTAEvent handler fills
    // both in later.
    adapter = new OtaListExtraAdapter();
    adapter.setSpacerHeight(blockHeight);
    adapter.setItems(otaList);

    listView.setAdapter(adapter);
    scrollListener = new ScrollListener();
    listView.setOnMyScrollListener(scrollListener);
  }

  @Override
  protected void recordBlockHeight() {
    super.recordBlockHeight();
    // scrollListener was created in initViews during onCreate, so it exists by first focus;
    // positions are captured only now, when the layout has real coordinates.
    scrollListener.captureLocations();
  }

  @Override
  void onOtaSelected(Object item) {
    // Both a tapped row and a dialog result arrive here as a OneWayPriceItem.
    OneWayPriceItem price = (OneWayPriceItem) item;
    OneWayRequest tripModel = (OneWayRequest) this.tripModel;
    FlightDomesticModel planeFlight = tripModel.getFlight();
    // Cancellation rule and seat info are written onto the flight inside the shared tripModel,
    // which is then passed to the order screen.
    planeFlight.setCancelRule(price.getCb());
    planeFlight.setRemark(price.getSeatSpace());
    PlaneSingleCommitOrderActivity.startSingleCommitOrder(this, tripModel, price.getInsurance());
  }

  @Override
  protected void loadOtaList() {
    OneWayRequest tripModel = (OneWayRequest) this.tripModel;
    FlightDomesticModel planeFlight = tripModel.getFlight();
    HashMap<String, String> map = new HashMap<>();
    map.put("depart", tripModel.getDeparture().getCode());
    map.put("arrive", tripModel.getArrival().getCode());
    map.put("date", tripModel.getCity());
    map.put("number", planeFlight.getFlightNo());
    // The reply is delivered as a GetOTAEvent to the onEventMainThread handler below.
    HttpExecutor.getInstance().getRequest(this, "getOTA", map, GetOTAEvent.class, null, this);

  }

  private class ScrollListener implements ObeserverListView.OnMyScrollListener {

    /**
     * Screen coordinates of mTileRoot2 and date_tv, captured once after the first layout and used
     * as fixed thresholds while scrolling.
     */
    int[] rootLocation = new int[2];
    int[] dateTvLocation = new int[2];

    public void captureLocations() {
      findViewById(R.id.date_tv).getLocationOnScreen(dateTvLocation);
      findViewById(R.id.mTileRoot2).getLocationOnScreen(rootLocation);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollOffsetChanged(int l, int t, int oldl, int oldt) {
      // Effects run only while the header row is the first visible child; its top grows more
      // negative as the list scrolls up.
      if (listView.getFirstVisiblePosition() == 0) {
        View v = listView.getChildAt(0);
        if (v != null && v.getTop() != 0) {
          View titleViewRoot = findViewById(R.id.mTitleViewRoot);
          View tileRoot = findViewById(R.id.mTileRoot);
          View tileRoot2 = findViewById(R.id.mTileRoot2);
          View titleTv2 = findViewById(R.id.title_tv2);
          View dateTv2 = findViewById(R.id.date_tv2);
          // The title block moves at a third of the scroll speed; a header top of -90 gives a
          // translation of -30, with integer division.
          ViewHelper.setTranslationY(titleViewRoot, v.getTop() / 3);
          int[] location = new int[2];
          dateTv2.getLocationOnScreen(location);

          // title_tv2 drifts at a tenth of the scroll only while date_tv2 is at or above the
          // bottom of mTileRoot2's captured position.
          if (location[1] <= rootLocation[1] + tileRoot2.getHeight()) {
            ViewHelper.setTranslationY(titleTv2, v.getTop() / 10);
          }
          // Once date_tv2 reaches date_tv's captured height, the floating copy hides and mTileRoot
          // shows; scrolling back reverses the swap.
          if (location[1] <= dateTvLocation[1]) {
            dateTv2.setVisibility(View.INVISIBLE);
            tileRoot2.setVisibility(View.INVISIBLE);
            tileRoot.setVisibility(View.VISIBLE);

          } else {
            dateTv2.setVisibility(View.VISIBLE);
            tileRoot2.setVisibility(View.VISIBLE);
            tileRoot.setVisibility(View.INVISIBLE);
          }

        }
      }
    }
  }

  public void onEventMainThread(GetOTAEvent event) {
    // Only code 10000 takes the success path; any other code shows a failure toast and leaves the
    // list hidden.
    if (event.getApiCode() == 10000) {
      ArrayList<OneWayPriceItem> items = OneWayPriceItem.fromBeans((ArrayList) event.getData());
      if (items == null || items.size() == 0) {
        ToastUtils.makeToast("没有代理商信息，请重试").show();
        return;
      }
      // empty first item serves as the list header row
      items.add(0, new OneWayPriceItem());
      otaList = items;
      // The spacer height is set again because initViews ran before the block height was measured
      // on first focus.
      adapter.setSpacerHeight(blockHeight);
      adapter.setItems(otaList);
      showList();
    } else {
      ToastUtils.makeToast("获取代理商信息失败，请重试").show();
    }
  }

  public void onEventMainThread(OtaItemClickEvent event) {
    // Only type 1 opens the offer dialog; other click types are ignored here.
    if (event.getType() == 1) {
      PlaneSingleOTAListDialogActivity.start(this, (OneWayPriceItem) event.getData());
    }
  }

  public static void start(Activity activity, OneWayRequest tripModel) {
    Intent intent = new Intent(activity, PlaneSingleOtaListActivity.class);
    intent.putExtra("tripModel", tripModel);
    activity.startActivity(intent);
  }

  /**
   * Converts a search-result flight into the request model that this screen reads. It returns null
   * when the arrival is on the next day and the date cannot be parsed.
   */
  public static OneWayRequest buildTripModel(PlaneFlight2Wrap model) {
    PlaneFlight2 planeFlight2 = model.getFlight();
    PlaneCity2 depart = model.getDepart();
    PlaneCity2 arrive = model.getArrive();
    String date = model.getDate();

    // These same entries serve as both the trip's and the flight's departure and arrival airports.
    LevelEntry departureModel = new LevelEntry(depart.getCode(), depart.getName());
    LevelEntry arrivalModel = new LevelEntry(arrive.getCode(), arrive.getName());

    OneWayRequest tripModel = new OneWayRequest(date, departureModel, arrivalModel);
    TextInfo companyModel = new TextInfo();
    companyModel.setName(planeFlight2.getCoName());
    companyModel.setTitle(planeFlight2.getCo());
    companyModel.setSummary(planeFlight2.getIconUrl());

    LabelInfo departAirportModel = new LabelInfo();
    departAirportModel.setText(planeFlight2.getsAirport());
    departAirportModel.setKey(planeFlight2.getsAirportName());
    departAirportModel.setHint(planeFlight2.getsStation());

    LabelInfo arriveAirportModel = new LabelInfo();
    arriveAirportModel.setText(planeFlight2.getaAirport());
    arriveAirportModel.setKey(planeFlight2.getaAirportName());
    arriveAirportModel.setHint(planeFlight2.getaStation());

    String arriveDate;
    // Times are compared as strings; when arrival sorts before departure (23:30 then 01:10), the
    // arrival date becomes the trip date plus one day.
    if ((planeFlight2.getaTime()).compareTo(planeFlight2.getsTime()) < 0) {
      Date date2 = DateUtils.parseDate(date);
      if (date2 == null) {
        return null;
      }
      arriveDate = DateUtils.formatDate(new Date(date2.getTime()
        + (android.text.format.DateUtils.DAY_IN_MILLIS * 1l)));
    } else {
      arriveDate = date;
    }

    ArrayList<PlaneFlight2.DuringCity> list = planeFlight2.getStops();
    ArrayList<LabeledEntry> transitModels = new ArrayList<>();
    for (PlaneFlight2.DuringCity item : list) {
      // Each stop becomes an entry named by its city, with its arrival time as label and departure
      // time as note.
      LabeledEntry stopCity = new LabeledEntry(item.getStop_city());
      stopCity.setLabel(item.getArriveTime());
      stopCity.setNote(item.getDepartTime());
      transitModels.add(stopCity);
    }
    // Several setters carry values unrelated to their names, and initViews reads them back the
    // same way. Airline holds the departure airport info and marketing airline the arrival airport
    // info. Cabin and cabin class hold the plane type and code, and cabin code holds the punctual
    // rate. Code share holds meals, transit the shared flag, and terminal the shared flight
    // number.
    FlightDomesticModel flightModel = new FlightDomesticModel();
    flightModel.setFlightNo(planeFlight2.getFn());
    flightModel.setInfo(companyModel);
    flightModel.setDepartureDate(date);
    flightModel.setDepartureTime(planeFlight2.getsTime());
    flightModel.setArriveDate(arriveDate);
    flightModel.setArriveTime(planeFlight2.getaTime());
    flightModel.setDepartureAirport(departureModel);
    flightModel.setArriveAirport(arrivalModel);
    flightModel.setAirline(departAirportModel);
    flightModel.setMarketingAirline(arriveAirportModel);
    flightModel.setCabin(planeFlight2.getPlaneType());
    flightModel.setCabinClass(planeFlight2.getPlaneCode());
    flightModel.setCabinCode(String.valueOf(planeFlight2.getPunctualRate()));
    flightModel.setCodeShare(planeFlight2.hasMeals());
    flightModel.setTransit(planeFlight2.isShared());
    flightModel.setTerminal(planeFlight2.getShareFn());
    flightModel.setStops(planeFlight2.getStopTimes());
    flightModel.setSegments(transitModels);
    tripModel.setFlight(flightModel);

    return tripModel;
  }
}
