package com.quavitia.plane2.eventbus.pay;

/**
 * 第三订单价格变化时，订单号刷新的广播
 */
public class PlaneThirdCheckPriceChangeEvent {
}
