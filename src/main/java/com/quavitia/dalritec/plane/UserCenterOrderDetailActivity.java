/*
 * Shows a saved order in full and turns the shared tip button into one action picked from the
 * order status: book the same route again, call the agency, or open its refund and change service.
 * The layout, the order and the views come from CommitOrderDetailActivity's onCreate, so
 * super.onCreate must run before any of them is touched here. The three listeners hold the
 * activity and read its order only when clicked.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.quavitia.dalritec.plane.bean.Receiver;

import unnamed.AppUtils;
import android.content.Intent;
import unnamed.DialPhone;

public class UserCenterOrderDetailActivity extends CommitOrderDetailActivity {

	@Override
	protected String getPageName() {
		return "R";
	}

	private View.OnClickListener rebookListener = new RebookListener(this);
	private View.OnClickListener contactOtaListener = new ContactOtaListener(this);
	private View.OnClickListener refundServiceListener = new RefundServiceListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 填充乘机人信息
		passengersView.updatePassengers(order.getPassengers(), true);
		
		tipText.setVisibility(View.GONE);
		orderStatusText.setVisibility(View.VISIBLE);
		otaAgentText.setVisibility(View.VISIBLE);
		tipLayout.setVisibility(View.VISIBLE);
		
		// Status tests use contains and run top to bottom, so the first match wins; a status
		// holding both "取消" and "退款" takes this first branch. A status that matches none falls
		// through to the agency phone in the last branch.
		if (order.getOrderstatus().contains("取消")) {
			// Html.fromHtml colours the departure-to-arrival part of the label.
			tipButton.setText(Html.fromHtml("重新预订<font color=\"#0b6ac4\">" + order.getFlightDepart() + "到" + order.getFlightArrive() + "</font>的机票"));
			tipButton.setOnClickListener(rebookListener);
		} else if (order.getOrderstatus().contains("异常")) {
			tipButton.setText(Html.fromHtml("联系" + order.getOtaname() + "客服电话<font color=\"#0b6ac4\"> " + order.getOtatel() + "</font>"));
			tipButton.setOnClickListener(contactOtaListener);
		} else if (order.getOrderstatus().contains("等待支付")) {
			// Awaiting payment gets no button action: the tip text replaces the tip layout.
			tipText.setText("机票价格变动频繁，请在30分钟内完成支付，以免机票售完或价格发生变化。");
			tipText.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
		} else if (order.getOrderstatus().contains("支付成功")) {
			tipButton.setText("退改签服务(" + order.getOtaname() + "提供支持)");
			tipButton.setOnClickListener(refundServiceListener);
		} else if (order.getOrderstatus().contains("等待出票")) {
			tipButton.setText(Html.fromHtml("联系" + order.getOtaname() + "客服电话<font color=\"#0b6ac4\"> " + order.getOtatel() + "</font>"));
			tipButton.setOnClickListener(contactOtaListener);	
		} else if (order.getOrderstatus().contains("已出票")) {
			tipButton.setText("退改签服务(" + order.getOtaname() + "提供支持)");
			tipButton.setOnClickListener(refundServiceListener);
			
			// Only issued tickets show the receiver title, and only for a receiver with a
			// non-empty tracking id; with a null receiver the text is empty and the title hidden.
			Receiver receiverBean = order.getReceiver();
			// 收件人标题部分
			receiverTitleText.setText(receiverBean == null ? "" : ("单号 " + receiverBean.getPostid()));
			receiverTitleText.setVisibility(receiverBean == null || AppUtils.isEmpty(receiverBean.getPostid()) ? View.GONE : View.VISIBLE);
		} else if (order.getOrderstatus().contains("退款")) {
			tipButton.setText(Html.fromHtml("重新预订<font color=\"#0b6ac4\">" + order.getFlightDepart() + "到" + order.getFlightArrive() + "</font>的机票"));
			tipButton.setOnClickListener(rebookListener);
		} else {
			tipButton.setText(Html.fromHtml("联系" + order.getOtaname() + "客服电话<font color=\"#0b6ac4\"> " + order.getOtatel() + "</font>"));
			tipButton.setOnClickListener(contactOtaListener);
		}
		
	}

	/** Book the route again: back to the search form with it. */
	private static class RebookListener implements View.OnClickListener {
		private final UserCenterOrderDetailActivity activity;

		RebookListener(UserCenterOrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// UserCenterOrderListActivity listens for this action and closes itself; the route
			// travels as the two extras.
			Intent intent = new Intent("UserCenterOrderDetailActivity.BroadcastReSearch");
			intent.putExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Depart", activity.order.getFlightDepart());
			intent.putExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Arrive", activity.order.getFlightArrive());
			activity.sendBroadcast(intent);
			activity.finish();
		}
	}

	/** Calls the agency's service line. */
	private static class ContactOtaListener implements View.OnClickListener {
		private final UserCenterOrderDetailActivity activity;

		ContactOtaListener(UserCenterOrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dials whatever agency phone the order holds.
			DialPhone.dial(activity, activity.order.getOtatel());
		}
	}

	/** The agency's refund and change rules, with its phone. */
	private static class RefundServiceListener implements View.OnClickListener {
		private final UserCenterOrderDetailActivity activity;

		RefundServiceListener(UserCenterOrderDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, OtaEiActivity.class);
			// The whole order goes to OtaEiActivity under "order_params".
			intent.putExtra("order_params", activity.order);
			activity.startNextActivity(intent);
		}
	}
}
