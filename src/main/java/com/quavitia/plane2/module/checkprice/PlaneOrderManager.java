/*
 * Drives a three-stage flight order price check from one shared singleton: it holds the current
 * flight, OTA offer, contact, passengers and each stage's result, starts the stage executors, and
 * receives their outcomes as EventBus events on the main thread. newOrder must run first, because
 * it registers the instance for events and resets state; clearOrder unregisters it. check1stPrice
 * starts stage one and its result is stored. check2stPrice reads the stage-one executor's mode to
 * wait, retry or run stage two, and submit runs stage three with request parameters set
 * beforehand. Stage outcomes drive toasts, dialogs, navigation to the cashier screen and payment.
 */
package com.quavitia.plane2.module.checkprice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.bean.PlaneOrder2;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.order.Plane1StOrderCheckPriceExecuteImpl;
import com.quavitia.plane2.module.checkprice.order.Plane2StOrderCheckPriceExecuteImpl;
import com.quavitia.plane2.module.checkprice.order.Plane3StOrderCheckPriceExecuteImpl;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Conventions
 * 1.
 * MODE_INIT
 * |------MODE_1ST_START------|-------MODE_1ST_SUCC-----|
 * |                          |
 * MODE_1ST_FAILED     check2stPrice
 * <p/>
 * 2.
 * |---MODE_2ST_WAITTING---------|---MODE_2ST_SUCC---|---submit---|---MODE_3ST_SUCC(pay)
 * |                             |
 * MODE_2ST_FAILED(restart)    MODE_3ST_FAILED
 */
public class PlaneOrderManager extends AbsOrderManager {

    /**
     * Created eagerly at class load; with the private constructor, every caller shares this one
     * instance and its order state.
     */
    private static PlaneOrderManager orderManager = new PlaneOrderManager();

    public static PlaneOrderManager getInstance() {
        return orderManager;
    }

    private PlaneOrderManager() {
    }

    private OTABean ota;
    private PlaneFlight2Wrap flight;
    private PlaneContact2 planeContact;
    private List<PlanePassenger2> planePassengers;
    /**
     * Stage-one result. It is filled by the stage-one event on codes 10000 and 50001 or by the
     * setter, and cleared by newOrder; while it is null, the fee and price getters fall back to
     * the OTA detail.
     */
    private Plane1stCheckPrice plane1stCheckPrice;
    /**
     * The whole stage-two event, kept on codes 10000 and 50001 and exposed by its getter.
     */
    private Plane2stCheckPriceEvent plane2stCheckPriceEvent;
    private Plane3stCheckPrice plane3stCheckPrice;

    /**
     * Stage-three request; it must be set through setPlane3strequest before submit, which hands it
     * to the stage-three executor.
     */
    private Plane3stCheckPriceRequestParams plane3strequest;

    /**
     * check2stPrice compares the MODE_1ST values with the stage-one executor's getMode. The mode
     * field below is set to MODE_INIT by newOrder and to the 2ST and 3ST values by the event
     * handlers.
     */
    private static final int MODE_1ST_START = 10;
    public static final int MODE_1ST_FAILED = 11;
    public static final int MODE_1ST_SUCC = 12;
    public static final int MODE_2ST_WAITTING = 20;
    public static final int MODE_2ST_FAILED = 21;
    public static final int MODE_2ST_SUCC = 22;
    public static final int MODE_3ST_FAILED = 30;
    public static final int MODE_3ST_SUCC = 31;
    public static final int MODE_INIT = 0;

    /**
     * current mode
     */
    private int mode = MODE_INIT;

    /**
     * Starts an order with a null flight and OTA, so stage one and the OTA fallbacks in the
     * getters have nothing to read until these are supplied.
     */
    public void newOrder() {
        newOrder(null, null);
    }

    public void newOrder(PlaneFlight2Wrap flight, OTABean ota) {
        newOrder(new PlaneOrder2(), flight, ota);
    }


    /**
     * Airport fee for one passenger: type 0 means adult and any other value means child. It uses
     * the stage-one price when present and the OTA detail otherwise; passengerType must not be
     * null because it is unboxed.
     */
    public String getAirportFee1st(Integer passengerType) {
        if (plane1stCheckPrice == null || plane1stCheckPrice.getPrice() == null) {
            return passengerType.intValue() == 0 ? ota.getOtaDetail().getAdultairportfee() : ota.getOtaDetail().getChildairportfee();
        }
        return passengerType.intValue() == 0 ? plane1stCheckPrice.getPrice().getAdultairportfee() : plane1stCheckPrice.getPrice().getChildairportfee();
    }


    /**
     * Same selection as getAirportFee1st, applied to fuel tax.
     */
    public String getFueltaxFee1st(Integer passengerType) {
        if (plane1stCheckPrice == null || plane1stCheckPrice.getPrice() == null) {
            return passengerType.intValue() == 0 ? ota.getOtaDetail().getAdultfueltax() : ota.getOtaDetail().getChildfueltax();
        }
        return passengerType.intValue() == 0 ? plane1stCheckPrice.getPrice().getAdultfueltax() : plane1stCheckPrice.getPrice().getChildfueltax();
    }

