package com.quavitia.plane2.eventbus.pay;

/**
 *
 * 收银台关闭获取验证码选项弹出框事件
 *
 */
public class BankCardNoClickEvent {
}
