/*
 * Specializes BaseResponseBean with an untyped Object payload; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;

public class GetAirplaneInfoEvent extends BaseResponseBean<Object> {

}
