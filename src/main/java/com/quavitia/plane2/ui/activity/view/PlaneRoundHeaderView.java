/*
 * Fills a flight summary header for one leg of a trip: date and weekday, carrier, flight number,
 * cabin, cities, times, airports, meals, punctuality, plane type and stops. initView injects the
 * labels from the inflated layout. One path takes a RoundTripRequest leg through showFlight,
 * bindFlight and bindFlightDetails, and the other takes an order detail leg through
 * bindOrderDetail and bindRoundFlight. Both paths read mode, so setMode must be called before
 * binding for OTA or DETAIL to take effect. Leg 1 or FORWARD shows the forward image and the
 * outbound data, and any other value shows the return leg.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.common.round.RoundFlightInfo;
import com.quavitia.plane2.model.CodedEntry;
import com.quavitia.plane2.model.FlightBaseModel;
import com.quavitia.plane2.model.FlightDomesticModel;
import com.quavitia.plane2.model.LabeledEntry;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.model.RoundTripRequest;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.dalritec.plane.R;

import java.util.Date;
import java.util.Iterator;

import net.duohuo.dhroid.ioc.Injector;
import net.duohuo.dhroid.ioc.ann.ViewInject;

/**
 * 单程和往返班次、城市、机票公司、机票种类信息的View
 * 
 * 
 */
public class PlaneRoundHeaderView extends RelativeLayout {
    /**
     * The annotated labels are null until Injector.inject in initView fills them.
     */
    @ViewInject(id = R.id.img_title)
    private ImageView titleImage;

    // 日期
    @ViewInject(id = R.id.date)
    private TextView dateText;

    // 星期
    @ViewInject(id = R.id.week)
    private TextView weekText;

    // 航空公司
    @ViewInject(id = R.id.company)
    private TextView companyText;

    // 航班号
    @ViewInject(id = R.id.flightno)
    private TextView flightNoText;

    // cabin
    @ViewInject(id = R.id.cabin)
    private TextView cabinText;

    // 起飞城市
    @ViewInject(id = R.id.depart)
    private TextView departText;
    // 目的城市
    @ViewInject(id = R.id.arrive)
    private TextView arriveText;

    // 起飞时间
    @ViewInject(id = R.id.depart_time)
    private TextView departTimeText;

    // 到达时间
    @ViewInject(id = R.id.arrive_time)
    private TextView arriveTimeText;

    // 经停城市
    @ViewInject(id = R.id.dur_city)
    private TextView durCityText;
    // 经停次数
    @ViewInject(id = R.id.dur_flight)
    private TextView durFlightText;

    // 起飞机场
    @ViewInject(id = R.id.depart_airport)
    private TextView departAirportText;
    // 目的机场
    @ViewInject(id = R.id.arrive_airport)
    private TextView arriveAirportText;

    @ViewInject(id = R.id.mHasMealsLabel)
    private TextView mealsLabel;

    @ViewInject(id = R.id.mPunctualRateLabel)
    private TextView punctualRateLabel;

    @ViewInject(id = R.id.mPlaneTypeCode)
    private TextView planeTypeText;

    @ViewInject(id = R.id.company_container)
    private LinearLayout companyContainer;

    @ViewInject(id = R.id.flightno_seperator)
    private ImageView flightNoSeparator;

    @ViewInject(id = R.id.content_float)
    private LinearLayout contentFloat;

    private RelativeLayout contentView;

    /**
     * DEFAULT makes no visibility changes that depend on mode.
     */
    private Mode mode = Mode.DEFAULT;

    /**
     * Each label equals the constant's name, so toString gives the same text as name().
     */
    public static enum Mode {
        OTA("OTA"), DETAIL("DETAIL"), DEFAULT("DEFAULT");
        private String label;

        private Mode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public PlaneRoundHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public PlaneRoundHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlaneRoundHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Injection has to follow addView, because the labels are null before it.
        contentView = (RelativeLayout) View.inflate(context, R.layout.view_plane_round_header, null);
        this.addView(contentView);
        Injector.inject(this);

    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Order 1 takes the outbound flight's remark as the cabin label, and any other order takes the
     * return flight's remark.
     */
    public void showFlight(int order, RoundTripRequest request, OtaInfo ota) {
        String cabinLabel = "";
        if (1 == order) {
            cabinLabel = request.getOutboundFlight().getRemark();
        } else {
            cabinLabel = request.getReturnFlight().getRemark();

        }

        this.setCabin(cabinLabel);
        // bindFlight never sets the cabin text, so it is set here first.
        this.bindFlight(order, request);
    }

