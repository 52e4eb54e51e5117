/*
 * Runs the first price check for one flight and one offer through a single shared instance. reset
 * stores the flight and the OTA bean and sets mode back to MODE_INIT. submit then registers with
 * EventBus, sets MODE_1ST_START and sends a GET to "flightpricecheck" built from whichever fields
 * are non-empty. The reply is handled as a Plane1stCheckPriceEvent in onEventMainThread, which
 * unregisters and records success or failure in mode. On success it notifies the listeners, and
 * when needToCommit is set it moves on to PlaneOrderManager's second check. On failure with
 * needToCommit set, it hides the loading view and shows the server message.
 */
package com.quavitia.plane2.module.checkprice;

import android.text.TextUtils;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plane1stCheckPriceModule implements ICheckPrice {
    /**
     * Mode values are 0 for initial, 10 for started, 11 for failed and 12 for succeeded; this one
     * is private, so outside callers of getMode can compare only against the other three.
     */
    private static final int MODE_1ST_START = 10;
    public static final int MODE_1ST_FAILED = 11;
    public static final int MODE_1ST_SUCC = 12;
    public static final int MODE_INIT = 0;
    private int mode = MODE_INIT;

    private PlaneFlight2Wrap flight;
    private OTABean ota;

    /**
     * Created eagerly, so the flight, offer, mode, flag and listeners are shared by every caller.
     */
    private static Plane1stCheckPriceModule instance = new Plane1stCheckPriceModule();

    private Plane1stCheckPriceModule() {
    }

    public static Plane1stCheckPriceModule getInstance() {
        return instance;
    }

    /**
     * Returns the same shared instance so reset(...).submit() can be chained; needToCommit and the
     * listener list are left as they were.
     */
    public Plane1stCheckPriceModule reset(PlaneFlight2Wrap theflight, OTABean theota) {
        mode = MODE_INIT;
        flight = theflight;
        ota = theota;
        return instance;
    }

    @Override
    public void submit() {
        // Registering an already registered subscriber makes EventBus throw, so a repeated submit
        // checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mode = MODE_1ST_START;
        Map<String, String> requestParams = new HashMap<String, String>();
        // Each parameter is sent only when non-empty, so a flight without a share flight number
        // sends no sharefn key; getDepart() and getArrive() must not return null.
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

        HttpExecutor.getInstance().getRequest(UIUtils.getContext(), "flightpricecheck",
                requestParams, Plane1stCheckPriceEvent.class, null, this);
    }

    /**
     * 1st stage price checking has completed
     */
    public void onEventMainThread(Plane1stCheckPriceEvent event) {
        // Unregistering first means each registration handles only one reply, and the next submit
        // registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        switch (event.getApiCode()) {
            // api codes treated as a successful check
            case 10000:
            case 50001:
                mode = MODE_1ST_SUCC;
                // Listeners are never removed and may be added twice, so a listener added twice is
                // called twice for one reply.
                for (Plane1stCheckPriceListener listener : mPlane1stCheckPriceListeners) {
                    listener
                            .complete1stCheckPrice(event.getApiCode(), event.getData());
                }
                if (needToCommit) {
                    // Cleared before chaining, so a later reply does not start the second check
                    // again.
                    needToCommit = false;
                    PlaneOrderManager.getInstance().check2stPrice();
                }
                break;
            default:
                mode = MODE_1ST_FAILED;
                // Without needToCommit, a failure is only recorded in mode and nothing is shown to
                // the user.
                if (needToCommit) {
                    needToCommit = false;
                    UIUtils.getForegroundActivity().hideLoading();
                    if (!TextUtils.isEmpty(event.getMsg())) {
                        ToastUtils.makeToast(event.getMsg()).show();
                        System.out.println("bianhua 50002");
                    }
                }
                break;
        }
    }

    /**
     * Set by a caller that wants the order flow to continue when the reply arrives; only the reply
     * handler clears it.
     */
    public boolean needToCommit = false;

    public interface Plane1stCheckPriceListener {
        void complete1stCheckPrice(int apicode, Plane1stCheckPrice requestData);
    }

    private List<Plane1stCheckPriceListener> mPlane1stCheckPriceListeners = new ArrayList<Plane1stCheckPriceListener>();

    public void addPlane1stCheckPriceListener(Plane1stCheckPriceListener listener) {
        mPlane1stCheckPriceListeners.add(listener);
    }

    public int getMode() {
        return mode;
    }
}
