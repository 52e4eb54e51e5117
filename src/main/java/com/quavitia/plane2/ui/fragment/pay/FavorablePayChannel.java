/*
 * Offers a promotion channel that is shown only when the order has activities. setParams queues a
 * FavorableActivityJob, whose blocking GetActivity request, keyed by order id, fills the
 * activities list and reveals the row in onFinished; a PayChannnelSupportEvent is posted either
 * way. On a CashierSubmitEvent for this channel, the stored activities drive Umeng analytics
 * events and allPromoCodes requests. A non-empty reply stores third-check params in
 * CheckPriceSession and starts MyPromocodePayActivity with the raw reply text.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane.MyPromocodePayActivity;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.AllPromoCodesEvent;
import com.quavitia.plane2.eventbus.GetActivityEvent;
import com.quavitia.plane2.eventbus.pay.CashierSubmitEvent;
import com.quavitia.plane2.eventbus.pay.GetDefaultPayChannelEvent;
import com.quavitia.plane2.eventbus.pay.PayChannnelSupportEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.plane2.utils.UiCallbackRunnable;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class FavorablePayChannel extends PayChannelBase implements PayChannel {

    /**
     * Filled only by FavorableActivityJob.onFinished with a non-empty list; while it is null or
     * empty, submits for this channel do nothing.
     */
    private List<GetActivityEvent.PlaneAct> activities;
    private LinearLayout favorableContainer;

    public FavorablePayChannel(BaseFragment fragment) {
        this.fragment = fragment;
        channelType = PlanePayChannelFragment.PayChannelType.FAVORABLE;
    }

    @Override
    public void inflateView(ViewGroup parent) {
        super.inflateView(parent);
        favorableContainer = (LinearLayout) getRootView().findViewById(R.id.channel_favorable_container);
    }

    @Override
    protected int getCheckBoxId() {
        return R.id.channel_favorable_check;
    }

    @Override
    public void setOnChannelClickListener(View.OnClickListener listener) {
        // Row clicks, not the checkbox, select this channel.
        favorableContainer.setOnClickListener(listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plane_pay_channel_favorable;
    }

    @Override
    protected int getRootId() {
        return R.id.channel_favorable;
    }

    @Override
    public void setChecked(boolean checked) {
        // Selecting this channel posts it as the default channel; unchecking posts nothing.
        super.setChecked(checked);
        if(checked){
            GetDefaultPayChannelEvent getDefaultPayChannelEvent = new GetDefaultPayChannelEvent();
            getDefaultPayChannelEvent.setDefaultPayChannel(PlanePayChannelFragment.PayChannelType.FAVORABLE);
            EventBus.getDefault().post(getDefaultPayChannelEvent);
        }
    }

    @Override
    public void setParams(Object params) {
        // Only a HashMap is accepted here; its keys are plane2stCheckPrice and an optional
        // jobQueue, and a missing check price queues no job.
        if(params instanceof HashMap){
            Map<String, Object> paramsMap = (Map<String, Object>) params;
            checkPrice = (Plane2stCheckPrice)paramsMap.get("plane2stCheckPrice");
            if(null != checkPrice){
                Queue<UiCallbackRunnable> jobQueue = (Queue<UiCallbackRunnable>) paramsMap.get("jobQueue");
                if(null != jobQueue) {
                    jobQueue.add(new FavorableActivityJob(checkPrice));
                }
            }
        }
    }

    public void onEventMainThread(CashierSubmitEvent cashierPayEvent){
        if(channelType != cashierPayEvent.getCurrChannelType() || null == activities || activities.isEmpty()){
            return;
        }
        // Every activity is checked. Task "2" logs a salechannel_count event, and each activity
        // named "2" shows a wait message and sends its own allPromoCodes request for the order
        // with status "1", so two such activities mean two requests.
        for (GetActivityEvent.PlaneAct planeAct :activities ){
            String name = planeAct.getName();
            if("2".equals(planeAct.getTask()))
            {
                MobclickAgent.onEvent(fragment.getContext(), "salechannel_count");
            }
            if ("2".equals(name)) {

                // Registration is restored here in case finish() removed it, so the
                // AllPromoCodesEvent handler can run.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                fragment.showMessage("请稍候...");
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("orderid", checkPrice.getOrderid());
                params2.put("status", "1");

                HttpExecutor.getInstance().getRequest(fragment.getContext(), "allPromoCodes", params2, AllPromoCodesEvent.class, null, this);
                MobclickAgent.onEvent(fragment.getContext(), "salechannel_click");
            }
        }
    }

    public void onEventMainThread(AllPromoCodesEvent allPromoCodesEvent){
        // The wait message is cleared on every reply. Only apiCode 10000 with at least one code
        // continues; any other reply ends silently.
        fragment.hideLoading();
        if(allPromoCodesEvent.getApiCode() == 10000
                && null!=allPromoCodesEvent.getData() && allPromoCodesEvent.getData().size()>0){
            // The promo-code page pays through the shared session's third-check params.
            Plane3stCheckPriceRequestParams params = new Plane3stCheckPriceRequestParams();
            params.setBackdm(checkPrice.getBackdm());
            // Amounts go in as text, so a realamount of 850 becomes "850".
            params.setOrderamount(checkPrice.getOrderprice().getAmount() + "");
            params.setOrderrealamount(checkPrice.getOrderprice().getRealamount() + "");
            params.setOrderid(checkPrice.getOrderid());
            params.setOtamode(checkPrice.getOtamode());
            params.setPaytype("alipay");
            params.setPnr(checkPrice.getPnr());
            params.setPrice(checkPrice.getPrice());
            params.setSessid(checkPrice.getSessid());
            params.setSiteno(checkPrice.getSiteno());
            params.setStaticdata(checkPrice.getStaticdata());
            CheckPriceSession.getInstance().setThirdParams(params);
            // The activity receives the unparsed allPromoCodes reply as jsondata.
            Intent intent = new Intent(fragment.getContext(), MyPromocodePayActivity.class);
            intent.putExtra("jsondata", allPromoCodesEvent.resultStr);
            fragment.startActivity(intent);
        }
    }

    /**
     * Runs GetActivity for the order. run saves the response that onFinished reads, so the two
     * must run in that order.
     */
    public class FavorableActivityJob implements UiCallbackRunnable {
        private Plane2stCheckPrice checkPrice;
        private BaseResponseBean response;

        public FavorableActivityJob(Plane2stCheckPrice checkPrice){
            this.checkPrice = checkPrice;
        }

        @Override
        public void run() {
            //检查可优惠活动渠道
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("orderid", checkPrice.getOrderid());
            response = HttpExecutor.getInstance().requestSyncGet("GetActivity", params, GetActivityEvent.class, null, this);
        }

        @Override
        public void onFinished() {
            PayChannnelSupportEvent payChannnelSupportEvent = new PayChannnelSupportEvent();
            payChannnelSupportEvent.setPayChannelType(channelType);
            // Success needs a GetActivityEvent with apiCode 10000 and a non-empty activity list.
            // Otherwise activities keep their previous value, the row's visibility is untouched,
            // and the event goes out without setSupport(true).
            if(null != response && response.getApiCode() == 10000){
                if(response instanceof GetActivityEvent) {
                    GetActivityEvent getActivityEvent = (GetActivityEvent) response;
                    if (null != getActivityEvent.getActs() && !getActivityEvent.getActs().isEmpty()) {
                        activities = getActivityEvent.getActs();
                        getRootView().setVisibility(View.VISIBLE);
                        payChannnelSupportEvent.setSupport(true);
                    }
                }
            }
            EventBus.getDefault().post(payChannnelSupportEvent);
        }
    }
}