    public void setCabin(String cabinLabel) {
        cabinText.setText(cabinLabel);
    }

    /**
     * 绑定机票详情
     */
    public void bindFlight(int order, RoundTripRequest request) {
        titleImage.setImageResource(1 == order ? R.drawable.forward : R.drawable.backward);
        // OTA shows the company row and hides the cabin and its separator. Other modes leave them
        // as they are.
        if (Mode.OTA == mode) {
            companyContainer.setVisibility(View.VISIBLE);
            cabinText.setVisibility(View.GONE);
            flightNoSeparator.setVisibility(View.GONE);
        }
        CodedEntry departCity = null;
        CodedEntry arriveCity = null;
        FlightDomesticModel flight = null;
        // For the return leg the request's cities swap roles, so the header reads from arrival to
        // departure. E.g. a request from A to B shows A to B for order 1 and B to A for order 2.
        if (1 == order) {
            departCity = request.getDeparture();
            arriveCity = request.getArrival();
            flight = request.getOutboundFlight();
        } else {
            departCity = request.getArrival();
            arriveCity = request.getDeparture();
            flight = request.getReturnFlight();
        }

        // Order 1 takes getFromCity and any other order takes getToCity as the date text, which
        // bindFlightDetails parses with DateUtils.parse.
        String date = 1 == order ? request.getFromCity() : request.getToCity();

        bindFlightDetails(flight, departCity.getName(), arriveCity.getName(), date);
    }

    /**
     * 绑定flight
     * 
     * @param departName
     * @param arriveName
     */
    private void bindFlightDetails(FlightBaseModel flight, String departName, String arriveName, String date) {
        Date d = DateUtils.parse(date);
        dateText.setText(DateUtils.format(d, DateUtils.HEADER_DATE_FORMAT));
        weekText.setText(DateUtils.formatWeek(d));
        companyText.setText(flight.getInfo().getName());
        flightNoText.setText(flight.getFlightNo());
        departTimeText.setText(flight.getDepartureTime());
        departText.setText(departName);
        // Every occurrence of the city name is removed from the airport key, then the hint is
        // appended. E.g. key 上海虹桥 with city 上海 gives 虹桥 followed by the hint.
        departAirportText.setText(flight.getAirline().getKey().replace(departName, "") + flight.getAirline().getHint());
        arriveTimeText.setText(flight.getArriveTime());
        arriveText.setText(arriveName);
        arriveAirportText.setText(flight.getMarketingAirline().getKey().replace(arriveName, "")
                + flight.getMarketingAirline().getHint());

        mealsLabel.setText(flight.isCodeShare() ? "有餐饮" : "无餐饮");

        // The label shows only for a non-empty value of at least 60, and a non-empty value must
        // parse as an integer. E.g. 85 gives 准点率85% and 40 hides the label.
        if (!TextUtils.isEmpty(flight.getCabinCode()) && Integer.valueOf(flight.getCabinCode()) >= 60) {
            punctualRateLabel.setText("准点率" + flight.getCabinCode() + "%");
        } else {
            punctualRateLabel.setVisibility(View.GONE);
        }

        // Starts from the 机型 placeholder, which is replaced by the type when there is one and then
        // gets the class in brackets. E.g. type A320 with class M gives A320(M).
        String planeTypeOut = "机型";

        if (!TextUtils.isEmpty(flight.getCabin())) {
            planeTypeOut = flight.getCabin();
        }
        if (!TextUtils.isEmpty(flight.getCabinClass())) {
            planeTypeOut += "(" + flight.getCabinClass() + ")";
        }

        if (!TextUtils.isEmpty(planeTypeOut)) {
            planeTypeText.setText(planeTypeOut);
        } else {
            planeTypeText.setVisibility(View.GONE);
        }

        // Stop names are joined with hyphens after the 经停 prefix, e.g. stops X and Y give 经停-X-Y.
        // With no stops the label is made INVISIBLE, so it still keeps its space in the layout.
        if (flight.getSegments() != null && flight.getSegments().size() > 0) {
            Iterator<LabeledEntry> it = flight.getSegments().iterator();
            String durCityStr = "经停";
            while (it.hasNext()) {
                LabeledEntry next = it.next();
                durCityStr = durCityStr + "-" + next.getName();

            }

            if (!TextUtils.isEmpty(durCityStr)) {
                durCityText.setText(durCityStr);
                durCityText.setVisibility(View.VISIBLE);
            } else {
                durCityText.setVisibility(View.INVISIBLE);
            }
        } else {
            durCityText.setVisibility(View.INVISIBLE);
        }
        // The stop-count label is hidden on every bind through this path.
        durFlightText.setVisibility(View.INVISIBLE);

        // OTA and DETAIL both reveal the floating content.
        if (Mode.DEFAULT != mode) {
            contentFloat.setVisibility(View.VISIBLE);
        }

    }

