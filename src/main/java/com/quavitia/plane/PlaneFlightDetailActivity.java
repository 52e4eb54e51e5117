/*
 * Shows one flight taken from the launching Intent, loads its ticket detail through
 * PlaneFlightDetailModel, and lets the user book it by handing both the flight and the detail to
 * PlaneCommitOrderActivity. Views are bound in onCreate before super.onCreate, and a detail load
 * starts only when a flight arrived. Results come back through onActModelReady, which fills the
 * base info view and the price panel. onStringEvent and onQueryResult swap a progress area with
 * the content and booking areas on the handler. A promotion banner is refreshed on every resume,
 * and page analytics are paired across onStart and onStop.
 */
package com.quavitia.plane;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneFlightDetailModel;
import com.quavitia.model.plane.PlaneFlightDetailModel.FlightDetailCallback;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.plane.view.PlaneArrowButton;
import com.quavitia.plane.view.PlaneFlightBaseInfoView;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.controller.FavourNotificationController.FavourNotificationListener;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.dalritec.plane.R;

public class PlaneFlightDetailActivity extends BaseActivity implements FlightDetailCallback{
	
	private PlaneArrowButton orderButton;
	/**
	 * Read from the extra "PlaneFlightDetailActivity.Flight"; when it is null no detail load is
	 * started and the subtitle is hidden.
	 */
	private PlaneFlightInfo flight;
	private KxTitleView titleView;
	private PlaneFlightBaseInfoView baseInfoView;
	private FavourNotifyView favourView;

	@Override
	protected KxActModel createActModel() {
		return new PlaneFlightDetailModel(application);
	}
	
	/**
	 * Passes the loaded detail to the base info view and redraws prices; showPrices hides the
	 * booking and content areas again while the detail is still null.
	 */
	@Override
	public void onActModelReady(KxActModel model) {
		super.onActModelReady(model);
		PlaneFlightDetailModel detailModel = (PlaneFlightDetailModel) model;
		if (baseInfoView != null && detailModel.getFlightDetail() != null) {
			baseInfoView.setOta(detailModel.getFlightDetail());
		}
		showPrices();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout, view lookups and listener wiring come before super.onCreate, so these fields are
		// set before anything the base class triggers.
		setContentView(R.layout.activity_plane_flight_detail);
		
		flight = getIntent().getParcelableExtra("PlaneFlightDetailActivity.Flight");
		
        titleView = (KxTitleView)findViewById(R.id.mTileRoot);
        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setSubTitleTextColor(Color.WHITE);
        titleView.setLeftButtonOnClickListener(backListener);
        // A missing flight leaves the title unset and hides the subtitle; otherwise the title is
        // company name plus flight number and the subtitle the date with weekday.
        if(flight==null){
        	titleView.setSubTitleVisible(false);
        }else{
        	titleView.setSubTitleVisible(true);
            titleView.setTitle(flight.getCompanyName() + " " + flight.getFlightNumber());
            titleView.setSubTitle(flight.getDateWithWeek());        	
        }
        
        baseInfoView = (PlaneFlightBaseInfoView)findViewById(R.id.base_info_view);
        baseInfoView.bindFlight(flight, false);
        
        orderButton = (PlaneArrowButton)findViewById(R.id.ok);
        orderButton.setText("立即预订");
		orderButton.setOnClickListener(orderListener);
		
		super.onCreate(savedInstanceState);
		
		PlaneFlightDetailModel model = (PlaneFlightDetailModel)getActModel();
		
		// Only a known flight starts a detail load, keyed by its ota value; registering this
		// activity as the listener lets the model report its return code to onFlightDetailResult.
		if (flight != null) {
			model.loadFlightDetail(flight.getOta());
		}
		model.setDownloadListener(this);
		
		favourView = (FavourNotifyView)findViewById(R.id.mypromo_notify);
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		loadFavourNotification();
		
	}
	
	protected void onStart() {
		AnalystManager.validatePageEntry(this, "jipiao.bookflight.flightdetail");
		com.umeng.analytics.MobclickAgent.onPageStart("flightinfo_access_count");
		super.onStart();
	};
	
	protected void onStop() {
		com.umeng.analytics.MobclickAgent.onPageEnd("flightinfo_access_count");
		AnalystManager.validatePageExit(this, "jipiao.bookflight.flightdetail");
		super.onStop();
	};
	
