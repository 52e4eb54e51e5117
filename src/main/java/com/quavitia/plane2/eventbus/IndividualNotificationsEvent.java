/*
 * Specializes BaseResponseBean with an ArrayList of Message as data; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.Message;

import java.util.ArrayList;

public class IndividualNotificationsEvent extends BaseResponseBean<ArrayList<Message>> {

}
