/*
 * Holds one booking quote's data as plain string fields for Gson to fill from JSON, grouped into
 * insurance, booking rules, seat space and price information. A field with @SerializedName is read
 * from the key that the annotation names, so isKtep comes from ketp and otaSign from sigin. The
 * other fields use their own names, as server_tel does. Prices and fees also stay text, so any
 * arithmetic on them needs a parse first.
 */
package com.quavitia.plane2.bean;

import com.google.gson.annotations.SerializedName;

public class PlaneOta2 {

//***********INSURANCE*********

	private String bt;
	private String siteno;
	private String cb;
	private String insurance;
	@SerializedName("ketp")
	private String isKtep;
	@SerializedName("u_time")
	private String utime;	
	
//***********BOOK RULE*********
	
	@SerializedName("f_bill")
	private String fBill;
	@SerializedName("refund")
	private String refundTips;
	@SerializedName("pay")
	private String payTips;
	private String server_tel;
	private String server;
	@SerializedName("emer_tel")
	private String emerTel;
	private String tel;
	@SerializedName("server_tel_time")
	private String serverTelTime;
	private String server_ext;
	
	@SerializedName("bp")
	private String bpTips;
	
	
//***********SEAT SPACE*********

	private String seatspace;
	private String star;
	private String from;
	private String to;

//***********PRICE INFO*********

	@SerializedName("ota")
	private String otaName;
	@SerializedName("sigin")
	private String otaSign;
	private String bin;
	private String direct;
	private String dis;
	private String dm;
	private String fn;
	/**
	 * Adult and child pricing each come as a set of four: fuel tax, airport fee, price without
	 * package, and price.
	 */
	@SerializedName("adultfueltax")
	private String adultFueltax;
	@SerializedName("adultairportfee")
	private String adultAirportFee;
	@SerializedName("adultnopackgeprice")
	private String adultNopackgePrice;
	@SerializedName("adultprice")
	private String adultPrice;
	@SerializedName("childairportfee")
	private String childAirportFee;
	@SerializedName("childfueltax")
	private String childFueltax;
	@SerializedName("childnopackgeprice")
	private String childNopackgePrice;
	@SerializedName("childprice")
	private String childPrice;
}
