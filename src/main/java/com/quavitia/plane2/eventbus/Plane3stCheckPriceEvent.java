/*
 * Specializes BaseResponseBean with a Plane3stCheckPrice as data; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.Plane3stCheckPrice;

public class Plane3stCheckPriceEvent extends BaseResponseBean<Plane3stCheckPrice> {

}
