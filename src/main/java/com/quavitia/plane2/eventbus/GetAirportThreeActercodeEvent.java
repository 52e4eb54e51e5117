/*
 * Specializes BaseResponseBean with a List of PlaneAirport2 as its data; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlaneAirport2;

import java.util.List;

public class GetAirportThreeActercodeEvent extends BaseResponseBean<List<PlaneAirport2>> {

}
