/*
 * Specializes BaseResponseBean with an ArrayList of PlanePassenger2 as data; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlanePassenger2;

import java.util.ArrayList;

public class GetPassengerListEvent extends BaseResponseBean<ArrayList<PlanePassenger2>> {

}
