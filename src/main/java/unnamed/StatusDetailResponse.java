package unnamed;

/** Answer of getfollowflightdetail: one followed flight's status, as a status query gives it. */
public class StatusDetailResponse extends FlightStatusResponse {

    public StatusDetailResponse(String result) {
        super(result);
    }
}