    // ==================================机票订单详细rounddetail部分======================================================

    public void bindOrderDetail(Direction direction, PlaneRoundOrderDetail rounddetail) {

        titleImage.setImageResource(Direction.FORWARD == direction ? R.drawable.forward : R.drawable.backward);
        if (Mode.DEFAULT != mode) {
            contentFloat.setVisibility(View.VISIBLE);
        }

        // A null detail skips everything below. Only the title image and the floating content
        // change, and the other labels keep what an earlier bind set.
        if (rounddetail != null) {
            PlaneRoundOrderDetail.PlaneRoundOrderDetailFlight flightModel = null;
            // Any direction other than FORWARD selects the backward flight.
            if (Direction.FORWARD == direction) {
                // 去程
                flightModel = rounddetail.getForwardFlight();
            } else {
                flightModel = rounddetail.getBackwardFlight();
            }
            // On this path the cabin text comes from the seat space, and OTA mode does not hide it
            // here as bindFlight does.
            cabinText.setText(flightModel.getSeatSpace());
            String date = flightModel.getFlightDate();
            // The flight model is passed as a RoundFlightInfo, and its own depart and arrive names
            // serve as the city names.
            bindRoundFlight(flightModel, flightModel.getDepart(), flightModel.getArrive(), date);
        }
    }

    /**
     * Does the same work as bindFlightDetails for order detail data. A null flight leaves every
     * label unchanged.
     */
    private void bindRoundFlight(RoundFlightInfo flight, String departName, String arriveName, String date) {

        if (flight != null) {
            Date d = DateUtils.parse(date);
            dateText.setText(DateUtils.format(d, DateUtils.HEADER_DATE_FORMAT));
            weekText.setText(DateUtils.formatWeek(d));
            companyText.setText(flight.getCompanyName());
            flightNoText.setText(flight.getFlightNo());
            departTimeText.setText(flight.getDepartTime());
            departText.setText(departName);
            // As in bindFlightDetails, the city name is removed from the airport name and the
            // station is appended.
            departAirportText.setText(flight.getDepartAirportName().replace(departName, "")
                    + flight.getDepartStation());
            arriveTimeText.setText(flight.getArriveTime());
            arriveText.setText(arriveName);
            arriveAirportText.setText(flight.getArriveAirportName().replace(arriveName, "") + flight.getArriveStation());

            mealsLabel.setText(Boolean.valueOf(flight.getIsMeals()).booleanValue() ? "有餐饮" : "无餐饮");

            // Only a rate of 60 or more is shown, and a lower rate hides the label.
            if (!TextUtils.isEmpty("" + flight.getPunctualRate()) && flight.getPunctualRate() >= 60) {
                punctualRateLabel.setText("准点率" + flight.getPunctualRate() + "%");
            } else {
                punctualRateLabel.setVisibility(View.GONE);
            }
            String planeTypeOut = "机型";
            if (!TextUtils.isEmpty(flight.getPlaneType())) {
                planeTypeOut = flight.getPlaneType();
            }
            if (!TextUtils.isEmpty(flight.getPlaneCode())) {
                planeTypeOut += "(" + flight.getPlaneCode() + ")";
            }

            if (!TextUtils.isEmpty(planeTypeOut)) {
                planeTypeText.setText(planeTypeOut);
            } else {
                planeTypeText.setVisibility(View.GONE);
            }

            // 经停城市
            if (flight.getStops() != null && flight.getStops().size() > 0) {
                // Joins the stop cities after 经停 with hyphens, as bindFlightDetails does.
                Iterator<PlaneFlight2.DuringCity> it = flight.getStops().iterator();
                String durCityStr = "经停";
                while (it.hasNext()) {
                    PlaneFlight2.DuringCity next = it.next();
                    durCityStr = durCityStr + "-" + next.getStop_city();
                }

                if (!TextUtils.isEmpty(durCityStr)) {
                    durCityText.setText(durCityStr);
                    durCityText.setVisibility(View.VISIBLE);
                } else {
                    durCityText.setVisibility(View.INVISIBLE);
                }
            } else {
                durCityText.setVisibility(View.INVISIBLE);
            }

            durFlightText.setVisibility(View.INVISIBLE);

            if (Mode.DEFAULT != mode) {
                contentFloat.setVisibility(View.VISIBLE);
            }
        }
    }

}
