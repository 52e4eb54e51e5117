/*
 * Holds the check-price result of a round trip: the order id, the cabin of each leg and the
 * tickets left, on top of the fields shared through Plane1stCheckPriceBase. config refills the
 * base fields from an order-detail reply. The two legs and the flight info are only read through
 * getters.
 */
package com.quavitia.plane2.bean.round;

import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.plane2.utils.PlaneRoundType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 往返航班查价的结果: the cabins of both legs, the tickets left and the order it belongs to.
 */
public class PlaneRound1stCheckPrice extends Plane1stCheckPriceBase {
    /**
     * Filled from the reply, or by config from the order detail.
     */
    private String orderid;
    private PlaneRound1stFlight forward;
    private PlaneRound1stFlight backward;
    private FlightInfo flightinfo;

    @Override
    public void config(NewGetOrderDetailEvent.PlaneOrderDetail data) {
        insuranceMap = new HashMap<>();
        msg = "";
        orderid = data.getOrderid();
        ota = new Plane1stOTA();
        ota.config(data);
        price = new Plane1stPrice();
        price.config(data.getStaticprice());
        sessid = data.getSessid();
        staticdata = data.getStaticdata();
    }

    public PlaneRound1stFlight getFlight(Direction direction) {
        // Any direction other than BACKWARD, null included, returns the forward leg.
        return direction == Direction.BACKWARD ? backward : forward;
    }

    public PlaneRound1stFlight getFlight(PlaneRoundType type) {
        // Makes the same choice keyed by the round-trip type; null also gives forward.
        return type == PlaneRoundType.BACKWARD ? backward : forward;
    }

    public FlightInfo getFlightInfo() {
        return flightinfo;
    }

    public String getOrderid() {
        return orderid;
    }

    /** The cabin of one leg. */
    public static class PlaneRound1stFlight implements Serializable {
        /**
         * The lowercase names match the reply keys; only the getters use camel case.
         */
        private String seatspace;
        private String seatspacecode;

        public String getSeatSpace() {
            return seatspace;
        }

        public String getSeatSpaceCode() {
            return seatspacecode;
        }
    }

    /** 可出票数 of the round trip. */
    public static class FlightInfo implements Serializable {
        /**
         * Kept as text, so parse it before any numeric check.
         */
        private String ticket;

        public String getTicket() {
            return ticket;
        }
    }
}
