/*
 * Checks an order's passenger list: at most 9 passengers, and no more than two children per adult.
 * Type 0 counts as an adult, type 1 as a child, and any other type as neither. msg is kept here
 * rather than in BaseVerity and starts empty.
 */
package com.quavitia.plane2.module.verify;

import com.quavitia.plane2.bean.PlanePassenger2;

import java.util.List;

public class VerifyPassengers implements Verifiable<List<? extends PlanePassenger2>> {
    private String msg = "";

    @Override
    public boolean verify(List<? extends PlanePassenger2> in) {
        final int MAX_ALL_PASSENGER_NUM = 9;
        boolean ret = false;
        int adultCount = 0;
        int childCount = 0;

        if (in.size() > MAX_ALL_PASSENGER_NUM) {
            msg = "同一订单仅支持" + MAX_ALL_PASSENGER_NUM + "位乘客";
            return false;
        }
        for (PlanePassenger2 planePassenger2 : in) {
            if (planePassenger2.getType() == 0) {
                adultCount++;
            } else if (planePassenger2.getType() == 1) {
                childCount++;
            }
        }
        // E.g. 3 adults and 7 children give 7 > 6 and fail; an empty list gives 0 > 0, which is
        // false, so it passes.
        if (childCount > 2 * adultCount) {
            msg = "抱歉，儿童必须在成人陪同下登机，每一位18周岁以上的成人乘客最多带两名儿童乘客登机。";
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public String getResultMsg() {
        return msg;
    }

    @Override
    public boolean verify(List<? extends PlanePassenger2> target1, List<? extends PlanePassenger2> target2) {
        return false;
    }
}
