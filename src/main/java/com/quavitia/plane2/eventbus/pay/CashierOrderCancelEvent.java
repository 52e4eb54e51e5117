package com.quavitia.plane2.eventbus.pay;

/**
 *
 * 收银台 订单取消跳转订单列表通知事件
 */
public class CashierOrderCancelEvent {
}
