/*
 * Defines the reply type for a reschedule request and the body it carries. It mirrors
 * RefundorderEvent's request, except that each passenger also carries the wanted new dates. All
 * values go in through setters only and are serialized as they stand, with no checks here.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to rescheduleorder. The request goes as JSON of RescheduleorderRequest in the "content"
 * field; intention_date is the wanted date (bintention_date the return date of a round trip).
 */
public class RescheduleorderEvent extends BaseResponseBean<Object> {

    public static class RescheduleorderRequest implements Serializable {
        private String ordersn;
        private String remark_info;
        /**
         * Each passenger carries its own dates, so passengers of one order can ask for different
         * dates in the same request.
         */
        private List<Passenger> passengers;

        public void setOrdersn(String ordersn) {
            this.ordersn = ordersn;
        }

        public void setRemark_info(String remark_info) {
            this.remark_info = remark_info;
        }

        public void setPassengers(List<Passenger> passengers) {
            this.passengers = passengers;
        }
    }

    public static class Passenger implements Serializable {
        private String passenger_id;
        private String passenger_name;
        /**
         * Dates are plain strings, so no format or range is checked before sending.
         */
        private String intention_date;
        /**
         * Only its setter writes it, and nothing here requires it to be set for a one-way order.
         */
        private String bintention_date;

        public void setPassenger_id(String passenger_id) {
            this.passenger_id = passenger_id;
        }

        public void setPassenger_name(String passenger_name) {
            this.passenger_name = passenger_name;
        }

        public void setIntention_date(String intention_date) {
            this.intention_date = intention_date;
        }

        public void setBintention_date(String bintention_date) {
            this.bintention_date = bintention_date;
        }
    }
}
