/*
 * Drives the price bar on an order detail screen: it takes an existing order through
 * setOrderDetail, shows its total and a price breakdown, and lets the user pay. setOrderDetail
 * must run before any other method here that reads orderDetail. Paying stores third-stage
 * check-price parameters in the CheckPriceSession singleton and then asks for payment activities
 * for the order. The EventBus handler either shows those activities through the base class's
 * activity panel or goes straight to requestPriceCheck, which submits the stored session. Orders
 * that are partly paid, with money still due, get two extra rows below the inherited breakdown.
 */
package com.quavitia.plane2.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.GetActivityEvent;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class PlaneOrderDetailPriceAndNextBtnFragment extends PlanePriceAndNextBtnFragment {


	/**
	 * Page name passed to every AnalystManager.trackPage call in this class.
	 */
	private String pageName = "m.jipiao.orderdetail";

	/**
	 * True only when part of the order is paid and some is still due; set in setOrderDetail and
	 * read by addPriceItems to decide on the paid and order amount rows.
	 */
	private boolean hasPaidAmount;
	/**
	 * Set by the caller through setPayStatus; values 1 to 4 pick the tracking event in
	 * refreshPriceDetail, and any other value logs nothing.
	 */
	private int payStatus;
	private NewGetOrderDetailEvent.PlaneOrderDetail orderDetail;
	/**
	 * Taken from the order in setOrderDetail; refreshPriceDetail builds rows only when this list
	 * is non-null and non-empty.
	 */
	private List<NewGetOrderDetailEvent.Passenger> passengers;

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		
		submitOrderBtn.setText("立即支付");

		// totalAmount holds the order amount if setOrderDetail already ran and 0 otherwise;
		// setOrderDetail also writes this label when it runs later, so either call order fills it.
		amountLabel.setText(totalAmount + "");
	}

	@Override
	public void onSubmitOrder(View view) {
		AnalystManager.trackPage(pageName, "waitingtopay_paynow");
		// Every parameter comes from orderDetail and its otainfo, so setOrderDetail must have been
		// called first; only the pay type is fixed.
		Plane3stCheckPriceRequestParams params = new Plane3stCheckPriceRequestParams();
		params.setBackdm(orderDetail.getOtainfo().getBackdm());
		params.setOrderamount(orderDetail.getOrderamount() + "");
		params.setOrderrealamount(orderDetail.getOrderrealamount()
				+ "");
		params.setOrderid(orderDetail.getOrderid());
		params.setOtamode(orderDetail.getOtainfo().getOtamode());
		params.setPaytype("alipay");
		params.setPnr(orderDetail.getPnr());
		params.setPrice(orderDetail.getStaticprice());
		params.setSessid(orderDetail.getSessid());
		params.setSiteno(orderDetail.getSiteno());
		params.setStaticdata(orderDetail.getStaticdata());
		// Stored now so that the later requestPriceCheck, reached from the activity handler or
		// from an activity row, submits these parameters.
		CheckPriceSession.getInstance().setThirdParams(params);
		// Registration happens before the request so the GetActivityEvent handler below can be
		// reached; the check skips a second register call on repeated taps.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

        showMessage("");
		HashMap<String, String> params1 = new HashMap<>();

		String orderid = "";
		orderid = orderDetail.getOrderid();
		params1.put("orderid", orderid);
		// Looks up payment activities for this order id, with GetActivityEvent as the reply type
		// handled below.
		HttpExecutor.getInstance().getRequest(getActivity(), "GetActivity", params1, GetActivityEvent.class, null, this);
	}

	/**
	 * Any code other than 10000 falls back to the price check, so a failed activity lookup does
	 * not stop payment. With 10000 the event is parsed before its list is read; an empty list also
	 * goes to the price check, while a non-empty one is shown for the user to pick.
	 */
	public void onEventMainThread(GetActivityEvent event) {
		hideLoading();
		if (event.getApiCode() == 10000) {
			event.parse();
			if(event.getActs().size() == 0)
				requestPriceCheck();
			else {
				showActivities(event.getActs(), orderDetail.getOrderid());
			}
		} else {
			requestPriceCheck();
		}

	}

	@Override
	public void requestPriceCheck() {
		showMessage("正在确认价格和舱位…");
		// Submits the parameters that onSubmitOrder stored in CheckPriceSession.
		CheckPriceSession.getInstance().submit();
	}

	@Override
	public void refreshPriceDetail(View view) {
		// Only the tracking event depends on payStatus; the rows themselves are rebuilt the same
		// way for every status.
		switch (payStatus) {
		case 1:
			AnalystManager.trackPage(pageName, "waitingtopay_price");
			break;
		case 2:
			AnalystManager.trackPage(pageName, "paycancel_price");
			break;
		case 3:
			AnalystManager.trackPage(pageName, "wait_ticket_price");
			break;
		case 4:
			AnalystManager.trackPage(pageName, "ticket_success_price");
			break;

		default:
			break;
		}
		// Emptied first so repeated expands don't stack rows; with no passengers the panel stays
		// empty and totalAmount keeps its previous value.
		getPriceContainer().removeAllViews();
		List<NewGetOrderDetailEvent.Passenger> passengers = getPassengers();
		if (passengers != null && passengers.size() > 0) {
			groupPassengers(passengers);
			addPriceItems();
		}
	}

	@Override
	protected void addPriceItems() {
		totalAmount = 0;
		super.addPriceItems();
		// The two rows below are added directly, not through addPriceItem, so they leave
		// totalAmount unchanged; they reuse the inherited label fields, which end up pointing at
		// the last row.
		if (hasPaidAmount) {
			// 已支付金额
			LinearLayout divider = new LinearLayout(getActivity());
			divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					1));
			divider.setBackgroundResource(R.color.plane_divider_color);
			getPriceContainer().addView(divider);

			View item = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			priceTypeLabel = (TextView) item
					.findViewById(R.id.mPriceTypeLabel);
			priceTypeLabel.setText("已支付金额");
			priceLabel = (TextView) item.findViewById(R.id.mPriceLabel);
			priceLabel.setText("￥" + orderDetail.getPayamount());
			additionalItemLabel = (TextView) item
					.findViewById(R.id.mAdditionalItemLabel);
			additionalItemLabel.setVisibility(View.INVISIBLE);
			priceCountLabel = (TextView) item
					.findViewById(R.id.mPriceCountLabel);
			priceCountLabel.setText("");

			getPriceContainer().addView(item);

			// 订单金额
			View item1 = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			priceTypeLabel = (TextView) item1
					.findViewById(R.id.mPriceTypeLabel);
			priceTypeLabel.setText("订单金额");
			priceLabel = (TextView) item1.findViewById(R.id.mPriceLabel);
			priceLabel.setText("￥" + orderDetail.getOrderamount());
			additionalItemLabel = (TextView) item1
					.findViewById(R.id.mAdditionalItemLabel);
			additionalItemLabel.setVisibility(View.INVISIBLE);
			priceCountLabel = (TextView) item1
					.findViewById(R.id.mPriceCountLabel);
			priceCountLabel.setText("");

			getPriceContainer().addView(item1);

		}
	}

	public List<NewGetOrderDetailEvent.Passenger> getPassengers() {
		return passengers;
	}

	public void setOrderDetail(
			NewGetOrderDetailEvent.PlaneOrderDetail orderDetail) {
		this.orderDetail = orderDetail;

		passengers = orderDetail.getPassengerinfo();
		// Integer.parseInt throws NumberFormatException if the order or paid amount string is not
		// a plain integer.
		totalAmount = Integer.parseInt(orderDetail.getOrderamount());

		int dueAmount = totalAmount
				- Integer.parseInt(orderDetail.getPayamount());

		// Example: order amount 1200 and paid 500 give due 700, so the extra rows appear; paid 0,
		// or paid 1200 with due 0, leaves them out.
		if (Integer.parseInt(orderDetail.getPayamount()) > 0 && dueAmount > 0) {
			hasPaidAmount = true;
		} else {
			hasPaidAmount = false;
		}
		// amountLabel stays null until initData runs, and initData then writes totalAmount itself.
		if (amountLabel != null) {
			amountLabel.setText(orderDetail.getOrderamount());
		}

		// submitOrderRoot is only assigned in initData, so this call needs initData to have run
		// first.
		updateStatusVisibility(orderDetail);

	}

	private void updateStatusVisibility(
			NewGetOrderDetailEvent.PlaneOrderDetail orderDetail) {
		// Status codes 20 through 25 inclusive show the pay button bar and any other code hides it
		// with GONE; the status string must parse as an integer.
		int orderStatus = Integer.parseInt(orderDetail.getOrderstatusno());
		if (orderStatus >= 20 && orderStatus <= 25) {
			submitOrderRoot.setVisibility(View.VISIBLE);
		} else {
			submitOrderRoot.setVisibility(View.GONE);
		}
	}

	public void setPayStatus(int status) {
		payStatus = status;
	}

	/**
	 * Type 0 reads the adult fuel tax and any other type the child one; both read staticprice, so
	 * the order must carry it.
	 */
	@Override
	protected String getFuelTax(int type) {
		// type:成人,儿童
		return type == 0 ? orderDetail.getStaticprice().getAdultfueltax()
				: orderDetail.getStaticprice().getChildfueltax();

	}

	/**
	 * Same type mapping as getFuelTax: 0 is adult and anything else is child.
	 */
	@Override
	protected String getAirportFee(int type) {

		return type == 0 ? orderDetail.getStaticprice().getAdultairportfee()
				: orderDetail.getStaticprice().getChildairportfee();
	}

	/**
	 * Only order-detail passengers carry a sale price; any other PlanePassenger2 yields "0", which
	 * becomes a zero fare when the base class parses it.
	 */
	@Override
	protected String getPassengerPrice(PlanePassenger2 passenger) {

		return passenger instanceof NewGetOrderDetailEvent.Passenger ? ((NewGetOrderDetailEvent.Passenger) passenger)
				.getSaleprice() : "0";
	}

	/**
	 * Charged only when receiver info exists, its address is non-empty, and its post pay way is
	 * set and not "2". Example: pay way "1" with amount 20 gives 20, while pay way "2" or a blank
	 * address gives 0.
	 */
	@Override
	protected int getPostFee() {

		return orderDetail.getReceiverinfo() != null
				&& !TextUtils.isEmpty(orderDetail.getReceiverinfo()
						.getAddress())
				&& orderDetail.getReceiverinfo().getPostpayway() != null
				&& !"2".equals(orderDetail.getReceiverinfo().getPostpayway()) ? orderDetail
				.getReceiverinfo().getAmount() : 0;
	}

}
