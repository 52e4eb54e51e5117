/*
 * Offers bank-card payment as one channel on the cashier screen. setParams queues a
 * BankSiteInfoJob. That job's blocking getsiteinfo request decides in onFinished whether the
 * channel row is shown, and a PayChannnelSupportEvent is posted either way. When a
 * CashierSubmitEvent names this channel, the typed card number is validated and sent to
 * getcardinfo. The GetCardInfoEvent reply then resubmits through ALIPAY, rejects the card, or
 * opens PlaneOrderCashierCardActivity with the card and order details. That last step reads the
 * checkPrice stored by setParams, so setParams must have run first.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.framework.eventbus.EventInfo;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.CardInfo;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.eventbus.pay.BankCardNoClickEvent;
import com.quavitia.plane2.eventbus.pay.CashierSubmitEvent;
import com.quavitia.plane2.eventbus.pay.GetCardInfoEvent;
import com.quavitia.plane2.eventbus.pay.GetDefaultPayChannelEvent;
import com.quavitia.plane2.eventbus.pay.GetSiteInfoEvent;
import com.quavitia.plane2.eventbus.pay.PayChannnelSupportEvent;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierCardActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.plane2.utils.ActivityNavigator;
import com.quavitia.plane2.utils.ApiType;
import com.quavitia.plane2.utils.UiCallbackRunnable;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class BankPayChannel extends PayChannelBase implements PayChannel {

    /**
     * Row whose clicks select this channel, used in place of the checkbox the base class would
     * wire.
     */
    private LinearLayout bankContainer;
    /**
     * Card number field; tapping it posts BankCardNoClickEvent, and its trimmed text is what
     * submit validates and what is stored on the CardInfo.
     */
    private EditText bankCodeInput;
    private LinearLayout bankCodeLayout;

    public BankPayChannel(BaseFragment fragment) {
        this.fragment = fragment;
        channelType = PlanePayChannelFragment.PayChannelType.BANK;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plane_pay_channel_bank;
    }

    @Override
    public void inflateView(ViewGroup parent) {
        super.inflateView(parent);
        bankCodeLayout = (LinearLayout) getRootView().findViewById(R.id.channel_bankcode);
        bankContainer = (LinearLayout) getRootView().findViewById(R.id.channel_bank_container);
        bankCodeInput = (EditText) getRootView().findViewById(R.id.channel_bankcode_value);
        bankCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BankCardNoClickEvent());
            }
        });
    }

    @Override
    protected int getCheckBoxId() {
        return R.id.channel_bank_check;
    }

    @Override
    public void setOnChannelClickListener(View.OnClickListener listener) {
        bankContainer.setOnClickListener(listener);
    }

    public LinearLayout getBankCodeLayout() {
        return bankCodeLayout;
    }

    @Override
    protected int getRootId() {
        return R.id.channel_bank;
    }

    @Override
    public void setChecked(boolean checked) {
        // Selecting this channel announces it as the default channel on the bus; unchecking posts
        // nothing.
        super.setChecked(checked);
        if(checked){
            GetDefaultPayChannelEvent getDefaultPayChannelEvent = new GetDefaultPayChannelEvent();
            getDefaultPayChannelEvent.setDefaultPayChannel(channelType);
            EventBus.getDefault().post(getDefaultPayChannelEvent);
        }
    }

    @Override
    public void setParams(Object params) {
        // Expects a Map with key plane2stCheckPrice and an optional jobQueue; any other object, or
        // a map without a check price, queues no job.
        if(params instanceof Map){
            Map<String, Object> paramsMap = (Map<String, Object>) params;
            checkPrice = (Plane2stCheckPrice)paramsMap.get("plane2stCheckPrice");
            if(null != checkPrice){
                Queue<UiCallbackRunnable> jobQueue = (Queue<UiCallbackRunnable>) paramsMap.get("jobQueue");
                if(null != jobQueue) {
                    jobQueue.add(new BankSiteInfoJob(checkPrice));
                }
            }
        }
    }

    public void onEventMainThread(CashierSubmitEvent cashierSubmitEvent){
        // Submits aimed at other channels are ignored.
        if (channelType == cashierSubmitEvent.getCurrChannelType()) {
            //判断银行卡输入框是否为空
            String cardNo = bankCodeInput.getText().toString().trim();
            if (cardNo.isEmpty()) {
                ToastUtils.makeToast(fragment.getActivity().getString(R.string.cashier_bankno_error)).show();
                return;
            }
            // Trimming only strips the ends, so " 6222020000001234567 " passes as 19 digits. A
            // number with inner spaces, or with fewer than 10 or more than 30 digits, gets the
            // same toast as an empty field.
            if (!cardNo.matches("^[0-9]{10,30}$")) {
                ToastUtils.makeToast(fragment.getActivity().getString(R.string.cashier_bankno_error)).show();
                return;
            }
            // Re-registers in case finish() has removed this channel from the bus, since the reply
            // handlers below only run while it is registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cardno", cardNo);
            params.put(ApiType.class.getName(), ApiType.CASHIER.toString());
            HttpExecutor.getInstance().getRequest(fragment.getContext(), "getcardinfo", params, GetCardInfoEvent.class, null, this);
        }
    }

    /**
     * EventInfo posts that name any other class are ignored by the class-name comparison.
     */
    public void onEventMainThread(EventInfo eventInfo){
        if(eventInfo.eventClass.getName().equals(getClass().getName())){
            AppContextUtils.getInstance().hideLoadingDialog();
            ToastUtils.makeToast(fragment.getActivity().getString(R.string.cashier_bankno_error)).show();
        }
    }

    /**
     * The loading dialog is hidden first on every reply. Only apiCode 10000 with non-null data and
     * apiCode 930003 return early; every other outcome, including 10000 with null data, ends at
     * the generic error toast.
     */
    public void onEventMainThread(GetCardInfoEvent getCardInfoEvent) {
        AppContextUtils.getInstance().hideLoadingDialog();
        if (getCardInfoEvent.getApiCode() == 10000){
            CardInfo cardInfo = getCardInfoEvent.getData();
            if (null != cardInfo) {
                // Card type "0" is resubmitted as an ALIPAY submit instead of opening the card
                // page.
                if (cardInfo.getCardtype().equals("0")) {
                    CashierSubmitEvent cashierSubmitEvent = new CashierSubmitEvent();
                    cashierSubmitEvent.setCurrChannelType(PlanePayChannelFragment.PayChannelType.ALIPAY);
                    EventBus.getDefault().post(cashierSubmitEvent);
                } else {
                    // Cards whose umpay flag is not "1" get the unsupported-card toast. Otherwise
                    // the trimmed input is stored on the CardInfo, and the fragment's pay
                    // arguments gain siteNo, realAmount and the card before
                    // PlaneOrderCashierCardActivity starts.
                    if (!cardInfo.getUmpay().equals("1")) {
                        ToastUtils.makeToast(fragment.getActivity().getString(R.string.cashier_bankno_unsupport)).show();
                    } else {
                        cardInfo.setCardNo(bankCodeInput.getText().toString().trim());
                        // fragment must be a PlanePayChannelFragment here, or the cast throws.
                        Bundle bundle2 = ((PlanePayChannelFragment)fragment).getPayArguments();
                        bundle2.putString("siteNo", checkPrice.getSiteno());
                        bundle2.putInt("realAmount", checkPrice.getOrderprice().getRealamount());
                        bundle2.putSerializable(PlaneOrderCashierCardActivity.CARD_INFO_KEY, cardInfo);
                        ActivityNavigator.startActivity2(PlaneOrderCashierCardActivity.class, bundle2);
                    }
                }
                return;
            }
        }
        else if(getCardInfoEvent.getApiCode() == 930003) {
            //返回930003时改用支付宝渠道提交
            CashierSubmitEvent cashierSubmitEvent = new CashierSubmitEvent();
            cashierSubmitEvent.setCurrChannelType(PlanePayChannelFragment.PayChannelType.ALIPAY);
            EventBus.getDefault().post(cashierSubmitEvent);
            return;
        }

        ToastUtils.makeToast(fragment.getActivity().getString(R.string.cashier_bankno_error)).show();

    }

    /**
     * Background check of whether the order's site allows this channel. run stores the synchronous
     * response in a field that onFinished later reads, so onFinished must follow run.
     */
    public class BankSiteInfoJob implements UiCallbackRunnable {
        private Plane2stCheckPrice checkPrice;
        private BaseResponseBean response;

        public BankSiteInfoJob(Plane2stCheckPrice checkPrice){
            this.checkPrice = checkPrice;
        }

        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("siteno", checkPrice.getSiteno());
            params.put("orderid", checkPrice.getOrderid());
            params.put(ApiType.class.getName(), ApiType.CASHIER.toString());
            response = HttpExecutor.getInstance().requestSyncGet("getsiteinfo", params, GetSiteInfoEvent.class, null, this);
        }

        @Override
        public void onFinished() {
            PayChannnelSupportEvent payChannnelSupportEvent = new PayChannnelSupportEvent();
            payChannnelSupportEvent.setPayChannelType(channelType);
            // A null response, any apiCode other than 10000, a response of another type or
            // canPay() returning false all leave the row hidden, and the event then goes out
            // without setSupport(true).
            if(null != response && 10000 == response.getApiCode()){
                if(response instanceof GetSiteInfoEvent) {
                    GetSiteInfoEvent getSiteInfoEvent = (GetSiteInfoEvent) response;
                    if (getSiteInfoEvent.canPay()) {
                        getRootView().setVisibility(View.VISIBLE);
                        payChannnelSupportEvent.setSupport(true);
                    }
                }
            }
            // Posted in every case, so listeners learn of both outcomes.
            EventBus.getDefault().post(payChannnelSupportEvent);
        }
    }
}
