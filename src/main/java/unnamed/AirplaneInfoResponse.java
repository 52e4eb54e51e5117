package unnamed;

/** Answer of getAirplaneInfo: an airport's help ("data": {"code", the help lists}). */
public class AirplaneInfoResponse extends ApiResult {

    public AirplaneInfoResponse(String result) {
        super(result);
    }

    public String getAirportCode() {
        return getData().optString("code");
    }
}
