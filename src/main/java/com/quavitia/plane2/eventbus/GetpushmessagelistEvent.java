/*
 * Specializes BaseResponseBean with an ArrayList of BroadcastMessage as its data; adds no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.BroadcastMessage;

import java.util.ArrayList;

public class GetpushmessagelistEvent extends BaseResponseBean<ArrayList<BroadcastMessage>> {

}
