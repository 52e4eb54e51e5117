/*
 * Holds the parameters sent for the third check-price step as a mutable bean. Most values are
 * plain strings, while price and static data are carried as the nested types of Plane2stCheckPrice
 * and Plane1stCheckPriceBase, and ump is carried as a raw JSONObject. Activity parameters are kept
 * in acttype and in an inner Actparam object. setActcode and clearActCode are shortcuts that build
 * or drop that object.
 */
package com.quavitia.plane2.bean.params;

import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPrice;

import org.json.JSONObject;

public class Plane3stCheckPriceRequestParams {

	private String sessid;
	private String backdm;
	private String siteno;
	private String orderid;
	private String orderrealamount;
	private String orderamount;
	private String pnr;
	private String paytype;
	private String otamode;
	/**
	 * Stored by reference as given, so changes made later to the passed Plane2stPrice are seen
	 * through this bean.
	 */
	private Plane2stCheckPrice.Plane2stPrice price;
	private Plane1stCheckPriceBase.StaticData staticdata;
	/**
	 * Kept as an untyped org.json object. Its keys are not checked here.
	 */
	private JSONObject ump;
	private String acttype;
	private Actparam actparam;
	
	public String getSessid() {
		return sessid;
	}
	public void setSessid(String sessid) {
		this.sessid = sessid;
	}
	public String getBackdm() {
		return backdm;
	}
	public void setBackdm(String backdm) {
		this.backdm = backdm;
	}
	public String getSiteno() {
		return siteno;
	}
	public void setSiteno(String siteno) {
		this.siteno = siteno;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOrderrealamount() {
		return orderrealamount;
	}
	public void setOrderrealamount(String orderrealamount) {
		this.orderrealamount = orderrealamount;
	}
	public String getOrderamount() {
		return orderamount;
	}
	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}
	public String getPnr() {
		return pnr;
	}
	public void setPnr(String pnr) {
		this.pnr = pnr;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public String getOtamode() {
		return otamode;
	}
	public void setOtamode(String otamode) {
		this.otamode = otamode;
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
	public JSONObject getUmp() {
		return ump;
	}
	public void setUmp(JSONObject ump) {
		this.ump = ump;
	}
	
	public String getActtype() {
		return acttype;
	}
	public void setActtype(String acttype) {
		this.acttype = acttype;
	}
	public Actparam getActparam() {
		return actparam;
	}
	public void setActparam(Actparam actparam) {
		this.actparam = actparam;
	}
	
	/**
	 * Each call creates a new Actparam that holds only the code and replaces any earlier one.
	 * acttype is not touched and must be set separately.
	 */
	public void setActcode(String code){
		Actparam actparam = new Actparam();
		actparam.setCode(code);
		setActparam(actparam);	
	}
	
	/**
	 * Resets both activity fields together, so afterwards getActparam and getActtype both return
	 * null.
	 */
	public void clearActCode(){
		this.setActparam(null);
		this.setActtype(null);
	}
	
	/**
	 * A non-static inner class with package-private access. Each instance is bound to an enclosing
	 * params object, which is why setActcode can create it with a plain new.
	 */
	class Actparam {

		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

	}
}
