package unnamed;

import org.json.JSONObject;

/**
 * Makes the UMPay card order out of the price check's answer ("ump": amount, merchant, trade
 * number) and hands it to the listener; the card payment itself happens on the pay screen.
 */
public final class LdysOrderRequester {

    /** Told the UMPay order made. */
    public interface OnLDYSuccessListener {
        void onSuccess(JSONObject orderResult);

        void onFailed(String message);
    }

    private static OnLDYSuccessListener listener;

    private LdysOrderRequester() {
    }

    public static void setOnLDYSuccessListener(OnLDYSuccessListener l) {
        listener = l;
    }

    public static void requestOrders(String checkResult) {
        OnLDYSuccessListener l = listener;
        if (l == null) {
            return;
        }
        JSONObject check;
        try {
            check = new JSONObject(checkResult == null ? "" : checkResult);
        } catch (org.json.JSONException e) {
            l.onFailed("订单信息有误，请重新支付");
            return;
        }
        JSONObject ump = check.optJSONObject("ump");
        if (ump == null || AppUtils.isEmpty(ump.optString("trade_no"))) {
            l.onFailed("订单信息有误，请重新支付");
            return;
        }
        JSONObject order = new JSONObject();
        try {
            order.put("trade_no", ump.optString("trade_no"));
            order.put("mer_id", ump.optString("mer_id"));
            order.put("amount", ump.optString("amount"));
            order.put("orderid", check.optString("orderid"));
        } catch (org.json.JSONException e) {
            l.onFailed("订单信息有误，请重新支付");
            return;
        }
        l.onSuccess(order);
    }
}
