package unnamed;

import com.quavitia.dalritec.plane.bean.Order;

import org.json.JSONObject;

/**
 * Answer of orderpricecheck (the order is made): {"apicode" (50001: fare changed), "msg", "data":
 * {"orderid", "pnr", "dm", "backdm", "siteno", "sessid", "orderprice": {"adult", "child",
 * "insurance", "express", "amount", "realamount"}, "orderamount", "orderrealamount"}}.
 */
public class OrderPriceResult extends ApiResult {

    public OrderPriceResult(String result) {
        super(result);
    }

    public String getJSONString() {
        return json.toString();
    }

    public String getOrderId() {
        return getData().optString("orderid");
    }

    /** Writes the server's order number, agency codes and amounts into the order. */
    public void setInfoToOrder(Order order) {
        JSONObject data = getData();
        order.setOrderid(data.optString("orderid"));
        order.setPnr(data.optString("pnr"));
        order.setDm(data.optString("dm", order.getDm()));
        order.setBackdm(data.optString("backdm"));
        order.setSiteno(data.optString("siteno", order.getSiteno()));
        order.setSessid(data.optString("sessid", order.getSessid()));
        JSONObject price = data.optJSONObject("orderprice");
        if (price != null) {
            order.setOrderprice(price);
        }
        if (data.has("orderamount")) {
            order.setOrderamount(data.optInt("orderamount"));
        }
        if (data.has("orderrealamount")) {
            order.setOrderrealamount(data.optInt("orderrealamount"));
        }
    }
}
