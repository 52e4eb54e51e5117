/*
 * Runs the first price check for a chosen flight and booking source, using one shared instance. A
 * caller stores the flight and ota through reset and then calls execute. execute registers on
 * EventBus, marks the mode as started and sends a GET to flightpricecheck, built from whichever
 * flight fields are non-empty. The reply reaches onEventMainThread, which unregisters, records
 * success or failure in mode and, on success, notifies each registered listener. needToCommit ties
 * this stage to order submission: when it is set, success starts the second check through
 * PlaneOrderManager, and failure hides the loading view and shows the server message.
 */
package com.quavitia.plane2.module.checkprice.order;

import android.text.TextUtils;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.PlaneOrderManager;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次验价执行者
 */
public class Plane1StOrderCheckPriceExecuteImpl implements IOrderCheckPriceExecute {


    private static final int MODE_1ST_START = 10;
    public static final int MODE_INIT = 0;
    public static final int MODE_1ST_FAILED = 11;
    public static final int MODE_1ST_SUCC = 12;
    /**
     * Moves from MODE_INIT to MODE_1ST_START when execute runs, then to MODE_1ST_SUCC or
     * MODE_1ST_FAILED when the reply arrives; getMode exposes it.
     */
    private int mode = MODE_INIT;
    /**
     * Created eagerly and shared by every caller, so flight, ota and mode belong to whichever
     * reset ran last.
     */
    private static Plane1StOrderCheckPriceExecuteImpl instance = new Plane1StOrderCheckPriceExecuteImpl();
    private PlaneFlight2Wrap flight;
    private OTABean ota;
    /**
     * Cleared after either outcome, so a later reply does not trigger a second submission.
     */
    public boolean needToCommit = false; //如果点击了提交订单则标记为true

    /**
     * 观察者
     */
    private List<Plane1stCheckPriceListener> mPlane1stCheckPriceListeners = new ArrayList<Plane1stCheckPriceListener>();

    private Plane1StOrderCheckPriceExecuteImpl() {
    }

    public static Plane1StOrderCheckPriceExecuteImpl getInstance() {
        return instance;
    }

    /**
     * Leaves needToCommit and the listener list as they were; only mode, flight and ota are
     * replaced.
     */
    public Plane1StOrderCheckPriceExecuteImpl reset(PlaneFlight2Wrap flight, OTABean ota) {
        this.mode = MODE_INIT;
        this.flight = flight;
        this.ota = ota;
        return instance;
    }

    @Override
    public void execute() {
        // The guard avoids registering twice when execute is called again before a reply has come
        // back.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mode = MODE_1ST_START;
        Map<String, String> requestParams = new HashMap<String, String>();
        // Blank values are left out of the request rather than sent empty, but getDepart and
        // getArrive must not return null.
        if (!TextUtils.isEmpty(flight.getDepart().getName())) {
            requestParams.put("depart", flight.getDepart().getName());
        }
        if (!TextUtils.isEmpty(flight.getArrive().getName())) {
            requestParams.put("arrive", flight.getArrive().getName());
        }
        if (!TextUtils.isEmpty(flight.getDate())) {
            requestParams.put("date", flight.getDate());
        }
        if (!TextUtils.isEmpty(flight.getFn())) {
            requestParams.put("fn", flight.getFn());
        }
        if (!TextUtils.isEmpty(ota.getSign())) {
            requestParams.put("otasign", ota.getSign());
        }
        if (!TextUtils.isEmpty(flight.getShareFn())) {
            requestParams.put("sharefn", flight.getShareFn());
        }

        HttpExecutor.getInstance().getRequest(UIUtils.getContext(),
                "flightpricecheck", requestParams,
                Plane1stCheckPriceEvent.class, null, this);
    }


    public void onEventMainThread(Plane1stCheckPriceEvent event) {
        // Unregistering first means only one reply is handled for each execute call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Codes 10000 and 50001 both count as success; any other code, for example 50002, ends in
        // MODE_1ST_FAILED.
        switch (event.getApiCode()) {
            case 10000:
            case 50001:
                mode = MODE_1ST_SUCC;
                // Listeners are told the result before the second check is started below.
                for (Plane1stCheckPriceListener listener : mPlane1stCheckPriceListeners) {
                    listener.complete1stCheckPrice(event.getApiCode(), event.getData());//通知一次验价界面改变
                }
                if (needToCommit) {
                    //如果点击了提交订单的状态，那么二次验价开始请求
                    needToCommit = false;
                    PlaneOrderManager.getInstance().check2stPrice();
                }
                break;
            default:
                mode = MODE_1ST_FAILED;
                if (needToCommit) {
                    needToCommit = false;
                    UIUtils.getForegroundActivity().hideLoading();//隐藏loading
                    if (!TextUtils.isEmpty(event.getMsg())) {
                        ToastUtils.makeToast(event
                                .getMsg()).show();
                    }
                }
                break;
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice for each success.
     */
    public void addPlane1stCheckPriceListener(Plane1stCheckPriceListener listener) {
        mPlane1stCheckPriceListeners.add(listener);
    }

    /**
     * 获取当前执行状态
     *
     * @return
     */
    public int getMode() {
        return mode;
    }

    public OTABean getOta() {
        return ota;
    }

    /**
     * 一次验价监听
     */
    public interface Plane1stCheckPriceListener {
        public void complete1stCheckPrice(int code, Plane1stCheckPrice checkPrice);
    }
}
