/*
 * Turns the coupon-list reply into CouponAdapter.Coupon entries in the public codeList and reports
 * the outcome through PromoRequestListener. The class reacts only to replies whose action is the
 * coupon-list action. It starts no thread, so the listener runs on whichever thread delivers
 * onQueryResult.
 */
package com.quavitia.model.plane;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.plane.adapter.CouponAdapter;

public class PlanePromoCodeModel extends KxActModel {

    private PromoRequestListener callback;

    public void setPromoRequestListener(PromoRequestListener listener) {
        callback = listener;
    }

    public interface PromoRequestListener {

        /**
         * 优惠券列表请求结果监听函数
         * 
         * @param success
         *            true表示列表请求成功，可以正常呈现列表
         * @param message
         *            服务器返回的 configact_gxcx 内容
         */
        void onCodeListLoaded(boolean success, String message);
    }

    /**
     * Public and changed in place. On success it is cleared and refilled; on any other code it
     * keeps its earlier entries.
     */
    public ArrayList<CouponAdapter.Coupon> codeList = new ArrayList<CouponAdapter.Coupon>();

    public PlanePromoCodeModel(KxApplication _app) {
        super(_app);
    }

    private String youHuiMessage;

    @Override
    protected void onQueryResult(QueryResponse response) {
        super.onQueryResult(response);
        String action = response.getParser().getAction();
        String apiCode = response.getApiCode();

        if (action.equals("MyYouHuiCodelistModel.httpPlaneYHM_QueryAction")) {
            Object obj = response.getByPath("data:configact_gxcx");
            // Stores the whole data:configact_gxcx value as text for every reply of this action,
            // so the listener gets it even on failure. It is null when that value is absent.
            youHuiMessage = obj == null ? null : obj.toString();
            boolean success = false;
            if ("10000".equals(apiCode)) {
                JSONArray array = (JSONArray) response.getByPath("data:configact_gxcx:data");
                codeList.clear();
                // An item that lacks price, code, start or end throws and is skipped while earlier
                // items stay. For example, three items with a broken second one give two coupons.
                for (int i = 0; i < array.length(); i++) {
                    CouponAdapter.Coupon coupon = new CouponAdapter.Coupon();
                    try {
                        coupon.price = array.getJSONObject(i).getString("price");
                        coupon.code = array.getJSONObject(i).getString("code");
                        coupon.startTime = array.getJSONObject(i).getString("start");
                        coupon.endTime = array.getJSONObject(i).getString("end");
                        codeList.add(coupon);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // success is true for code "10000" even when some or all items were skipped.
                success = true;
            }
            if (callback != null) {
                callback.onCodeListLoaded(success, youHuiMessage);
            }
        }
    }
}
