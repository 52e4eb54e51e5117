/*
 * Holds the reply to a third price check: the session id from the second check, the ticket price
 * and order price, the seat cabin names, the payment links and payment info, the agency mode,
 * static data from the first check and a failure message. Gson reads the payment info from the
 * JSON key "payinfoV2", and getMsg supplies the message that the ResponseData interface requires.
 */
package com.quavitia.plane2.bean;

import com.google.gson.annotations.SerializedName;
import com.quavitia.framework.bean.response.BaseResponseBean;

public class Plane3stCheckPrice implements BaseResponseBean.ResponseData {
	/**
	 * 2stcheckprice的sessid
	 */
	private String sessid;
	/**
	 * 当前查询机票的价格
	 */
	private Plane2stCheckPrice.Plane2stPrice price;
	/**
	 * 国际化的座位舱位
	 */
	private String seatspace;
	/**
	 * 国内经济舱：普通 直达
	 */
	private String seatspacecode;
	/**
	 * 可能为空，如果有，就使用
	 * 国内为空
	 */
	private String payurl;
	/**
	 * 国际为空
	 * 国内使用
	 */
	private String webpayurl;
	/**
	 * 国际，国内都不为空
	 */
	@SerializedName("payinfoV2")
	private String payinfo;
	/**
	 * Kept as text here, while the request base stores the agency mode as an int.
	 */
	private String otamode;
	/**
	 * STATICDATA
	 */
	private Plane1stCheckPriceBase.StaticData staticdata;

	private Plane2stCheckPriceBase.OrderPrice orderprice;

	/**
	 * 失败消息
	 */
	private String msg;

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public String getOtamode() {
		return otamode;
	}

	public void setOtamode(String otamode) {
		this.otamode = otamode;
	}

	public String getPayurl() {
		return payurl;
	}

	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}

	public String getWebpayurl() {
		return webpayurl;
	}

	public void setWebpayurl(String webpayurl) {
		this.webpayurl = webpayurl;
	}

	public String getPayinfo() {
		return payinfo;
	}

	public void setPayinfo(String payinfo) {
		this.payinfo = payinfo;
	}

	public String getSeatspacecode() {
		return seatspacecode;
	}

	public void setSeatspacecode(String seatspacecode) {
		this.seatspacecode = seatspacecode;
	}

	public String getSeatspace() {
		return seatspace;
	}

	public void setSeatspace(String seatspace) {
		this.seatspace = seatspace;
	}

	public Plane2stCheckPrice.Plane2stPrice getPrice() {
		return price;
	}

	public void setPrice(Plane2stCheckPrice.Plane2stPrice price) {
		this.price = price;
	}

	public Plane1stCheckPriceBase.StaticData getStaticdata() {
		return staticdata;
	}

	public void setStaticdata(Plane1stCheckPriceBase.StaticData staticdata) {
		this.staticdata = staticdata;
	}

	public com.quavitia.plane2.bean.Plane2stCheckPriceBase.OrderPrice getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(
			com.quavitia.plane2.bean.Plane2stCheckPriceBase.OrderPrice orderprice) {
		this.orderprice = orderprice;
	}

	/**
	 * Returns the failure message from the reply; it stays null when the reply carries none.
	 */
	@Override
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
