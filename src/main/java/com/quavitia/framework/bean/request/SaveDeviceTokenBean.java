package com.quavitia.framework.bean.request;

/**
 * type follows the codes in its comment, and the default 0 means Android.
 */
public class SaveDeviceTokenBean {
    /**
     * 设备Token
     */
    public String deviceToken;

    /** 
     * 系统 0 Android 1 iOS 2 Pc
     */
    public int type;
}
