package unnamed;

/** Answer of getOTADetail: {"apicode" (10001: price changed), "data": the offer's full terms}. */
public class OtaDetailResponse extends ApiResult {

    public OtaDetailResponse(String result) {
        super(result);
    }

    public FlightInfo getOta() {
        return new FlightInfo(getData());
    }
}
