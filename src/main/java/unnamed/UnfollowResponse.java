package unnamed;

/** Answer of unfollowflight: {"apicode", "msg", "data": {"sid"}}. */
public class UnfollowResponse extends FollowResponse {

    public UnfollowResponse(String result) {
        super(result);
    }
}
