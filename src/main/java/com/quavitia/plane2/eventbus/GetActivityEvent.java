package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply to GetActivity: the pay activities offered for an order.
 */
public class GetActivityEvent extends BaseResponseBean<ArrayList<GetActivityEvent.PlaneAct>> {

    private List<PlaneAct> acts;

    /**
     * Takes the activity list out of the reply; a reply without data gives an empty list.
     */
    public void parse() {
        acts = getData() != null ? getData() : new ArrayList<PlaneAct>();
    }

    public List<PlaneAct> getActs() {
        if (acts == null) {
            parse();
        }
        return acts;
    }

    public static class PlaneAct implements Serializable {
        private String name;
        private String title;
        private String notice;
        private String task;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getNotice() {
            return notice;
        }

        public String getTask() {
            return task;
        }
    }
}
