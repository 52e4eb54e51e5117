package com.quavitia.framework.bean.request;

/**
 * 所有请求JavaBean的基类
 */
public class BaseRequestBean {
}