    /**
     * Cancels the pending detail load before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
    	((PlaneFlightDetailModel)getActModel()).cancelLoad();
    	super.onDestroy();
    }
	
	@Override
	public void onStringEvent(String event) {
		super.onStringEvent(event);
		// Posted to the handler so the visibility changes run on its thread; while a query runs
		// only the progress area shows, and INVISIBLE keeps the layout space of the hidden areas.
		getHandler().post(new Runnable() {	
			@Override
			public void run() {
				findViewById(R.id.load_ota_progress_root).setVisibility(View.VISIBLE);
				findViewById(R.id.ok_root).setVisibility(View.INVISIBLE);
				findViewById(R.id.content_root).setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public void onQueryResult(QueryResponse queryResponse) {
		super.onQueryResult(queryResponse);
		// Reverses onStringEvent once a result arrives: progress goes GONE and both booking and
		// content become visible, whether or not a detail was loaded.
		getHandler().post(new Runnable() {	
			@Override
			public void run() {
				findViewById(R.id.load_ota_progress_root).setVisibility(View.GONE);
				findViewById(R.id.ok_root).setVisibility(View.VISIBLE);
				findViewById(R.id.content_root).setVisibility(View.VISIBLE);
			}
		});		
	}
	
	private OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			AnalystManager.trackPage("jipiao.bookflight.flightdetail", "click_goback");
			
			finish();
			
		}
	};
	
	private OnClickListener orderListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			PlaneFlightDetailModel model = (PlaneFlightDetailModel)getActModel();
			// Booking does nothing until a detail has loaded; then flight and detail are passed
			// on, this screen closes, and the click is logged to both analytics services.
			if(model.getFlightDetail() != null) {
				
				Intent intent = new Intent(PlaneFlightDetailActivity.this, PlaneCommitOrderActivity.class);
				intent.putExtra("PlaneCommitOrderActivity.Flight", flight);
				intent.putExtra("PlaneCommitOrderActivity.Ota", model.getFlightDetail());
				startActivity(intent);
				finish();
				
				AnalystManager.trackPage("jipiao.bookflight.flightdetail", "pay_order");
				com.umeng.analytics.MobclickAgent.onEvent(PlaneFlightDetailActivity.this, "flightinfo_booking_click");
			}
			
		}
	};
	
	private void showPrices() {
		
		final PlaneTicketInfo ticket = ((PlaneFlightDetailModel)getActModel()).getFlightDetail();
		
		
		if(ticket != null){
			findViewById(R.id.ok_root).setVisibility(View.VISIBLE);
			findViewById(R.id.content_root).setVisibility(View.VISIBLE);
			
			TextView textView = (TextView)findViewById(R.id.adult_price);
			// Each fare string is parsed as a float and truncated to int, so decimals are dropped
			// and a null or non-numeric value throws. Example: price "980.6", airport fee "50",
			// fuel tax "60" gives 980 + 50 + 60 + 20 = 1110.
			int price = (int)Float.parseFloat(ticket.price);
			int airportFee = (int)Float.parseFloat(ticket.adultAirportFee);
			int fuelTax = (int)Float.parseFloat(ticket.adultFuelTax);			
			// This fixed 20 is added to both totals and matches the optional ￥20 item shown in the
			// breakdown lines.
			int uid = 20;
			price += (airportFee + fuelTax + uid);
			textView.setText(Html.fromHtml("成人票：<font color=\"#f37709\">￥" + price + "</font>"));
			
			textView = (TextView)findViewById(R.id.adult_price_info);
			
			// The adult breakdown shows the raw strings, so it can carry decimals that the
			// truncated total above drops.
			textView.setText(String.format("机票￥%s+机建￥%s+燃油￥%s+保险￥20(可选)", ticket.price, ticket.adultAirportFee, ticket.adultFuelTax));

			textView = (TextView)findViewById(R.id.child_price);
			// The child total leaves out the airport fee: childPrice "490.5" and childFuelTax "30"
			// give 490 + 30 + 20 = 540.
			price = (int)Float.parseFloat(ticket.childPrice);
			fuelTax = (int)Float.parseFloat(ticket.childFuelTax);
			price += (fuelTax + uid);
			textView.setText(Html.fromHtml("儿童票：<font color=\"#f37709\">￥" + price + "</font>"));

			textView = (TextView)findViewById(R.id.child_price_info);
			
			// Here the child fare is shown truncated to int, unlike the raw strings in the adult
			// breakdown.
			textView.setText(String.format("机票￥%s+燃油￥%s+保险￥20(可选)", (int)Float.parseFloat(ticket.childPrice), ticket.childFuelTax));
			
			textView = (TextView)findViewById(R.id.pd_info);
			textView.setText(ticket.pdCode);
			
			textView = (TextView)findViewById(R.id.ota_infos1);
			textView.setText(ticket.otaCode);
			
			textView = (TextView)findViewById(R.id.ota_infos2);
			textView.setText(ticket.server);
			textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dials whatever string server holds. ACTION_DIAL only opens the dialer; it
					// does not place the call. A missing dialer is only logged.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ticket.server));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			textView = (TextView)findViewById(R.id.ota_infos3);
			textView.setText(ticket.serverTelTime);
			textView = (TextView)findViewById(R.id.ota_infos4);
			textView.setText(ticket.emergencyTel);
			
		} else {
			findViewById(R.id.ok_root).setVisibility(View.INVISIBLE);
			findViewById(R.id.content_root).setVisibility(View.INVISIBLE);
		}
	}
	

	@Override
	public void onFlightDetailResult(String retCode) {
		// Any return code other than "10000", null included, is logged as a failure event.
		if (!"10000".equals(retCode)) {
			com.umeng.analytics.MobclickAgent.onEvent(this,"flightinfo_access_failure");
		}
	}

	private void loadFavourNotification() {
		// A new controller is created on each resume; its listener redraws the banner whenever
		// onNotificationReceived is called, while the fetchNotification result below sets it
		// straight away, and a null notification hides the banner in both paths.
		FavourNotificationController notificationController = new FavourNotificationController(this, null);
		notificationController.setListener(new FavourNotificationListener() {
			
			@Override
			public void onNotificationReceived(FavourNotification notification) {
				if (notification != null) {
					favourView.setVisibility(View.VISIBLE);
					favourView.setContent(notification);
				} else {
					favourView.setVisibility(View.GONE);
				}
			}
		});
		FavourNotification notification = notificationController.fetchNotification();
		if (notification != null) {
			favourView.setVisibility(View.VISIBLE);
			favourView.setContent(notification);
		} else {
			favourView.setVisibility(View.GONE);
		}
	}
	
}
