package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;

/**
 * Reply to usercenterlogout.
 */
public class UserCenterLogoutEvent extends BaseResponseBean<Object> {

}
