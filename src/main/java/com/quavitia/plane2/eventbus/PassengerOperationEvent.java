/*
 * Specializes BaseResponseBean with one PlanePassenger2 as data; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlanePassenger2;

public class PassengerOperationEvent extends BaseResponseBean<PlanePassenger2> {

}
