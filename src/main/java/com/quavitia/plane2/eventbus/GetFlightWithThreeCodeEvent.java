package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlaneFlight2;

import java.util.ArrayList;

/**
 * Response carrying an ArrayList of PlaneFlight2. It declares nothing else.
 */
public class GetFlightWithThreeCodeEvent extends BaseResponseBean<ArrayList<PlaneFlight2>> {

    /**
     * Id of this search, kept by the lists as the current query.
     */
    private String queryid;

    public String getQueryid() {
        return queryid;
    }
}
