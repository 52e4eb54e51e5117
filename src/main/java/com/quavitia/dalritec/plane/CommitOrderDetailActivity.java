/*
 * Shows one order and drives its payment. onCreate takes the order from an intent extra, fills the
 * views and registers a receiver that closes the screen on a finish broadcast. Choosing a way of
 * paying either opens the promo-code screen directly or posts the price check. Replies are handled
 * in onQueryEnd and failures in onQueryError, both by action name: a check reply may update the
 * amount before pay opens the bank or web-payment screen. A status reply updates the shown status
 * and leads to the result or confirm screen, and failed status queries are retried after 3 s.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.view.OrderBaseInfoPassengersView;

import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import unnamed.OrderStatusResult;

/**
 * An order that was made: its flight, passengers, contact, receipt and amounts, and paying it.
 * Paying checks the amount with the server (paychannelpricecheck, the third price check) and
 * hands the order to the chosen way: the Alipay web page (1), a bank card (2) or a promo code
 * (3). The status is then asked (getOrderStatus) and, unpaid, the user is asked whether the
 * payment went through.
 */
public class CommitOrderDetailActivity extends RootNextAnimActivity {

    /**
     * Never null after onCreate; server replies change its amount and status in place.
     */
    protected Order order;
    /**
     * Raw result of the earlier price check, passed on unchanged only to the promo-code screen.
     */
    protected String checkOrderPriceResult;
    protected OrderBaseInfoPassengersView passengersView;
    protected TextView tipText;
    protected Button tipButton;
    protected RelativeLayout tipLayout;
    protected TextView orderStatusText;
    protected TextView otaAgentText;
    protected TextView receiverTitleText;
    protected TextView amountText;
    protected Button payButton;
    /**
     * Non-null only while the price-check dialog is up; the reply and the error path both cancel
     * and clear it.
     */
    protected LoadingDialog progressDialog;
    protected LoadingDialog loadingDialog;
    /** 1 Alipay web page, 2 bank card, 3 promo code. */
    protected int payWay = 1;
    /** Status queries made since paying; at most three. */
    protected int retryCount = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired, or
     * unregisterReceiver throws.
     */
    private BroadcastReceiver finishReceiver;