    /**
     * Registration is guarded so repeated calls register once. Mode and the stage-one result are
     * then reset so that an earlier order's result does not feed the fee getters or check2stPrice.
     */
    public void newOrder(PlaneOrder2 order, PlaneFlight2Wrap flight, OTABean ota) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mode = MODE_INIT;
        plane1stCheckPrice = null;
        this.flight = flight;
        this.ota = ota;
    }

    @Override
    public void clearOrder() {
        // Unregistering means stage events that arrive after the order is cleared are not handled;
        // only flight and OTA are dropped, and the other fields keep their values.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        flight = null;
        ota = null;
    }


    /**
     * Runs stage one for the current flight and OTA with needToCommit cleared; reCheck1stPrice
     * does the same with the flag set, and check2stPrice uses it to retry a failed stage one.
     */
    public void check1stPrice() {
        Plane1StOrderCheckPriceExecuteImpl.getInstance().needToCommit = false;
        Plane1StOrderCheckPriceExecuteImpl.getInstance().reset(flight, ota).execute();
    }

    public void reCheck1stPrice() {
        Plane1StOrderCheckPriceExecuteImpl.getInstance().needToCommit = true;
        Plane1StOrderCheckPriceExecuteImpl.getInstance().reset(flight, ota).execute();
    }

    /**
     * Shows loading first, then acts on the stage-one executor's mode. While that mode is
     * MODE_1ST_START, this only sets needToCommit and returns. On MODE_1ST_FAILED, stage one
     * reruns with that flag set. On MODE_1ST_SUCC, stage two runs with the stored stage-one
     * result. Any other mode leaves only the progress showing.
     */
    public void check2stPrice() {
        UIUtils.showLoadingProgress("正在提交订单");
        if (Plane1StOrderCheckPriceExecuteImpl.getInstance().getMode() == MODE_1ST_START) {
            Plane1StOrderCheckPriceExecuteImpl.getInstance().needToCommit = true;
            return;
        }
        if (Plane1StOrderCheckPriceExecuteImpl.getInstance().getMode() == MODE_1ST_FAILED) {
            reCheck1stPrice();
            return;
        }
        if (Plane1StOrderCheckPriceExecuteImpl.getInstance().getMode() == MODE_1ST_SUCC) {
            Plane2StOrderCheckPriceExecuteImpl.getInstance().reset(plane1stCheckPrice, ota).execute();
        }
    }

    @Override
    public void submit() {
        // The loading shown here is hidden by the stage-three event handler.
        UIUtils.showLoadingProgress("正在确认价格和舱位…");
        Plane3StOrderCheckPriceExecuteImpl.getInstance().reset(plane3strequest).execute();
    }

    /**
     * Stores the result on codes 10000 and 50001; -9999 and any other code keep the previous
     * value, which is null right after newOrder.
     */
    public void onEventMainThread(Plane1stCheckPriceEvent event) {
        switch (event.getApiCode()) {
            case -9999: {
                break;
            }
            case 10000:
            case 50001: {
                plane1stCheckPrice = event.getData();
                break;
            }
        }
    }

    public void onEventMainThread(Plane2stCheckPriceEvent event) {
        UIUtils.getForegroundActivity().hideLoading();
        switch (event.getApiCode()) {
            // No break: 50002 marks stage two failed and falls into default, so its message is
            // also shown. Cases 10000 and 50001 still match by value even though default is
            // written before them.
            case 50002: {
                mode = MODE_2ST_FAILED;
            }
            default: {
                if (!TextUtils.isEmpty(event.getMsg())) {
                    ToastUtils.makeToast(event.getMsg()).show();
                }
                break;
            }
            // Success: keeps the event, closes the current screen and opens the cashier activity.
            case 10000: {
                mode = MODE_2ST_SUCC;
                this.plane2stCheckPriceEvent = event;
                UIUtils.getForegroundActivity().finish();
                UIUtils.getForegroundActivity().startActivity(new Intent(UIUtils.getContext(), PlaneOrderCashierActivity.class));
                break;
            }
            // Price changed: mode is still set to success and the event is kept. A non-cancelable
            // dialog then asks the user; the positive button (search again) only closes the
            // current screen, and the negative button (continue booking) closes it and opens the
            // cashier.
            case 50001: {
                mode = MODE_2ST_SUCC;
                this.plane2stCheckPriceEvent = event;
                AlertDialog dlg = new AlertDialog.Builder(UIUtils.getForegroundActivity()).create();
                dlg.setCancelable(false);
                dlg.setMessage(TextUtils.isEmpty(event.getMsg()) ? "验价发生变化，是否继续预订？" : event.getMsg());
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, "重新搜索", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIUtils.getForegroundActivity().finish();
                    }
                });
                dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "继续预订", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIUtils.getForegroundActivity().finish();
                        UIUtils.getForegroundActivity().startActivity(new Intent(UIUtils.getContext(), PlaneOrderCashierActivity.class));
                    }
                });
                dlg.show();
                break;
            }
        }
    }

    public void onEventMainThread(Plane3stCheckPriceEvent event) {
        UIUtils.getForegroundActivity().hideLoading();
        // Same code handling as stage two: 50002 sets MODE_3ST_FAILED and falls through to the
        // toast, and 10000 pays at once with the result's web pay URL and pay info.
        switch (event.getApiCode()) {
            case 50002: {
                mode = MODE_3ST_FAILED;
            }
            default: {
                if (!TextUtils.isEmpty(event.getMsg())) {
                    ToastUtils.makeToast(event.getMsg()).show();
                }
                break;
            }
            case 10000: {
                plane3stCheckPrice = event.getData();
                PaymentHelper.getInstance().pay(plane3stCheckPrice.getWebpayurl(), plane3stCheckPrice.getPayinfo());
                break;
            }

            // Price changed: the new result is stored and a non-cancelable dialog offers to pay
            // with it; the empty cancel listener leaves the dialog's own dismissal as its only
            // effect.
            case 50001: {
                plane3stCheckPrice = event.getData();
                AlertDialog dlg = new AlertDialog.Builder(UIUtils.getForegroundActivity()).create();
                dlg.setCancelable(false);
                dlg.setMessage(TextUtils.isEmpty(event.getMsg()) ? "验价发生变化，是否继续支付？" : event.getMsg());
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, "继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PaymentHelper.getInstance().pay(plane3stCheckPrice.getWebpayurl(), plane3stCheckPrice.getPayinfo());
                    }
                });
                dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlg.show();
                break;
            }
        }
    }

    public List<PlanePassenger2> getPlanePassengers() {
        return planePassengers;
    }

    public void setPlanePassengers(List<PlanePassenger2> planePassengers) {
        this.planePassengers = planePassengers;
    }


    public Plane1stCheckPrice getPlane1stCheckPrice() {
        return plane1stCheckPrice;
    }

    public Plane2stCheckPriceEvent getPlane2stCheckPriceEvent() {
        return plane2stCheckPriceEvent;
    }

    public PlaneFlight2Wrap getFlight() {
        return this.flight;
    }

    public void setFlight(PlaneFlight2Wrap flight) {
        this.flight = flight;
    }

    public PlaneContact2 getPlaneContact() {
        return planeContact;
    }

    public void setPlaneContact(PlaneContact2 planeContact) {
        this.planeContact = planeContact;
    }

    /**
     * There is no setter; the OTA changes only through newOrder or clearOrder.
     */
    public OTABean getOTA() {
        return ota;
    }

    public Plane3stCheckPriceRequestParams getPlane3strequest() {
        return plane3strequest;
    }

    public void setPlane3strequest(Plane3stCheckPriceRequestParams plane3strequest) {
        this.plane3strequest = plane3strequest;
    }


    /**
     * Price string for one passenger. A stage-one price, when present, decides it. Otherwise it
     * comes from the OTA detail, adult for type 0 and child for any other type, using the packaged
     * price when the passenger has any insurance and the no-package price otherwise.
     */
    public String getPriceFromInsurance(PlanePassenger2 passenger) {
        String priceStr;
        if (plane1stCheckPrice != null && plane1stCheckPrice.getPrice() != null) {
            priceStr = plane1stCheckPrice.getPrice().getPriceFromInsurance(passenger);
        } else {
            // Negative counts are clamped to zero before summing; for example, aai -1 and fdi 2
            // give 0 + 2 = 2, which counts as insured.
            Integer aaiCount = Math.max(passenger.getInsuranceaaicount(), 0);
            Integer fdiCount = Math.max(passenger.getInsurancefdicount(), 0);
            Integer insuranceCount = aaiCount + fdiCount;
            if (passenger.getType() == 0) {
                if (insuranceCount > 0) {
                    priceStr = ota.getOtaDetail().getAdultprice();
                } else {
                    priceStr = ota.getOtaDetail().getAdultnopackageprice();
                }
            } else {
                if (insuranceCount > 0) {
                    priceStr = ota.getOtaDetail().getChildprice();
                } else {
                    priceStr = ota.getOtaDetail().getChildnopackageprice();
                }
            }
        }
        // Null or empty results become "0", so callers never receive null or an empty string.
        if (priceStr == null || priceStr.isEmpty()) {
            priceStr = "0";
        }
        return priceStr;
    }

    public void setPlane2stCheckPriceEvent(Plane2stCheckPriceEvent plane2stCheckPriceEvent) {
        this.plane2stCheckPriceEvent = plane2stCheckPriceEvent;
    }

    /**
     * Sets the stage-one result without the event; newOrder clears it again.
     */
    public void setPlane1stCheckPrice(Plane1stCheckPrice plane1stCheckPrice) {
        this.plane1stCheckPrice = plane1stCheckPrice;
    }


}
