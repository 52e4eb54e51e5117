/*
 * Shows the cashier's price summary and next/pay button for an order that already exists, fed by
 * bindRoundOrder or bindOrderDetail. Binding stores the passengers, the order and paid amounts,
 * the postpay way and a Plane2stCheckPrice built from the order, and the inherited price-detail
 * flow reads these through the fee and price hooks below. When part of the order is already paid,
 * the amount label is relabelled and shows only the remaining difference. The fragment listens on
 * the default EventBus for the default pay channel and for order cancellation. On submit it posts
 * the chosen channel in a CashierSubmitEvent and does not pay itself.
 */
package com.quavitia.plane2.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.pay.CashierOrderCancelEvent;
import com.quavitia.plane2.eventbus.pay.CashierSubmitEvent;
import com.quavitia.plane2.eventbus.pay.GetDefaultPayChannelEvent;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment.PayChannelType;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlaneCashierPriceAndNextBtnFragment extends PlanePriceAndNextBtnFragment {
    /**
     * Amount the label shows, kept so initData can display a value that was bound before the view
     * existed.
     */
    private int    totalAmount2 = 0;
    private String analyticsPage = "m.jipiao.pay";
    /**
     * Channel sent on submit; it stays ALIPAY until a GetDefaultPayChannelEvent replaces it.
     */
    private PayChannelType payChannel = PayChannelType.ALIPAY;

    private List<Plane2stCheckPrice.Plane2stPassenger> passengers;
    private Plane2stCheckPrice checkPrice;
    /**
     * Empty until an order is bound; any value other than "2" lets getPostFee count the express
     * fee.
     */
    private String postpayWay = "";

    /**
     * Both are set by the bind methods; when payAmount is positive and below orderAmount, their
     * difference is the amount still shown as due.
     */
    private int orderAmount = 0;
    private int payAmount = 0;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        submitOrderBtn.setText("下一步");
        // Shows a total bound earlier, because setTotalAmount skips the label while it is still
        // null.
        amountLabel.setText(totalAmount2 + "");
        registerEventBus();
    }

    private void registerEventBus() {
        // greenrobot EventBus throws if the same subscriber registers twice, so this check lets
        // initData run again without failing.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSubmitOrder(View view) {
        AnalystManager.trackPage(analyticsPage, "suretopay_paynow");
        // The fragment only reports the selected channel; whoever subscribes to CashierSubmitEvent
        // carries out the payment.
        CashierSubmitEvent event = new CashierSubmitEvent();
        event.setCurrChannelType(payChannel);
        EventBus.getDefault().post(event);
    }

    /**
     * EventBus delivers this on the main thread, so the button text can be changed directly.
     */
    public void onEventMainThread(GetDefaultPayChannelEvent event) {
        payChannel = event.getDefaultPayChannel();
        // Only ALIPAY and WX_PAY get the pay-now text; every other channel keeps the next-step
        // text.
        if (PayChannelType.ALIPAY == payChannel || PayChannelType.WX_PAY == payChannel) {
            submitOrderBtn.setText("立即支付");
        } else {
            submitOrderBtn.setText("下一步");
        }
    }

    @Override
    public void requestPriceCheck() {
    }

    @Override
    public void refreshPriceDetail(View animatedView) {
        AnalystManager.trackPage(analyticsPage, "suretopay_price");
        // Cleared first because each refresh rebuilds every row; without this, rows would pile up
        // on each expansion.
        getPriceContainer().removeAllViews();
        List<Plane2stCheckPrice.Plane2stPassenger> data = getPassengers();
        // With no bound passengers the container stays empty.
        if (data != null && data.size() > 0) {
            this.groupPassengers(data);
            this.addPriceItems();
        }
    }

    @Override
    protected void addPriceItems() {
        // Resets the inherited totalAmount before the superclass adds its rows, so each rebuild
        // starts from zero.
        totalAmount = 0;
        super.addPriceItems();

        // 显示已支付
        int showDiffPrice = orderAmount - payAmount;
        // Same test as updateDiffLabel: an order of 1200 with 1000 paid adds the paid row and the
        // order row, while 0 paid or 1200 paid adds neither.
        if (payAmount > 0 && showDiffPrice > 0) {
            updateDiffLabel();

            LinearLayout divider = new LinearLayout(getActivity());
            // Height 1 is in pixels, which draws a one-pixel line above the paid and order rows.
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundResource(R.color.plane_divider_color);
            getPriceContainer().addView(divider);

            View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            // These inherited label fields are reassigned for each row and end up pointing at the
            // last row added.
            priceTypeLabel = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel.setText("已支付金额");
            priceLabel = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
            priceLabel.setText("￥" + payAmount);
            additionalItemLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
            // INVISIBLE hides the text but keeps its space in the row.
            additionalItemLabel.setVisibility(View.INVISIBLE);
            priceCountLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
            priceCountLabel.setText("");
            getPriceContainer().addView(priceItemView);

            // 显示订单金额
            View priceItemView2 = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            priceTypeLabel = (TextView) priceItemView2.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel.setText("订单金额");
            priceLabel = (TextView) priceItemView2.findViewById(R.id.mPriceLabel);
            priceLabel.setText("￥" + orderAmount);
            additionalItemLabel = (TextView) priceItemView2.findViewById(R.id.mAdditionalItemLabel);
            additionalItemLabel.setVisibility(View.INVISIBLE);
            priceCountLabel = (TextView) priceItemView2.findViewById(R.id.mPriceCountLabel);
            priceCountLabel.setText("");
            getPriceContainer().addView(priceItemView2);
        }


    }

    public void setPassengers(List<Plane2stCheckPrice.Plane2stPassenger> passengers) {
        this.passengers = passengers;
    }

    public List<Plane2stCheckPrice.Plane2stPassenger> getPassengers() {
        return passengers;
    }

    /**
     * The label may not exist yet when an order is bound; in that case initData shows the value
     * later.
     */
    public void setTotalAmount(int totalAmount) {
        this.totalAmount2 = totalAmount;
        if (amountLabel != null) {
            amountLabel.setText(String.valueOf(totalAmount));
        }
    }

    /**
     * Every passenger in the order must be a Plane2stPassenger, or the cast throws
     * ClassCastException. Call this before refreshPriceDetail, which reads the passengers, postpay
     * way and checkPrice set here.
     */
    public void bindRoundOrder(PlaneRoundOrderDetail order) {
        this.setTotalAmount(order.getOrderAmount());
        List<? extends PlanePassenger2> psgs = order.getPassengers();
        List<Plane2stCheckPrice.Plane2stPassenger> passengers = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
        for (PlanePassenger2 p2 : psgs) {
            passengers.add((Plane2stCheckPrice.Plane2stPassenger) p2);
        }
        this.setPassengers(passengers);

        orderAmount = order.getOrderAmount();
        payAmount = order.getPayAmount();
        postpayWay = order.getReceiver().getPostpayway();

        checkPrice = Plane2stCheckPrice.newInstance(order);

        // Runs last because it reads orderAmount and payAmount, and it may replace the total set
        // above with the difference.
        updateDiffLabel();
    }

    public void bindOrderDetail(NewGetOrderDetailEvent.PlaneOrderDetail order) {
        // The amount strings must be integer text, because Integer.valueOf accepts "1200" but
        // throws NumberFormatException on "1200.00".
        this.setTotalAmount(Integer.valueOf(order.getOrderamount()));

        List<? extends PlanePassenger2> psgs = order.getPassengerinfo();
        List<Plane2stCheckPrice.Plane2stPassenger> passengers = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
        for (PlanePassenger2 p2 : psgs) {
            passengers.add((Plane2stCheckPrice.Plane2stPassenger) p2);
        }

        this.setPassengers(passengers);

        orderAmount = Integer.valueOf(order.getOrderamount());
        payAmount = Integer.valueOf(order.getPayamount());

        postpayWay = order.getReceiverinfo().getPostpayway();
        checkPrice = Plane2stCheckPrice.newInstance(order);

        updateDiffLabel();
    }

    // 更新差额文案，如果能确定支付了，则显示差额情况，否则按全款
    private void updateDiffLabel() {
        // Example: an order of 1500 with 500 paid renames the label to "差额:" and shows 1000; with
        // 0 paid, the full amount set by the bind method stays.
        int showDiffPrice = orderAmount - payAmount;
        if (payAmount > 0 && showDiffPrice > 0) {  // 已支付了，并且还有差额
            // Looked up in the fragment's view each time, so that view must already be created.
            TextView amountLabelName = (TextView) this.findView(R.id.mAmountLabelName);
            amountLabelName.setText("差额:");

            setTotalAmount(orderAmount - payAmount);
        }
    }

    public void onEventMainThread(CashierOrderCancelEvent event) {
        // Hides the submit area, so the submit button can no longer be reached for a cancelled
        // order.
        submitOrderRoot.setVisibility(View.GONE);
    }

    /**
     * Reads the fares from checkPrice, which a bind method must have built first.
     */
    @Override
    protected String getFuelTax(int type) {
        // type==0 为成人票，否则为儿童票
        return (type == 0) ? checkPrice.getPrice().getAdultfueltax() : checkPrice.getPrice().getChildfueltax();
    }

    @Override
    protected String getAirportFee(int type) {
        // type==0 为成人票，否则为儿童票
        return (type == 0) ? checkPrice.getPrice().getAdultairportfee() : checkPrice.getPrice().getChildairportfee();
    }

    @Override
    protected String getPassengerPrice(PlanePassenger2 p) {
        // Passengers of any other class are priced as "0".
        if (p instanceof Plane2stCheckPrice.Plane2stPassenger) {
            return ((Plane2stCheckPrice.Plane2stPassenger) p).getSaleprice();
        }
        return "0";
    }

    @Override
    protected int getPostFee() {
        // The default of 0 covers both postpayWay "2" and an express value that cannot be parsed.
        int fee = 0;
        if (!"2".equals(postpayWay)) {
            try {
                // Example: "￥ 20" becomes " 20" once ￥ is removed, then "20" once the spaces go,
                // giving 20. A null or non-numeric value lands in the catch, and the fee stays 0.
                fee = Integer.valueOf(checkPrice.getOrderprice().getExpress().trim().replace("￥", "").replace(" ", ""));
            } catch (Exception e) {
            } //ignore
        }

        return fee;
    }
}
