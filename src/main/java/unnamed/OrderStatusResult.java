package unnamed;

/**
 * Answer of getOrderStatus: {"apicode", "data": {"status" (e.g. "等待支付", "支付成功，等待出票",
 * "已出票"), "statusnu" ("1" paid, "0" not, "10" cancelled)}}.
 */
public class OrderStatusResult extends ApiResult {

    public OrderStatusResult(String result) {
        super(result);
    }

    public String getStatus() {
        return getData().optString("status");
    }

    /** The server has the order as paid. */
    public boolean isPaySuccess() {
        return isSuccess() && "1".equals(getData().optString("statusnu"));
    }
}
