package com.quavitia.framework.bean.request;

/**
 * 发送请求推送的接口
 *
 */
public class PushRequestBean extends GenericRequestBean {
    /** 移动设备唯一标示 */
    public String _t;
}
