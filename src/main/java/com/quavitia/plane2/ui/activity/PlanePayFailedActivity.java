/*
 * Shows the payment-failed screen and routes each choice out of it: try paying again, open the
 * order detail, dial the service line, or go back. Each action first logs an event under one page
 * tag. Order facts come from ActivityNavigator parameters (orderId, statusName, status,
 * orderType), read at click time. getOrderType picks the round-trip or the one-way detail screen.
 * Going back posts a FinishOrderDetailOrCheckEvent with isFinish false before finishing.
 */
package com.quavitia.plane2.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.FinishOrderDetailOrCheckEvent;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.ui.activity.round.PlaneRoundOrderDetailActivity;
import com.quavitia.plane2.utils.ActivityNavigator;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 支付失败
 */
public class PlanePayFailedActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.mBackBtn)
	private Button backButton;

	@InjectView(id = R.id.mRePayBtn)
	private Button repayButton;

	@InjectView(id = R.id.mOrderDetailBtn)
	private Button orderDetailButton;

	@InjectView(id = R.id.mServerCall)
	private LinearLayout serverCallLayout;

	String pageTag = "m.jipiao.payresult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_plane_pay_failed);
		// Only these three views go through onClick; the hardware back key reaches backClick
		// through onKeyDown.
		repayButton.setOnClickListener(this);
		orderDetailButton.setOnClickListener(this);
		serverCallLayout.setOnClickListener(this);
	}

	public void backClick(View view) {
		FinishOrderDetailOrCheckEvent event=new FinishOrderDetailOrCheckEvent();
		// The flag is false here, while PlanePaySuccActivity posts the same event with true.
		event.isFinish=false;
		EventBus.getDefault().post(event);
		AnalystManager.trackPage(pageTag, "pay_abnormal_return");
		this.finish();
	}

	public void repayClick(View view) {
		AnalystManager.trackPage(pageTag, "pay_abnormal_repay");
		// Trying again only closes this screen and posts no event, unlike backClick.
		this.finish();
	}

	public void serverCallClick(View view) {
		AnalystManager.trackPage(pageTag, "pay_abnormal_call");
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01012345678"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// This is thrown when no app handles the dial intent; it is logged and the screen
			// stays open.
			e.printStackTrace();
		}
	}

	public void orderDetailClick(View view) {
		AnalystManager.trackPage(pageTag, "pay_abnormal_detail");
		String statusName = ActivityNavigator.getParam("statusName", "");
		// The status is read as Object and turned into text, so either an Integer 0 or the String
		// "0" matches the check below. A missing value becomes the empty string.
		String statusCheck = String.valueOf(ActivityNavigator.<Object>getParam("status", ""));
		// An order whose status name matches the fixed text, or whose status is "0", gets no
		// detail screen; the click acts like going back.
		if ((statusName.equals("等待支付")) || (statusCheck.equals("0"))) {
			backClick(backButton);
		} else {
			Intent intent;
			if (TripType.ROUND == getOrderType()) {
				intent = new Intent(this, PlaneRoundOrderDetailActivity.class);
				PlaneRoundOrderDetail orderDetail = new PlaneRoundOrderDetail();
				orderDetail.setOrderId(ActivityNavigator.getParam("orderId", ""));
				orderDetail.setOrderStatus(ActivityNavigator.getParam("statusName", ""));
				// The round-trip bean takes the status as an Integer (default 0); the one-way bean
				// below takes it as its text.
				orderDetail.setOrderStatusNo(ActivityNavigator.getParam("status", Integer.valueOf(0)));
				// The round-trip detail screen receives its bean under the key defined on
				// PlaneOrderDetailActivity.
				intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, orderDetail);
			} else {
				intent = new Intent(this, PlaneOrderDetailActivity.class);
				NewGetOrderDetailEvent.PlaneOrderDetail orderDetail = new NewGetOrderDetailEvent.PlaneOrderDetail();
				orderDetail.setOrderid(ActivityNavigator.getParam("orderId", ""));
				orderDetail.setOrderstatus(ActivityNavigator.getParam("statusName", ""));
				orderDetail.setOrderstatusno(String.valueOf(ActivityNavigator.<Object>getParam("status", "")));
				intent.putExtra(PlaneOrderDetailActivity.orderExtraKey, orderDetail);
			}
			startActivity(intent);
			this.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so leaving always goes through backClick and posts its event
		// instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(backButton);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private TripType getOrderType() {
		String type = ActivityNavigator.getParam("orderType", "");
		// Any value other than ROUND's text falls through to ONEWAY, including a missing parameter
		// read as the empty string.
		if (TripType.ROUND.toString().equals(type)) {
			return TripType.ROUND;
		}
		return TripType.ONEWAY;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.mRePayBtn)
			repayClick(v);
		else if(v.getId()==R.id.mOrderDetailBtn)
			orderDetailClick(v);
		else if(v.getId()==R.id.mServerCall)
			serverCallClick(v);
	}

}
