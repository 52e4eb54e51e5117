/*
 * Specializes BaseResponseBean with a single PlaneAirport2 as data; no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlaneAirport2;

public class GetAirportWithCityEvent extends BaseResponseBean<PlaneAirport2> {

}
