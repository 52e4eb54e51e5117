package unnamed;

/** Answer of usercenterlogout: apicode and msg. */
public class LogoutResponse extends ApiResult {

    public LogoutResponse(String result) {
        super(result);
    }
}
