/*
 * Asks the user whether the order passed in the "order" extra has been paid, then checks its
 * status with the server and moves on to a result or detail screen. The paySuccess and payFail
 * handlers store the user's answer in payResultState, reset the retry count and call
 * checkCheckOrderStatusTimes, which shows a single loading dialog and starts the "getOrderStatus"
 * query. Each error adds one to statusCheckCount and tries again, and the third error opens the
 * result screen flagged as an error. An answer updates and saves the order, sends the finish
 * broadcast, schedules one more check after 30 seconds and opens the result screen if the server
 * or the user reports payment, else the order detail screen.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Order;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import unnamed.AccountDao;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import unnamed.OrderStatusResult;

/**
 * Activity for order payment result comfirmation
 * 
 */
public class OrderPayConfirmActivity extends RootNextAnimActivity {

    private Order order;
    private LoadingDialog loadingDialog;
    private TextView statusText;
    //payResultState 0 默认值；1支付成功，2支付失败
    private int payResultState = 0;
    /**
     * Counts failed status queries since the last button press; both pay handlers reset it to 0
     * and checkCheckOrderStatusTimes stops at 3.
     */
    private int statusCheckCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commit_pay_confirm_layout);
        statusText = (TextView)findViewById(2131361794);
        statusText.setText("请告知我们是否已经完成支付。");
        order = (Order)getIntent().getParcelableExtra("order");
        if (AppUtils.ANALYTICS_ENABLED) {
            MobclickAgent.onEvent(this, "Payment_confirmation_pageview");
        }
    }

    @Override
    protected void onQueryStart(String apiName) {

    }

    @Override
    protected void onQueryEnd(String apiName, String response) {
        if ("getOrderStatus".equals(apiName)) {
            // The dialog is cleared on an answer so that the next check shows a new one.
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
            OrderStatusResult orderStatusResult = new OrderStatusResult(response);

            if (AppUtils.DEBUG_ENABLE)
                Log.i("OrderPayConfirmActivity", "OrderStatusResult = "
                        + orderStatusResult.getStatus());
            boolean isPaySuccess = orderStatusResult.isPaySuccess();
            // An empty server status keeps the order's own status, or reads "支付成功" when the
            // server has the order paid.
            order.setOrderstatus(AppUtils.isEmpty(orderStatusResult.getStatus())
                    ? (isPaySuccess ? "支付成功" : order.getOrderstatus()) : orderStatusResult.getStatus());
            
            // The order is saved with its new status and the sync flag "m" before any screen
            // change, so the stored copy matches the order passed to the next screen.
            AccountDao accountDao = new AccountDao(this);
            accountDao.open();
            order.setSyncflag("m");
            accountDao.updateJSONBean(order);
            accountDao.close();
            
            // The task runs 30000 ms later on the timer's own thread and posts back to the UI
            // thread, where it queries only if this activity is not finishing.
            Timer timer = new Timer();
            timer.schedule(new StatusCheckTask(this), 30000L);
            // Sent on every status answer, and again in checkCheckOrderStatusTimes when the checks
            // run out.
            Intent finishIntent = new Intent(
                    "com.quavitia.dalritec.plane.CommitOrderDetailActivity.FinishBoradcast");
            sendBroadcast(finishIntent);
            // Server paid opens the result screen as success; server unpaid but the user chose
            // paid (state 1) opens it with false; otherwise, after a fail choice or with no choice
            // yet, the order detail opens.
            if (isPaySuccess) {
                Intent payIntent = new Intent(this, OrderPayResultActivity.class);
                payIntent.putExtra("order_params", order);
                payIntent.putExtra("pay_result_params", isPaySuccess);
                startNextActivity(payIntent);
                finish();
                if (AppUtils.ANALYTICS_ENABLED) {
                    MobclickAgent.onEvent(this, "pay_success");
                }
            } else {
                if (payResultState == 1) {
                    Intent payIntent = new Intent(this, OrderPayResultActivity.class);
                    payIntent.putExtra("order_params", order);
                    payIntent.putExtra("pay_result_params", isPaySuccess);
                    startNextActivity(payIntent);
                    finish();
                } else {
                    openOrderDetail();
                }
            }
            // The bottom transition follows finish in every branch above, since each of them
            // closes this screen.
            this.overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out); 
            if (AppUtils.DEBUG_ENABLE)
                Log.i("CommitOrderDetailActivity",
                        "OrderStatusResult isPaySuccess = " + isPaySuccess);
        }
       
    }

    @Override
    protected void onQueryError(String apiName) {
        // Only errors of the status query count toward the limit of three.
        if ("getOrderStatus".equals(apiName)) {
            statusCheckCount++;
            checkCheckOrderStatusTimes();
        }
    }

    /**
     * 检测订单状态查询次数，最多3次
     */
    public void checkCheckOrderStatusTimes() {
        // After a button press the count is 0, so the query runs; errors raise it to 1 and 2 and
        // retry, and the third error reaches 3 and gives up, so at most three queries run per
        // press.
        if (statusCheckCount < 3) {
            // The dialog stays non-null across retries, so only one is shown until an answer
            // arrives or the checks run out.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, "正在更新订单信息，请稍候", null);
                loadingDialog.show();
            }
            getOrderStatus();
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
            Intent finishIntent = new Intent(
                    "com.quavitia.dalritec.plane.CommitOrderDetailActivity.FinishBoradcast");
            sendBroadcast(finishIntent);
            Intent payIntent = new Intent(this, OrderPayResultActivity.class);
            payIntent.putExtra("order_params", order);
            payIntent.putExtra("pay_result_params", false);
            payIntent.putExtra("pay_result_error", true);
            // A missing "pay_way" extra is passed on as 1.
            payIntent.putExtra("pay_way", getIntent().getIntExtra("pay_way", 1));

            startNextActivity(payIntent);
            finish();
            this.overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out); 
        }
    }

    /**
     * Opens the order detail screen and closes this one.
     */
    private void openOrderDetail() {
        Intent detailIntent = new Intent(this, UserCenterOrderDetailActivity.class);
        detailIntent.putExtra("order_params", order);
        startNextActivity(detailIntent);
        finish();
    }

    /**
     * 实时更新订单状态
     */
    public void getOrderStatus() {
        String orderId = order.getOrderid();
        // The order id is the only argument, and the answer comes back through onQueryEnd or
        // onQueryError under "getOrderStatus".
        startQuery("getOrderStatus", "orderid=?",
                new String[] {
                        orderId
                });
    }

    /**
     * Takes a View so it can act as a click handler; the state is set before the check starts so
     * onQueryEnd sees the user's answer.
     */
    public void payFail(View v) {
        statusCheckCount = 0;
        payResultState = 2;
        checkCheckOrderStatusTimes();
        if (AppUtils.ANALYTICS_ENABLED) {
            MobclickAgent.onEvent(this, "Payment_confirmation_pay_failure");
        }
    }

    /**
     * Same steps as payFail, but state 1 makes an unpaid server answer still open the result
     * screen.
     */
    public void paySuccess(View v) {
        payResultState = 1;
        statusCheckCount = 0;
        checkCheckOrderStatusTimes();
        if (AppUtils.ANALYTICS_ENABLED) {
            MobclickAgent.onEvent(this, "Payment_confirmation_pay_success");
        }
    }
    
    /**
     * 友盟 
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.ANALYTICS_ENABLED) {
            MobclickAgent.onEvent(this, "Payment_confirmation_pageview");
        }
    }

    /** A while after a status answer: asks once more, while the screen is still up. */
    private static class StatusCheckTask extends java.util.TimerTask {
        private final OrderPayConfirmActivity activity;

        StatusCheckTask(OrderPayConfirmActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the query once the screen is closing, since the answer handlers open
                    // other screens.
                    if (!activity.isFinishing()) {
                        activity.getOrderStatus();
                    }
                }
            });
        }
    }
}
