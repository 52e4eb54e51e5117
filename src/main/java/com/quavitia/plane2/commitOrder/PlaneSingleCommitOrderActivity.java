/*
 * One-way version of the order confirmation screen, built on the same base-class hooks as the
 * round-trip screen but with the flight details laid out in plain TextViews.
 * startSingleCommitOrder caches a PlaneBookingModel and starts the activity without extras, and
 * the layout is inflated only when the base onCreate produced an orderManager. bindViews fills the
 * route, times, airports, stopovers, duration and transit labels once, while onPriceLabelsUpdated
 * rebuilds the date-and-flight label. The FIRST check gets both the OTA info and the trip, and the
 * SECOND gets the order manager itself.
 */
package com.quavitia.plane2.commitOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.model.FlightDomesticModel;
import com.quavitia.plane2.model.LabeledEntry;
import com.quavitia.plane2.model.OneWayRequest;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.model.PlaneBookingModel;
import com.quavitia.plane2.module.checkprice.PriceCheckStage;
import com.quavitia.dalritec.plane.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 单程确认订单页面Activity
 *
 */
public class PlaneSingleCommitOrderActivity extends BaseCommitOrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that the base class setup already sees the one-way
        // trip type.
        tripType = TripType.ONEWAY;
        super.onCreate(savedInstanceState);
        if(orderManager != null){
            setContentView(R.layout.activity_plane_single_commit_order);
            bindViews();
        }
    }

	@Override
    protected void bindViews() {
    	super.bindViews();
		OneWayRequest request = (OneWayRequest)orderManager.getOrder();
		FlightDomesticModel flight = request.getFlight();

    	// Called here so the date and flight label is filled on first display. The airport labels
    	// below join name and terminal with no separator; the airports are kept in the airline
    	// fields (name as key, terminal as hint).
    	onPriceLabelsUpdated();
		((TextView)findViewById(R.id.mDepartLabel)).setText(request.getDeparture().getName());
		((TextView)findViewById(R.id.mArriveLabel)).setText(request.getArrival().getName());
		((TextView)findViewById(R.id.mDepartTimeLabel)).setText(flight.getDepartureTime());
		((TextView)findViewById(R.id.mArriveTimeLabel)).setText(flight.getArriveTime());
		((TextView)findViewById(R.id.mDepartAirportLabel)).setText(flight.getAirline().getKey() + flight.getAirline().getHint());
		((TextView)findViewById(R.id.mArriveAirportLabel)).setText(flight.getMarketingAirline().getKey() + flight.getMarketingAirline().getHint());
		// 经停
		TextView mDuringCityLabel = (TextView) findViewById(R.id.mDuringCityLabel);
		// Stopovers are joined after the 经停 prefix, each preceded by a dash, so segments named A
		// and B give "经停-A-B". With a null or empty list the label is hidden rather than left
		// blank.
		if (flight.getSegments() != null && flight.getSegments().size() > 0) {
			String duringCity = "经停";
			for (LabeledEntry info : flight.getSegments()) {
				duringCity = duringCity + "-" + info.getName();
			}
			mDuringCityLabel.setText(duringCity);
		} else {
			mDuringCityLabel.setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.mDuringTimeLabel)).setText(flight.getDuration());
		// 实际乘坐
		TextView mDuringFlightLabel = (TextView) findViewById(R.id.mDuringFlightLabel);
		// Only a transit flight shows the "实际乘坐" label, followed by the flight's terminal value;
		// otherwise the view is hidden.
		if (flight.isTransit()) {
			mDuringFlightLabel.setText("实际乘坐" + flight.getTerminal());
		} else {
			mDuringFlightLabel.setVisibility(View.GONE);
		}
    }

	@Override
    protected void onDetailLoaded() {
		SpCacheController.loadCacheOrder(this, PlaneBookingModel.class, new SpCacheController.OrderCacheCallback() {
			@Override
			public void onOrderLoaded(OrderModel order) {
				// Merges the cached PlaneBookingModel into the current order, applies default
				// insurance and records business "20" in cacheMap, in that order, before the flow
				// continues.
				orderManager.mergeFrom(order);
				orderManager.applyDefaultInsurance();
				cacheMap.put("business", "20");
				proceedBusinessFlow();
			}
		});
    }

	@Override
	protected void onFlowCompleted() {
		Map<String,Object> cacheData = new HashMap<>();
		cacheData.put("ota", orderManager.getContact());
		cacheData.put("trip", orderManager.getOrder());
		priceChecker.setParams(PriceCheckStage.FIRST, cacheData);
		priceChecker.startCheck(PriceCheckStage.FIRST);
	}

	@Override
    protected void handleFirstStepData(Object data) {
        Plane1stCheckPrice model = (Plane1stCheckPrice)data;
        orderManager.fillFromFirstCheck(model);
        // The first check result is written into the order before the labels are refreshed, so
        // that they reflect the checked data.
        updatePriceLabels();
    }

	@Override
    protected void onPriceLabelsUpdated() {
        OneWayRequest request = (OneWayRequest)orderManager.getOrder();
        FlightDomesticModel flight = request.getFlight();
        // The departure date is parsed from the request's getCity value, then shown both formatted
        // with DATE_FORMAT and as DateUtils' date label. The finished text reads "<date> <label> |
        // <flight number> <remark>".
        Date departureDate = DateUtils.parseDate(request.getCity());
        String date = DateUtils.format(departureDate, DateUtils.DATE_FORMAT);
        String dateLabel = DateUtils.getDateLabel(departureDate);
        ((TextView)findViewById(R.id.mDateAndFnLabel)).setText(date + " " + dateLabel + " | " + flight.getFlightNo() + " " + flight.getRemark());
    }

	@Override
	protected void onFlowFailed() {
		Map<String,Object> cacheData = new HashMap<>();
		// The SECOND check receives the whole order manager rather than the OTA and trip entries
		// used by the FIRST check.
		cacheData.put("order", orderManager);
		priceChecker.setParams(PriceCheckStage.SECOND, cacheData);
		priceChecker.startCheck(PriceCheckStage.SECOND);
	}

    @Override
    protected void handleSecondStepData(Object data) {
        Plane2stCheckPrice model = (Plane2stCheckPrice)data;
        orderManager.fillFromSecondCheck(model);
    }

	public static void startSingleCommitOrder(Activity activity, OneWayRequest requestOrder, OtaInfo ota) {
		OrderModel.cache(new PlaneBookingModel(requestOrder,ota));
        activity.startActivity(new Intent(activity, PlaneSingleCommitOrderActivity.class));
    }
}
