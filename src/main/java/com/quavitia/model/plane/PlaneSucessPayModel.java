/*
 * Handles replies for four actions: order list, order details, SMS code and image code. It also
 * queues the order-details request. onQueryResult tells replies apart by action and updates the
 * application's order list or its own orderDetail. It then notifies attached activities and calls
 * the matching PayOrderListener method with the code. It runs on the thread that delivers the
 * reply and starts no thread of its own.
 */
package com.quavitia.model.plane;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model for the payment-success screen. It loads the order list, order details, SMS codes and
 * image codes, and reports each through PayOrderListener.
 */
public class PlaneSucessPayModel extends KxActModel {

    /**
     * A single listener that setListener replaces; every callback checks it for null first.
     */
    private PayOrderListener callback;

    public interface PayOrderListener {

        void onFinished();

        void onRetryResult(String apiCode, QueryResponse response);

        void onImageResult(String apiCode, QueryResponse response, Bitmap image);

        void onPayResult(String apiCode, QueryResponse response);

        void onSubmitResult(String apiCode, QueryResponse response);

        void onStringMessage(String errorMessage);
    }

    public void setListener(PayOrderListener callback) {
        this.callback = callback;
    }

    public PlaneSucessPayModel(KxApplication _app) {
        super(_app);
    }

    /**
     * 当前订单
     */
    private PlaneOrder orderDetail;
    /**
     * Only stored by setOrder and read by getOrder; no reply handled here fills it.
     */
    private PlaneOrder3 order;

    public PlaneOrder getDetail() {
        return orderDetail;
    }

    public PlaneOrder3 getOrder() {
        return order;
    }

    public void setOrder(PlaneOrder3 order) {
        this.order = order;
    }

    @Override
    protected void onQueryResult(QueryResponse response) {
        super.onQueryResult(response);
        // On "10000", the application's one-way list is replaced only when data is a JSONArray.
        // "10001" empties it. "10006" empties it, reports data:msg through onStringMessage, and
        // returns without notifying or calling onSubmitResult. Any other code leaves the list as it
        // was but still notifies.
        if ("PlaneSucessPayActModel.HttpPlaneOrderList_QueryAction"
                .equals(response.getParser().getAction())) {
            String apiCode = response.getApiCode();
            if ("10000".equals(apiCode)) {
                ArrayList<PlaneOrder3> flightList = new ArrayList<PlaneOrder3>();
                Object data = response.getByPath("data");
                if (data != null && data instanceof JSONArray) {
                    JSONArray dataObj = (JSONArray) data;
                    for (int i = 0; i < dataObj.length(); i++) {

                        JSONObject itemObj = dataObj.optJSONObject(i);
                        flightList.add(new PlaneOrder3(itemObj));
                    }
                    ((MainApplication) app).setOrderList(flightList);
                }
            } else if ("10001".equals(apiCode)) {
                ((MainApplication) app).getOrderList().clear();
            } else if ("10006".equals(apiCode)) {
                ((MainApplication) app).getOrderList().clear();
                String errorMessage = (String) response.getByPath("data:msg");
                if (callback != null) {
                    callback.onStringMessage(errorMessage);
                }
                return;
            }
            notifyActivityAttached();
            if (callback != null) {
                callback.onSubmitResult(apiCode, response);
            }
        } else if ("PlaneSucessPayActModel.HttpPlaneOrderDetails_QueryAction"
                .equals(response.getParser().getAction())) {
            // orderDetail is replaced only on "10000" with an object payload. Otherwise the
            // previous detail stays, and onPayResult still fires with the code.
            String apiCode = response.getApiCode();
            if ("10000".equals(apiCode)) {
                Object data = response.getByPath("data");
                if (data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                    // A new object is assigned before parsing, so callers holding an earlier
                    // result from getDetail keep that object unchanged.
                    orderDetail = new PlaneOrder();
                    orderDetail.parseOtaOrder(obj);
                }
            }
            notifyActivityAttached();
            if (callback != null) {
                callback.onPayResult(apiCode, response);
            }
        } else if ("PlaneSucessPayActModel.HttpPlaneSMSCode_QueryAction"
                .equals(response.getParser().getAction())) {
            String apiCode = response.getApiCode();
            // Only the code decides anything here; onRetryResult gets the full response for the
            // caller to read.
            if ("10000".equals(apiCode)) {
                Object data = response.getByPath("data");
                if (data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                }
            }
            notifyActivityAttached();
            if (callback != null) {
                callback.onRetryResult(apiCode, response);
            }
        } else if ("PlaneSucessPayActModel.HttpPlaneImageCode_QueryAction"
                .equals(response.getParser().getAction())) {
            String apiCode = response.getApiCode();
            if ("10000".equals(apiCode)) {
                Object data = response.getByPath("data");
                if (data instanceof String) {
                    String imageData = (String)data;
                    // Text that is not valid Base64 throws before any callback. BitmapFactory
                    // returns null when the bytes are not an image, so this path can also report a
                    // null image.
                    byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    notifyActivityAttached();
                    if (callback != null) {
                        callback.onImageResult(apiCode, response, image);
                    }
                    // Returns so that the fallback below does not report a second, null image.
                    return;
                }
            }
            // Runs after every image-code response that carries no Base64 string, reporting a
            // null image.
            notifyActivityAttached();
            if (callback != null) {
                callback.onImageResult(apiCode, response, null);
            }
        }
    }

    /**
     * onFinished fires only when a new request is actually queued. order must not be null,
     * because its order id is sent.
     */
    public void submitOrder(PlaneOrder3 order) {
        String action = "PlaneSucessPayActModel.HttpPlaneOrderDetails_QueryAction";
        if (!hasQuery(action)) {
            if (callback != null) {
                callback.onFinished();
            }
            QueryInfoImpl queryInfoImpl = new QueryInfoImpl();
            queryInfoImpl.setAction(action);
            queryInfoImpl.setUrl(buildUrlPrefix("newgetorderdetail"));

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAppName());
            params.put("deviceid", getDefaultChannel());
            UserInfo info = PlaneLoginModel.loadSavedUser(app);
            if (info != null) {
                params.put("token", info.getToken());
            }
            // Uses the argument's order id, not the order field set by setOrder.
            params.put("orderid", order.getOrderId());
            queryInfoImpl.setParams(params);
            addQuery(queryInfoImpl);

        }
    }

    private int imageQuality = 90;
}
