package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UMPay part of an order: the amount in fen and the merchant id.
 */
public class UMPInfo {
	private int amount;
	private String merId = "";

	public UMPInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			amount = obj.optInt("amount");
			merId = obj.optString("mer_id");
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
	}

	public int getAmount() {
		return amount;
	}

	public String getMer_id() {
		return merId;
	}
}
