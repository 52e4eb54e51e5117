/*
 * Shows the payment-success screen and sends the user on to the order detail, a new flight search,
 * or back. The orderType parameter decides the search button's label, which detail screen is
 * opened and which search intent is built. Flight dates arrive as Long parameters holding
 * milliseconds for Date. A value of 0 means absent and is replaced by the current date before
 * DateUtils.DATE_PATTERN formats it. Each exit logs an event under one page tag and finishes this
 * activity; back also posts FinishOrderDetailOrCheckEvent with isFinish true.
 */
package com.quavitia.plane2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.FinishOrderDetailOrCheckEvent;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.ui.activity.round.PlaneRoundOrderDetailActivity;
import com.quavitia.plane2.ui.fragment.PlaneMainSearchFragment;
import com.quavitia.plane2.utils.ActivityNavigator;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.Date;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 支付成功
 */
public class PlanePaySuccActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.mBackBtn)
	private Button backButton;

	@InjectView(id = R.id.mOrderDetailBtn)
	private Button orderDetailButton;

	@InjectView(id = R.id.mSearchBackBtn)
	private Button searchBackButton;

	String pageTag = "m.jipiao.payresult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_plane_pay_succ);

		// All three buttons, including back, are routed through onClick.
		backButton.setOnClickListener(this);
		orderDetailButton.setOnClickListener(this);
		searchBackButton.setOnClickListener(this);

		// 往返 - 将返回查询按钮文字改为 继续预订
		if (TripType.ROUND == getOrderType()) {
			searchBackButton.setText(getResources().getString(R.string.text_pay_success_continue_booking));
		}
	}

	public void backClick(View view) {
		FinishOrderDetailOrCheckEvent event = new FinishOrderDetailOrCheckEvent();
		// The flag is true here, while the failed screen posts the same event with false.
		event.isFinish = true;
		EventBus.getDefault().post(event);
		AnalystManager.trackPage(pageTag, "pay_success_return");
		this.finish();
	}

	public void searchBackOrReBookClick(View view) {
		// One-way and round-trip orders share this button; for round trips its text was already
		// changed in onCreate.
		if (TripType.ROUND == getOrderType()) {
			searchRoundFlights();
		} else {
			searchOneWayFlights();
		}
	}

	/**
	 * 搜索单程航班
	 */
	private void searchOneWayFlights() {
		AnalystManager.trackPage(pageTag, "pay_success_returnflights");
		Date current = new Date();
		Long flightDate = ActivityNavigator.getParam("flightDate", Long.valueOf(0l));
		// The default 0 means no date, so the search opens on today; any other value is taken as
		// milliseconds and turned into a Date.
		Date date = 0l == flightDate ? current : new Date(flightDate);
		// The arrival city is the first argument and the departure city the second, the reverse of
		// the order searchRoundFlights passes to createRoundSearchIntent.
		Intent intents = PlaneMainSearchFragment.createSingleSearchIntent(ActivityNavigator.getParam("flightArriveCity", ""),
				ActivityNavigator.getParam("flightDepartCity", ""), DateUtils.format(date, DateUtils.DATE_PATTERN));
		startActivity(intents);
		this.finish();
	}

	/**
	 * 搜索往返航班
	 */
	private void searchRoundFlights() {
		AnalystManager.trackPage(pageTag, "pay_success_returnflights");

		Date current = new Date();
		Long flightDate = ActivityNavigator.getParam("flightDate", Long.valueOf(0l));
		Date date = 0l == flightDate ? current : new Date(flightDate);
		Date backCurrent = new Date();
		Long backFlightDate = ActivityNavigator.getParam("backFlightDate", Long.valueOf(0l));
		// Each date falls back to today on its own: with flightDate set and backFlightDate 0, only
		// the return date becomes today.
		Date backDate = 0l == backFlightDate ? backCurrent : new Date(backFlightDate);
		Intent intents = PlaneMainSearchFragment.createRoundSearchIntent(ActivityNavigator.getParam("flightDepartCity", ""),
				ActivityNavigator.getParam("flightArriveCity", ""), DateUtils.format(date, DateUtils.DATE_PATTERN), DateUtils.format(backDate, DateUtils.DATE_PATTERN));
		startActivity(intents);
		this.finish();
	}

	public void orderDetailClick(View view) {
		AnalystManager.trackPage(pageTag, "pay_success_detail");
		Intent intent;
		if (TripType.ROUND == getOrderType()) {
			intent = new Intent(this, PlaneRoundOrderDetailActivity.class);
			PlaneRoundOrderDetail orderDetail = new PlaneRoundOrderDetail();
			orderDetail.setOrderId(ActivityNavigator.getParam("orderId", ""));
			orderDetail.setOrderStatus(ActivityNavigator.getParam("statusName", ""));
			// The round-trip bean keeps the status as an Integer with default 0.
			orderDetail.setOrderStatusNo(ActivityNavigator.getParam("status", Integer.valueOf(0)));
			intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, orderDetail);
		} else {
			intent = new Intent(this, PlaneOrderDetailActivity.class);
			NewGetOrderDetailEvent.PlaneOrderDetail orderDetail = new NewGetOrderDetailEvent.PlaneOrderDetail();
			orderDetail.setOrderid(ActivityNavigator.getParam("orderId", ""));	
			orderDetail.setOrderstatus(ActivityNavigator.getParam("statusName", ""));
			// The default here is Integer 0, unlike the empty-string default on the failed screen,
			// so a missing status becomes the text "0".
			orderDetail.setOrderstatusno(String.valueOf(ActivityNavigator.getParam("status", Integer.valueOf(0))));
			intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, orderDetail);
		}
		startActivity(intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the event in backClick is always posted before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(backButton);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private TripType getOrderType() {
		String type = ActivityNavigator.getParam("orderType", "");
		// Anything not equal to ROUND's text counts as one-way, including the empty default.
		if (TripType.ROUND.toString().equals(type)) {
			return TripType.ROUND;
		}
		return TripType.ONEWAY;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mBackBtn) {
			backClick(v);
		} else if (v.getId() == R.id.mOrderDetailBtn) {
			orderDetailClick(v);
		} else if (v.getId() == R.id.mSearchBackBtn) {
			searchBackOrReBookClick(v);
		}
	}
}