    @Override
    protected String getPageName() {
        return "D";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // order_params is tried before order, and with neither an empty Order keeps the getters
        // below from running on null.
        order = getIntent().getParcelableExtra("order_params");
        if (order == null) {
            order = getIntent().getParcelableExtra("order");
        }
        if (order == null) {
            order = new Order();
        }
        checkOrderPriceResult = getIntent().getStringExtra("check_order_price_result_params");

        setContentView(R.layout.commit_order_detail);
        ((Button) findViewById(R.id.order_detail_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.order_detail_id)).setText("订单号: " + order.getOrderid());
        orderStatusText = (TextView) findViewById(R.id.order_detail_status);
        orderStatusText.setText(order.getOrderstatus());
        ((TextView) findViewById(R.id.order_detail_flight)).setText(order.getFlightDepartArrive() + "  "
                + order.getFlightDateString() + "\n" + order.getFlightCoName() + order.getFlightFn() + "  "
                + order.getFlightDepartTime() + " " + order.getFlightDepartAirport() + " - "
                + order.getFlightArriveTime() + " " + order.getFlightArriveAirport());
        otaAgentText = (TextView) findViewById(R.id.order_detail_ota);
        otaAgentText.setText("代理商: " + order.getOtaname() + "  " + order.getOtatel());
        passengersView = (OrderBaseInfoPassengersView) findViewById(R.id.order_detail_passengers);
        passengersView.updatePassengers(order.getPassengers(), false);
        Contacts contacts = order.getContacts();
        ((TextView) findViewById(R.id.order_detail_contacts)).setText("联系人: "
                + (contacts == null ? "" : contacts.getName() + "  " + contacts.getPhonenum()));
        receiverTitleText = (TextView) findViewById(R.id.order_detail_receiver_title);
        Receiver receiver = order.getReceiver();
        // A receiver with an empty name counts as none, and the receipt row is then hidden.
        boolean hasReceiver = receiver != null && !AppUtils.isEmpty(receiver.getName());
        receiverTitleText.setText(hasReceiver ? "行程单: " + receiver.getName() + " " + receiver.getAddress() : "");
        receiverTitleText.setVisibility(hasReceiver ? View.VISIBLE : View.GONE);
        amountText = (TextView) findViewById(R.id.order_detail_amount);
        tipLayout = (RelativeLayout) findViewById(R.id.order_detail_tip_layout);
        tipText = (TextView) findViewById(R.id.order_detail_tip_text);
        tipButton = (Button) findViewById(R.id.order_detail_tip_button);
        tipText.setText("机票价格变动频繁，请在30分钟内完成支付，以免机票售完或价格发生变化。");
        tipLayout.setVisibility(View.GONE);
        payButton = (Button) findViewById(R.id.order_detail_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePayWay();
            }
        });
        // Shown only when canPay allows it: an empty status, or one that contains the
        // waiting-for-payment text.
        payButton.setVisibility(canPay() ? View.VISIBLE : View.GONE);
        updateExpressAndPrice();

        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Any broadcast with this action finishes the screen, whatever component sends it.
        registerReceiver(finishReceiver,
                new IntentFilter("com.quavitia.dalritec.plane.CommitOrderDetailActivity.FinishBoradcast"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered in the same call, after the parent's cleanup.
        unregisterReceiver(finishReceiver);
    }

    /** Only an order waiting for payment can be paid. */
    protected boolean canPay() {
        String status = order.getOrderstatus();
        // A missing status counts as payable; otherwise the status text only has to contain the
        // phrase, not equal it.
        return AppUtils.isEmpty(status) || status.contains("等待支付");
    }

    /** Shows the amount to pay, with the receipt's postage in it. */
    protected void updateExpressAndPrice() {
        String express = order.getExpresstext();
        // Amount 1230 with postage text X gives "订单总额 ￥1230（含X）"; an empty postage text adds no
        // bracket.
        String text = "订单总额 ￥" + order.getOrderrealamount();
        if (!AppUtils.isEmpty(express)) {
            text += "（含" + express + "）";
        }
        // The null checks let this run before the views are found; it sets both the amount line
        // and the pay button's label.
        if (amountText != null) {
            amountText.setText(text);
        }
        if (payButton != null) {
            payButton.setText("立即支付 ￥" + order.getOrderrealamount());
        }
    }

    private void choosePayWay() {
        new AlertDialog.Builder(this)
                .setTitle("选择支付方式")
                .setItems(new String[] {"支付宝网页支付", "银行卡支付", "使用优惠码支付"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog items are numbered from 0, so which 0, 1, 2 become payWay 1, 2,
                        // 3.
                        payWay = which + 1;
                        if (payWay == 3) {
                            // The promo-code way skips the price check and passes the order and
                            // the earlier check result on.
                            Intent intent = new Intent(CommitOrderDetailActivity.this, AlipayPromocodeActivity.class);
                            intent.putExtra("order_params", order);
                            intent.putExtra("check_order_price_result_params", checkOrderPriceResult);
                            startNextActivity(intent);
                            return;
                        }
                        // A dialog is created and shown only when none exists; onQueryEnd and
                        // onQueryError clear it for the next try.
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog(CommitOrderDetailActivity.this, "正在进行支付验价，请稍候", null);
                            progressDialog.show();
                        }
                        openPayConfirm();
                    }
                })
                .show();
    }

    /** The third price check, before the order goes to the way of paying. */
    protected void openPayConfirm() {
        // Posts the order's pay JSON as the body; the reply is handled under this action name.
        startPost("paychannelpricecheck", null, null, order.getPayOrderJSONObject().toString());
    }

    /** Asks the order's status again in 3 s, up to three times. */
    protected void queryOrderStatus() {
        // retryCount is shared with the failure path, so queries from either count toward the
        // limit of three.
        if (retryCount >= 3) {
            return;
        }
        // Counted before scheduling: the third call schedules the last query, and later calls do
        // nothing.
        retryCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the screen is closing when the delay ends, the query is skipped.
                if (!isFinishing()) {
                    startQuery("getOrderStatus", "orderid=?", new String[] {order.getOrderid()});
                }
            }
        }, 3000);
    }

    /** A status query failed: asks again while tries are left (retryCount counts them). */
    protected void retryOrderStatusQuery() {
        // onQueryError has already raised retryCount. Starting from 1 after queryOrderStatus,
        // failures raise it to 2, which sends another query, and then to 3, which opens the
        // confirm screen.
        if (retryCount < 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        startQuery("getOrderStatus", "orderid=?", new String[] {order.getOrderid()});
                    }
                }
            }, 3000);
        } else {
            openConfirmScreen();
        }
    }

    private void openConfirmScreen() {
        // The confirm screen gets the order and the chosen way of paying; no further status query
        // follows.
        Intent intent = new Intent(this, OrderPayConfirmActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("pay_way", payWay);
        startNextActivity(intent);
    }

    @Override
    protected void onQueryStart(String action) {
    }

    @Override
    protected void onQueryEnd(String action, String result) {
        if ("paychannelpricecheck".equals(action)) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            // Final because the dialog's listener uses it after this method returns.
            final ApiResult check = new ApiResult(result);
            // Codes 10000 and 50001 both allow paying, but 50001 first shows the server's message
            // and pays only if the user continues. Any other code shows the message, or a default
            // one when it is empty.
            if ("10000".equals(check.getApiCode()) || "50001".equals(check.getApiCode())) {
                // A new amount from the server replaces the old one; orderamount keeps its old
                // value when it is absent.
                if (check.getData().has("orderrealamount")) {
                    order.setOrderrealamount(check.getData().optInt("orderrealamount"));
                    order.setOrderamount(check.getData().optInt("orderamount", order.getOrderamount()));
                    updateExpressAndPrice();
                }
                if ("50001".equals(check.getApiCode())) {
                    new AlertDialog.Builder(this).setMessage(check.getMsg())
                            .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pay(check);
                                }
                            })
                            .setNegativeButton("取消", null).show();
                } else {
                    pay(check);
                }
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(AppUtils.isEmpty(check.getMsg()) ? "支付验价失败，请稍后再试" : check.getMsg())
                        .setPositiveButton("确定", null).show();
            }
        } else if ("getOrderStatus".equals(action)) {
            OrderStatusResult status = new OrderStatusResult(result);
            // An empty status keeps the one already shown.
            if (!AppUtils.isEmpty(status.getStatus())) {
                order.setOrderstatus(status.getStatus());
                if (orderStatusText != null) {
                    orderStatusText.setText(status.getStatus());
                }
            }
            // A paid order goes to the result screen and this screen closes; any other status
            // opens the confirm screen without another query.
            if (status.isPaySuccess()) {
                Intent intent = new Intent(this, OrderPayResultActivity.class);
                intent.putExtra("order_params", order);
                intent.putExtra("pay_result_params", true);
                startNextActivity(intent);
                finish();
            } else {
                openConfirmScreen();
            }
        } else if ("isReduction".equals(action)) {
            ApiResult reduction = new ApiResult(result);
            // Only a reduction value of "1" applies a discount: orderamount 1200 minus amount 50
            // gives a real amount of 1150, and the shown prices are refreshed.
            if ("1".equals(reduction.getData().optString("reduction"))) {
                int amount = reduction.getData().optInt("amount");
                order.setOrderrealamount(order.getOrderamount() - amount);
                updateExpressAndPrice();
            }
        }
    }

    /** Hands the checked order to the way of paying chosen. */
    private void pay(ApiResult check) {
        // Only 2 leads to the bank screen. Other values go to the web-payment screen with
        // webpayurl from the check, empty when it is missing; way 3 never gets here, since
        // choosePayWay returns earlier.
        if (payWay == 2) {
            Intent intent = new Intent(this, SelectBankActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("pay_way", payWay);
            // The bank screen gets the whole check data as one JSON string.
            intent.putExtra("SelectBankActivity.CHECK_RESULT", check.getData().toString());
            intent.putExtra("INVISIBLE_WEBVIEW", true);
            startNextActivity(intent);
        } else {
            Intent intent = new Intent(this, CommitOrderWapPayActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("pay_way", payWay);
            intent.putExtra("order_infos", check.getData().optString("webpayurl"));
            startNextActivity(intent);
        }
    }

    @Override
    protected void onQueryError(String action) {
        if ("paychannelpricecheck".equals(action)) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            // A failed price check only shows a message; the user can press pay again to repeat
            // it.
            new AlertDialog.Builder(this).setMessage("网络繁忙，请稍后再试").setPositiveButton("确定", null).show();
        } else if ("getOrderStatus".equals(action)) {
            // The failure counts against the three tries before retryOrderStatusQuery decides.
            retryCount++;
            retryOrderStatusQuery();
        }
    }
}
