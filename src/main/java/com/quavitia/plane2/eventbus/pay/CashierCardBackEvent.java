package com.quavitia.plane2.eventbus.pay;

/**
 *
 * 国内机票收银台储蓄卡推荐页面返回事件
 *
 */
public class CashierCardBackEvent {
}
