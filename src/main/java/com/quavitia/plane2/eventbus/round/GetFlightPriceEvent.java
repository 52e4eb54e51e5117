package com.quavitia.plane2.eventbus.round;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;

import java.util.List;

/**
 *
 * 获取去程航班日历价格响应事件通知
 */
// 获取去程航班日历价格
public class GetFlightPriceEvent extends BaseResponseBean<List<PlaneRoundFlight2>> {

    /**
     * Id of this search, kept by the lists as the current query.
     */
    private String queryid;

    public String getQueryid() {
        return queryid;
    }
}
