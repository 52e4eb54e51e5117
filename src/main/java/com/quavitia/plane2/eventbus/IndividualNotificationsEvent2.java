package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.Message;

import java.util.ArrayList;

/**
 * 获取个人消息
 */
public class IndividualNotificationsEvent2 extends BaseResponseBean<ArrayList<Message>> {

}
