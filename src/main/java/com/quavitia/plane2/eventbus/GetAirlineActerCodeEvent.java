/*
 * Specializes BaseResponseBean with a List of PlaneAirlines2 as its data; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlaneAirlines2;

import java.util.List;

public class GetAirlineActerCodeEvent extends BaseResponseBean<List<PlaneAirlines2>> {

}
