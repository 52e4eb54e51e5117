/*
 * Drives the order-filling screen shared by one-way and round trips, running a small state machine
 * stored under the "business" key of cacheMap. After the window first gains focus, the flow slides
 * a progress panel in, requests order details over HTTP, and, once that key holds "20", fills the
 * price labels, sizes the scroll area and reveals the form before marking the flow "end". Two
 * price-check listeners on priceChecker react to the first and second check stages, post
 * CodeMessage events and finally open the cashier activity matching tripType. cacheMap is saved
 * with the instance state, and the shared OrderModel is persisted there and cleared in onDestroy.
 */
package com.quavitia.plane2.commitOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.commitOrder.event.CodeMessage;
import com.quavitia.plane2.commitOrder.fragment.PlaneCommitOrderFragment;
import com.quavitia.plane2.commitOrder.fragment.PlaneCommitPriceAndButtonFragment;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.GetOTADetailSimplifyEvent;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerFormData;
import com.quavitia.plane2.module.checkprice.PriceCheckListener;
import com.quavitia.plane2.module.checkprice.PriceCheckManager;
import com.quavitia.plane2.module.checkprice.PriceCheckStage;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.plane2.ui.activity.dialog.ConfirmDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.round.PlaneRoundCashierActivity;
import com.quavitia.plane2.ui.common.ObservableScrollView;
import com.quavitia.dalritec.plane.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写订单页，往返公用基类
 */
public abstract class BaseCommitOrderActivity extends BaseActivity {

    protected ObservableScrollView scrollView;
    protected ViewGroup blockRoot;
    protected TextView tipsLabel;
    protected String pageId = "m.jipiao.form";
    /**
     * Holds the flow stage under "business"; saved in onSaveInstanceState so a recreated activity
     * resumes at the same stage instead of repeating the request.
     */
    protected HashMap<String, String> cacheMap;
    /**
     * Guards against re-running the flow on every focus change; reset in onStop so the next focus
     * gain re-enters proceedBusinessFlow, where "end" then stops it.
     */
    protected boolean focusHandled = false;
    protected OrderModel orderManager;
    protected TripType tripType;
    protected PriceCheckManager priceChecker;
    /**
     * Maps each trip type to the cashier activity started by openCashier; only ONEWAY and ROUND
     * get entries.
     */
    private Map<TripType, Class<?>> cashierClasses = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity takes its stage map from the bundle and the order from
        // OrderModel.restore(); a fresh start uses the cached order and an empty map.
        if (savedInstanceState != null) {
            cacheMap = (HashMap<String, String>) savedInstanceState.getSerializable("cacheMap");
            orderManager = OrderModel.restore();
        } else {
            cacheMap = new HashMap<>();
            orderManager = OrderModel.getCached();
        }
        if (orderManager == null) {
            // super.onCreate must run even when the activity closes at once, because Android
            // throws if an activity's onCreate returns without calling it.
            super.onCreate(savedInstanceState);
            finish();
        } else {
            super.onCreate(savedInstanceState);
            EventBus.getDefault().register(this);
            setSwipeBackEnable(false);

            // Only a fresh start adds the fragments; after recreation the fragment manager
            // restores them itself, so adding again would stack duplicates.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_fill_order, new PlaneCommitOrderFragment());
                transaction.add(R.id.mOrderPriceRoot, new PlaneCommitPriceAndButtonFragment());
                transaction.commit();
            }

            // The checker is built with the current tripType; FIRST-stage results go to the form
            // listener and SECOND-stage results to the cashier listener.
            priceChecker = PriceCheckManager.get(tripType, true);
            priceChecker.addListener(PriceCheckStage.FIRST, new FillOrderPriceListener());
            priceChecker.addListener(PriceCheckStage.SECOND, new CashierPriceListener());

