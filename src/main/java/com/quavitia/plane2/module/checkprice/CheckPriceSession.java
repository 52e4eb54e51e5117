/*
 * Tracks one booking's price check across three server checks as one shared session.
 * startWithOrder subscribes it to EventBus and stores the flight and OTA data. The three
 * onEventMainThread handlers then react to the first, second and third check results, caching each
 * result and moving between screens, dialogs and payment. status records progress: 0 after a
 * start, 22 when the second check passes or changes, and 21 or 30 when the second or third check
 * returns 50002. submit sends the stored third-check parameters, so setThirdParams must come
 * first.
 */
package com.quavitia.plane2.module.checkprice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.bean.PlaneOrder2;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.order.PayChannelPriceRequester;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;

import de.greenrobot.event.EventBus;

public class CheckPriceSession extends CheckPriceTask{
    private int status = 0;

    /**
     * Created eagerly at class load; every caller shares this one session, so each start
     * overwrites the data of the previous booking.
     */
    private static CheckPriceSession instance = new CheckPriceSession();
    private CheckPriceSession(){}

    public static CheckPriceSession getInstance(){
        return instance;
    }

    /**
     * Passes nulls, so getFlightDetail and getOtaBean return null afterwards.
     */
    public void startCheck(){
        start(null, null);
    }

    public void start(final PlaneFlight2Wrap outWrap, final OTABean outBean){
        startWithOrder(new PlaneOrder2(), outWrap, outBean);
    }

    public void startWithOrder(PlaneOrder2 order, PlaneFlight2Wrap outWrap, OTABean outBean){
        // Registers only when isRegistered(this) is false, so repeated starts leave a single registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // status and the stored beans are replaced, but firstPrice, secondEvent and thirdPrice
        // keep values from an earlier run until new events arrive.
        status = 0;
        flightWrap = outWrap;
        otaBean = outBean;
    }

    public void submit(){
        // The loading indicator shown here is hidden by the third-check handler when its event
        // arrives.
        AppContextUtils.showLoading("正在确认价格和舱位…");
        PayChannelPriceRequester.getInstance()
                .setRequestParams(thirdParams)
                .submit();
    }

    private PlaneFlight2Wrap flightWrap;
    public PlaneFlight2Wrap getFlightDetail(){
        return flightWrap;
    }
    private OTABean otaBean;
    public OTABean getOtaBean(){
        return otaBean;
    }

    private Plane1stCheckPrice firstPrice;
    public void onEventMainThread(Plane1stCheckPriceEvent event){
        // Only codes 10000 and 50001 carry data worth keeping; any other code leaves the previous
        // firstPrice in place.
        switch (event.getApiCode()){
            case 10000:
            case 50001:
                firstPrice = event.getData();
                break;
            default:
                break;
        }
    }
    public Plane1stCheckPrice getFirstCheckPrice(){
        return firstPrice;
    }

    private Plane2stCheckPriceEvent secondEvent;
    public void onEventMainThread(Plane2stCheckPriceEvent event) {
        // Loading is hidden first for every code, including errors.
        AppContextUtils.getCurrentActivity().hideLoading();
        switch (event.getApiCode()){
            case 10000:
                status = 22;
                secondEvent = event;
                // The current activity is finished and then used to launch the cashier, so the
                // cashier takes its place.
                AppContextUtils.getCurrentActivity().finish();

                final Intent intent = new Intent(AppContextUtils.getContext(), PlaneOrderCashierActivity.class);
                AppContextUtils.getCurrentActivity().startActivity(intent);
                break;
            case 50001:
                status = 22;
                secondEvent = event;

                AlertDialog dialog = new AlertDialog.Builder(AppContextUtils.getCurrentActivity()).create();
                // Not cancelable, so the user must pick a button: re-search only closes the
                // current screen, while continue booking closes it and opens the cashier.
                dialog.setCancelable(false);
                dialog.setMessage(TextUtils.isEmpty(event.getMsg()) ? "验价发生变化，是否继续预订？" : event.getMsg());
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "重新搜索", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppContextUtils.getCurrentActivity().finish();
                        }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "继续预订", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppContextUtils.getCurrentActivity().finish();
                        final Intent intent = new Intent(AppContextUtils.getContext(), PlaneOrderCashierActivity.class);
                        AppContextUtils.getCurrentActivity().startActivity(intent);
                    }
                });
                dialog.show();
                break;
            case 50002:
                // No break: after setting 21 it falls through to default, which shows a toast with
                // the message if there is one.
                status = 21;
            default:
                if (!TextUtils.isEmpty(event.getMsg())){
                    ToastUtils.makeToast(event.getMsg()).show();
                }
                break;
        }
    }

    public Plane2stCheckPriceEvent getCheckPriceEvent(){
        return secondEvent;
    }

    private Plane3stCheckPrice thirdPrice;
    public void onEventMainThread(Plane3stCheckPriceEvent event) {
        AppContextUtils.getCurrentActivity().hideLoading();
        // Code 10000 pays at once through the two-argument pay, which goes to Alipay; 50001 stores
        // the data and asks first.
        switch (event.getApiCode()){
            case 10000:
                thirdPrice = event.getData();
                PaymentHelper.getInstance().pay(thirdPrice.getWebpayurl(), thirdPrice.getPayinfo());
                break;
            case 50001:
                thirdPrice = event.getData();
                AlertDialog dialog = new AlertDialog.Builder(AppContextUtils.getCurrentActivity()).create();
                dialog.setCancelable(false);
                dialog.setMessage(TextUtils.isEmpty(event.getMsg()) ? "验价发生变化，是否继续支付？" : event.getMsg());
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "继续支付", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PaymentHelper.getInstance().pay(thirdPrice.getWebpayurl(), thirdPrice.getPayinfo());
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog; thirdPrice stays stored.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                break;
            case 50002:
                // Falls through to default, so the message is also shown as a toast.
                status = 30;
            default:
                if (!TextUtils.isEmpty(event.getMsg())){
                    ToastUtils.makeToast(event.getMsg()).show();
                }
                break;
        }
    }


    private Plane3stCheckPriceRequestParams thirdParams;

    public Plane3stCheckPriceRequestParams getThirdParams() {
        return thirdParams;
    }

    /**
     * Must be set before submit, which hands this object to PayChannelPriceRequester.
     */
    public void setThirdParams(Plane3stCheckPriceRequestParams thirdParams) {
        this.thirdParams = thirdParams;
    }
}
