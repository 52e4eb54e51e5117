package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;

import java.io.Serializable;

/**
 * Reply to Getexpressprice: the delivery fee for a region.
 */
public class GetExpressPriceEvent extends BaseResponseBean<GetExpressPriceEvent.ExpressPrice> {

    public static class ExpressPrice implements Serializable {
        private int price;

        public int getPrice() {
            return price;
        }
    }
}
