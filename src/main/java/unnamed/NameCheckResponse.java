package unnamed;

/** Answer of namescheck: apicode and msg. */
public class NameCheckResponse extends ApiResult {

    public NameCheckResponse(String result) {
        super(result);
    }
}
