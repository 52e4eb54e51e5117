package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlaneContact2;

import java.util.ArrayList;

/**
 * 获得联系人列表（乘机人名单，常用联系人）
 */
public class GetContactsListEvent extends BaseResponseBean<ArrayList<PlaneContact2>> {

}
