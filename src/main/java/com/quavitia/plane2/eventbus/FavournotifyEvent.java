package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.FavourNotification;

import java.util.List;

/**
 * 获取收藏通知列表
 */
public class FavournotifyEvent extends BaseResponseBean<List<FavourNotification>> {

}
