package com.quavitia.plane2.eventbus;

/**
 * 给日历页面设置它的价格 的 eventbus
 */
public class SetMinPriceEvent {
	/**
	 * Defaults to 0, and date to null, unless the sender assigns them.
	 */
	public int price;
	public String date;
}