            cashierClasses.put(TripType.ONEWAY, PlaneOrderCashierActivity.class);
            cashierClasses.put(TripType.ROUND, PlaneRoundCashierActivity.class);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cacheMap", cacheMap);
        // Persisting here pairs with OrderModel.restore() in onCreate when the bundle comes back.
        orderManager.persist();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalystManager.trackPage(pageId, "formpage_in");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            proceedBusinessFlow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalystManager.trackPage(pageId, "formpage_exit");
        focusHandled = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before the singleton order is cleared stops EventBus from delivering
        // responses into a torn-down activity.
        EventBus.getDefault().unregister(this);

        //清除单例对象
        OrderModel.clearCache();
        orderManager = null;
        cacheMap = null;
        priceChecker = null;
        cashierClasses = null;
    }

    /**
     * Subclass hooks: the two handle methods receive price-check payloads, the rest are called at
     * flow milestones defined below.
     */
    protected abstract void handleFirstStepData(Object data);

    protected abstract void handleSecondStepData(Object data);

    protected abstract void onDetailLoaded();

    protected abstract void onPriceLabelsUpdated();

    protected abstract void onFlowCompleted();

    protected abstract void onFlowFailed();

    protected void bindViews() {
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        blockRoot = (ViewGroup) findViewById(R.id.mBlockll);
        tipsLabel = (TextView) findViewById(R.id.mTipsBtnLabel);

        findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // Pulling up or down only swaps the text of the tips label; both callbacks return false.
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            }

            @Override
            public boolean onPullUp() {
                tipsLabel.setText(getResources().getString(R.string.text_commit_order_expand_up_child_price));
                return false;
            }

            @Override
            public boolean onPullDown() {
                tipsLabel.setText(getResources().getString(R.string.text_commit_order_expand_child_price));
                return false;
            }
        });
    }

    /**
     * Stage transitions: null slides the progress panel in and sets "1"; "1" requests details; the
     * response sets "11" (success) or "12" (failure); "20" finishes the UI and sets "end". Each
     * writer calls back into this method, so one call drives the next step.
     */
    protected void proceedBusinessFlow() {
        //首先判断
        if ("end".equals(cacheMap.get("business"))) {
            return;
        }
        // The null and "20" stages also require focusHandled, so they only advance while the
        // window has focus.
        if (focusHandled && cacheMap.get("business") == null) {
            animateProgressIn();
        } else if ("1".equals(cacheMap.get("business"))) {
            requestOrderDetail();
        } else if ("11".equals(cacheMap.get("business"))) {
            //请求成功
            onDetailLoaded();

        } else if ("12".equals(cacheMap.get("business"))) {
            //请求失败
            ToastUtils.makeToast("获取报价信息失败，请重试").show();
        } else if (focusHandled && "20".equals(cacheMap.get("business"))) {
            // CodeMessage(0) announces the finished flow; onEventMainThread here ignores it, since
            // it only reacts to 10 and 20.
            EventBus.getDefault().post(new CodeMessage(0));

            updatePriceLabels();
            adjustScrollLayout();
            showContentViews();
            //业务流程走完, 设置标志位
            cacheMap.put("business", "end");

            // Runs after the flag is set to "end", so a later focus gain does not repeat the UI
            // setup.
            onFlowCompleted();
        }
    }

    private void animateProgressIn() {
        LinearLayout progressRoot = (LinearLayout) findViewById(R.id.mProgressRoot);
        // Starts the panel shifted down by its own height and moves it to 0 over 500 ms, sliding
        // it up into place; a height of 0 before layout gives no visible movement.
        ObjectAnimator slideUpProgressAnim = ObjectAnimator.ofFloat(progressRoot, "translationY", progressRoot.getHeight(), 0);
        slideUpProgressAnim.setDuration(500L);
        slideUpProgressAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //回调
                cacheMap.put("business", "1");
                // Recursing here moves the stage from "1" straight into requestOrderDetail.
                proceedBusinessFlow();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideUpProgressAnim.start();
    }

    public void requestOrderDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("sign", orderManager.getContact().getSign());
        map.put("w4i", "1");
        // The result arrives as a GetOTADetailSimplifyEvent delivered to onEventMainThread below.
        HttpExecutor.getInstance().getSticky(getApplicationContext(), "getOTADetailsimplify", map, GetOTADetailSimplifyEvent.class, null, this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so UI work here needs no
     * extra posting.
     */
    public void onEventMainThread(GetOTADetailSimplifyEvent evt) {
        // Only API code 10000 counts as success; any other code records "12", which shows a retry
        // toast and leaves the flow there.
        if (evt.getApiCode() == 10000) {
            orderManager.fillFromDetail(evt.getData());

            cacheMap.put("business", "11");
            proceedBusinessFlow();

        } else {
            cacheMap.put("business", "12");
            proceedBusinessFlow();
        }
    }

    /**
     * Each amount is cast to int, dropping fractions: a service fee of 50.7 and total of 100.9
     * become 50 and 100, so the adult fee label reads 150.
     */
    protected void updatePriceLabels() {
        PassengerFormData data = orderManager.getPriceDetail();
        InsuranceItem aaiInsurance = orderManager.firstInsuranceOfType("aai");
        String text = "";
        // Without an "aai" insurance item the insurance labels are set to an empty string rather
        // than hidden.
        if (aaiInsurance != null) {
            text = "保险￥" + (int) aaiInsurance.getPrice() + "(可选)";
        }

        //成人价格的更新
        int adultPrice = (int) data.getServiceFee();
        ((TextView) findViewById(R.id.mAdultLabel)).setText("成人票￥" + (int) data.getInsurance());
        ((TextView) findViewById(R.id.mAdultFeeLabel)).setText("机建燃油￥" + (adultPrice + ((int) data.getTotal())));
        ((TextView) findViewById(R.id.mAdultInsuranceLabel)).setText(text);

        //儿童价格的更新
        if (data.isAgeValid()) {
            ((TextView) findViewById(R.id.mChildLabel)).setText("儿童票￥" + (int) data.getPrice());
            ((TextView) findViewById(R.id.mChildFeeLabel)).setText("机建燃油￥" + (int) (data.getFee() + data.getDiscount()));
            ((TextView) findViewById(R.id.mChildInsuranceLabel)).setText(text);
        } else {
            // When the age check fails the child block is hidden and the tips label is reset,
            // instead of filling child labels.
            findViewById(R.id.mChildInfo).setVisibility(View.GONE);
            tipsLabel.setText("展开退改签规则");
        }

        //提示信息
        ((TextView) findViewById(R.id.mTipsLabel)).setText(data.getPassengerName());

        // Called last so subclasses can override label text after the base values are written.
        onPriceLabelsUpdated();
    }

    private void adjustScrollLayout() {
        LinearLayout titleViewsRoot = (LinearLayout) findViewById(R.id.mTitleViewRoot);
        LinearLayout covered = (LinearLayout) findViewById(R.id.mCoveredRoot);
        RelativeLayout orderPriceRoot = (RelativeLayout) findViewById(R.id.mOrderPriceRoot);
        // Leaves room for the bottom bar plus the tips label; with covered height 1200, bar 150
        // and label 50, the scroll limit becomes 1000.
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.commit_order_bottom_height) + tipsLabel.getHeight();

        scrollView.smoothScrollTo(0, 0);
        scrollView.setMaxY(covered.getMeasuredHeight() - marginBottom);
        // Sizing the block to the title area's height keeps the scroll content below the titles;
        // both heights must already be laid out.
        blockRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleViewsRoot.getHeight()));
    }

    /**
     * Called only at stage "20", after labels and layout are ready, so the form appears complete.
     */
    private void showContentViews() {
        findViewById(R.id.mProgressRoot).setVisibility(View.GONE);
        findViewById(R.id.mAdultInfo).setVisibility(View.VISIBLE);
        findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        findViewById(R.id.mOrderPriceRoot).setVisibility(View.VISIBLE);
    }

    /**
     * Back goes through the confirmation dialog instead of closing the form immediately.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    public void confirmExit() {
        AnalystManager.trackPage(pageId, "formpage_return");

        // Positive finishes the activity and drops the form; negative only dismisses the dialog.
        ConfirmDialogs.createConfirmDialog("订单还没提交，返回将放弃填写", new ConfirmDialogs.ConfirmAction("返回", "继续填写") {
            @Override
            public void onPositive(Dialog dialog) {
                finish();
            }

            @Override
            public void onNegative(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Handles the FIRST price-check stage, recording progress by setting adult count to 2 at
     * start, 3 on a result and 4 on a message.
     */
    private class FillOrderPriceListener implements PriceCheckListener {
        @Override
        public void onStart() {
            orderManager.setAdultCount(2);
        }

        @Override
        public void onResult(Object data) {
            orderManager.setAdultCount(3);

            handleFirstStepData(data);
            EventBus.getDefault().post(new CodeMessage(11));
            // After posting CodeMessage(11), a child count of exactly 1 triggers the failure hook.
            if (orderManager.getChildCount() == 1) {
                onFlowFailed();
            }
        }

        @Override
        public void onSuccess(Object data) {
            orderManager.setAdultCount(3);
            handleFirstStepData(data);
            EventBus.getDefault().post(new CodeMessage(11));
            if (orderManager.getChildCount() == 1) {
                onFlowFailed();
            }
        }

        /**
         * Forwards the checker's text to subscribers as CodeMessage(12).
         */
        @Override
        public void onMessage(String text) {
            orderManager.setAdultCount(4);
            EventBus.getDefault().post(new CodeMessage(12, text));
        }
    }

    /**
     * Handles the SECOND price-check stage, recording progress through child count 2, 3 and 4 in
     * the same way.
     */
    private class CashierPriceListener implements PriceCheckListener {
        @Override
        public void onStart() {
            orderManager.setChildCount(2);
        }

        @Override
        public void onResult(Object data) {
            orderManager.setChildCount(3);
            // Order is saved before handling data so the cashier opened from the dialog reads the
            // current state.
            orderManager.saveTo(BaseCommitOrderActivity.this);

            handleSecondStepData(data);

            String text = orderManager.getMessage().getMessage();
            // Falls back to a default prompt when the order message is null or empty.
            if (text == null || text.isEmpty()) {
                text = "验价发生变化，是否继续预订？";
            }
            AlertDialog dialog = new AlertDialog.Builder(BaseCommitOrderActivity.this).create();
            // Non-cancelable, so the user must pick one of the two buttons.
            dialog.setCancelable(false);
            dialog.setMessage(text);
            // Positive closes the form; negative continues to the cashier.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "重新搜索", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closePage();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "继续预订", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openCashier();
                }
            });
            dialog.show();
        }

        @Override
        public void onSuccess(Object data) {
            orderManager.setChildCount(3);
            orderManager.saveTo(BaseCommitOrderActivity.this);
            handleSecondStepData(data);
            // A plain success skips the dialog and goes straight to the cashier.
            openCashier();
        }

        /**
         * Forwarded as CodeMessage(22); onEventMainThread here does not react to that code.
         */
        @Override
        public void onMessage(String text) {
            orderManager.setChildCount(4);
            EventBus.getDefault().post(new CodeMessage(22, text));
        }

    }

    /**
     * Only codes 10 and 20 are acted on; the codes this class posts itself (0, 11, 12, 22) fall
     * through.
     */
    public void onEventMainThread(CodeMessage code) {
        if (code.getCode() == 10) {
            onFlowCompleted();
        } else if (code.getCode() == 20) {
            onFlowFailed();
        }
    }

    private void closePage() {
        finish();
    }

    private void openCashier() {
        Bundle b = new Bundle();
        b.putString("orderId", orderManager.getOrderId());

        // tripType picks the cashier class; only ONEWAY and ROUND are mapped in onCreate.
        Intent i = new Intent(this, cashierClasses.get(tripType));
        i.putExtra("activityParam", b);
        startActivity(i);
        // Finishing removes the form from the back stack, so returning from the cashier does not
        // land here.
        finish();
    }
}
