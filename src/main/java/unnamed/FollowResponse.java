package unnamed;

/** Answer of followflight: {"apicode", "msg", "data": {"sid" (the follow's id), "msg"}}. */
public class FollowResponse extends ApiResult {

    public FollowResponse(String result) {
        super(result);
    }

    public String getSid() {
        return getData().optString("sid");
    }
}
