/*
 * Round-trip version of the order confirmation screen, filling in the base class's hooks for
 * views, cached order loading and a two-stage price check. A caller caches a RoundTripOrderModel
 * through OrderModel.cache and starts the activity with no extras. The layout is shown only when
 * orderManager is non-null after the base onCreate. After the detail loads, the saved order is
 * merged in and the business flow continues; a completed flow runs the FIRST price check with the
 * OTA info, and a failed one runs the SECOND check with the whole order manager.
 */
package com.quavitia.plane2.commitOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPrice;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.model.RoundTripOrderModel;
import com.quavitia.plane2.model.RoundTripRequest;
import com.quavitia.plane2.module.checkprice.PriceCheckStage;
import com.quavitia.plane2.ui.activity.view.PlaneRoundHeaderView;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 往返确认下单页面Activity
 *
 */
public class PlaneRoundCommitOrderActivity extends BaseCommitOrderActivity {

	private PlaneRoundHeaderView mBaseRoundDepart;
	private PlaneRoundHeaderView mBaseRoundArrive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that it is already in place when the base class's setup
		// runs.
		tripType = TripType.ROUND;
        super.onCreate(savedInstanceState);
        if(orderManager != null){
            setContentView(R.layout.activity_plane_round_commit_order);
            bindViews();
        }
    }

	@Override
    protected void bindViews() {
    	super.bindViews();

		RoundTripRequest trip = (RoundTripRequest)orderManager.getOrder();
		OtaInfo detail = orderManager.getContact();
		mBaseRoundDepart = (PlaneRoundHeaderView) findViewById(R.id.mBaseRoundDepart);
		// The two headers get the same trip and OTA info and differ only in the first argument: 1
		// for the departing header and 2 for the arriving one. onPriceLabelsUpdated later gives
		// them the outbound and return cabin remarks respectively.
		mBaseRoundDepart.showFlight(1, trip, detail);
		mBaseRoundArrive = (PlaneRoundHeaderView) findViewById(R.id.mBaseRoundArrive);
		mBaseRoundArrive.showFlight(2, trip, detail);
    }

	@Override
	protected void onDetailLoaded() {
		SpCacheController.loadCacheOrder(this, RoundTripOrderModel.class, new SpCacheController.OrderCacheCallback() {
			@Override
			public void onOrderLoaded(OrderModel order) {
				// The cached order is merged into the current one before default insurance is
				// applied. The business marker "20" is then stored in cacheMap before the flow
				// proceeds.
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
		priceChecker.setParams(PriceCheckStage.FIRST, cacheData);
		priceChecker.startCheck(PriceCheckStage.FIRST);
	}

	@Override
    protected void onPriceLabelsUpdated() {
        RoundTripRequest trip = (RoundTripRequest)orderManager.getOrder();
        mBaseRoundDepart.setCabin(trip.getOutboundFlight().getRemark());
        mBaseRoundArrive.setCabin(trip.getReturnFlight().getRemark());
    }

	@Override
    protected void handleFirstStepData(Object data) {
        PlaneRound1stCheckPrice model = (PlaneRound1stCheckPrice)data;
        orderManager.fillFromFirstCheck(model);
        updatePriceLabels();
    }

	@Override
	protected void onFlowFailed() {
		Map<String,Object> cacheData = new HashMap<>();
		cacheData.put("order", orderManager);
		priceChecker.setParams(PriceCheckStage.SECOND, cacheData);
		priceChecker.startCheck(PriceCheckStage.SECOND);
	}

    @Override
    protected void handleSecondStepData(Object data) {
		PlaneRound2stCheckPrice model = (PlaneRound2stCheckPrice)data;
        orderManager.fillFromSecondCheck(model);
    }

	public static void startRoundCommitOrder(Activity activity, RoundTripRequest requestOrder, OtaInfo ota) {
        OrderModel.cache(new RoundTripOrderModel(requestOrder,ota));
        activity.startActivity(new Intent(activity, PlaneRoundCommitOrderActivity.class));
    }
}
