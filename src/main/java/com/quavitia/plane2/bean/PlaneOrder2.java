package com.quavitia.plane2.bean;

/**
 * Fields mirror the tags listed above, one per tag, with amounts kept as strings.
 */
public class PlaneOrder2 {

	// <SITENO> //渠道
	// <ACTCODE> //活动码(选填)
	// <DATE> //日期
	// <ORDERID> //订单号
	// <ORDERREALAMOUNT> //机票实际支付金额
	// <ORDERAMOUNT> //机票订单总金额(选填)
	// <SESSID> //保留参数

	private String siteno;
	private String actcode;
	private String date;
	private String orderid;
	private String orderrealamount;
	private String orderamount;
	private String sessid;

}
