/*
 * Robolectric test of how an order applies and adds up flight insurance. A booking is filled from
 * agency-detail JSON that carries one accident insurance item. Passengers then get that item with
 * copy counts, and the order summary adds those counts up by item price.
 */
package com.quavitia.plane2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.quavitia.plane2.bean.OTADetail;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderModelInsuranceTest {

    /**
     * Agency detail as JSON: adult and child fares plus an insuranceNewMap keyed by insurance
     * type. Its single "aai" item costs "20" and offers 1 or 2 copies, with 1 as the default.
     */
    private static final String DETAIL = "{\"pd\":\"经济舱\",\"ticket\":\"9\",\"adultprice\":\"800\","
            + "\"adultnopackageprice\":\"780\",\"adultfueltax\":\"20\",\"adultairportfee\":\"50\","
            + "\"childprice\":\"400\",\"childnopackageprice\":\"400\",\"childfueltax\":\"10\",\"childairportfee\":\"0\","
            + "\"insuranceNewMap\":{\"aai\":[{\"id\":\"I1\",\"type\":1,\"insType\":\"aai\",\"name\":\"航空意外险\","
            + "\"price\":\"20\",\"count\":[1,2],\"defaultCount\":1}]}}";

    /**
     * Each passenger's entry holds the insurance item and how many copies; the summary groups the
     * copies by the item's price, and a passenger who chose 0 copies keeps that choice.
     */
    @Test
    public void summaryCountsCopiesByPrice() {
        PlaneBookingModel order = new PlaneBookingModel(
                new OneWayRequest("2030-01-01", new LevelEntry("BJS", "北京"), new LevelEntry("SHA", "上海")), new OtaInfo());
        order.fillFromDetail(new Gson().fromJson(DETAIL, OTADetail.class));
        InsuranceItem aai = order.firstInsuranceOfType("aai");

        PassengerInfo first = new PassengerInfo();
        // A passenger with no entry gets the order's item, the very instance firstInsuranceOfType
        // returned, at its default count of 1.
        OrderModel.applyInsuranceTo(order, first);
        assertSame(aai, first.getPriceEntry("aai").getPrice());
        assertEquals(1, first.getPriceCount("aai"));
        PassengerInfo second = new PassengerInfo();
        second.putPrice("aai", aai, 2);
        ArrayList<PassengerInfo> passengers = new ArrayList<PassengerInfo>();
        passengers.add(first);
        passengers.add(second);
        order.setSegments(passengers);

        // One copy from the first passenger plus two from the second gives 3 under the integer key
        // 20, which matches the item's price.
        assertEquals(Integer.valueOf(3), order.buildSummary().getInsuranceCounts("aai").get(20));

        PassengerInfo declined = new PassengerInfo();
        declined.putPrice("aai", aai, 0);
        // A passenger who already holds the item with 0 copies keeps that count; applyInsuranceTo
        // does not reset it to the default.
        OrderModel.applyInsuranceTo(order, declined);
        assertEquals(0, declined.getPriceCount("aai"));
    }
}
