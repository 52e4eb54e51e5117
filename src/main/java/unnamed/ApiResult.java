package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the app's API: a JSON object with "apicode" ("10000" is success) and "msg".
 * Text that is no JSON object reads as an empty answer.
 */
public class ApiResult {

    protected JSONObject json;

    public ApiResult(String result) {
        JSONObject object = null;
        if (result != null) {
            try {
                object = new JSONObject(result);
            } catch (JSONException e) {
                object = null;
            }
        }
        json = object != null ? object : new JSONObject();
    }

    public String getApiCode() {
        return json.optString("apicode");
    }

    public String getMsg() {
        String msg = json.optString("msg");
        return msg.length() > 0 ? msg : getData().optString("msg");
    }

    public String getMessage() {
        return getMsg();
    }

    /** The answer's payload object ("data"), or an empty one. */
    public JSONObject getData() {
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    /** The answer's payload list ("data"), or an empty one. */
    public org.json.JSONArray getDataArray() {
        org.json.JSONArray data = json.optJSONArray("data");
        return data != null ? data : new org.json.JSONArray();
    }

    public boolean isSuccess() {
        return "10000".equals(getApiCode());
    }
}
