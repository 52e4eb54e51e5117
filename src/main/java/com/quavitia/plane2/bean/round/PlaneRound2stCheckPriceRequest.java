/*
 * Builds the round-trip request for the second check-price step on top of
 * Plane2stCheckPriceRequestBase. The request adds one price object of the inner type
 * Plane2stPrice. That object carries the outbound and return seat spaces with their codes, adult
 * and child fares, fees and descriptions as strings, and a pricedata map. It can be set directly,
 * or built from a first-step Plane1stPrice through the overloaded setPrice, which copies only the
 * fare fields.
 */
package com.quavitia.plane2.bean.round;

import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;

import java.io.Serializable;
import java.util.Map;

public class PlaneRound2stCheckPriceRequest extends
		Plane2stCheckPriceRequestBase {

	/**
	 * A non-static Serializable inner class, so each price object is tied to the enclosing
	 * request. Every amount is kept as a string exactly as received, and none is parsed or checked
	 * here.
	 */
	public class Plane2stPrice implements Serializable {

		/**
		 * 去程舱位
		 */
		private String fseatspace;

		/**
		 * 返程舱位
		 */
		private String bseatspace;

		/**
		 * Paired with fseatspace. Like every seat-space field, it is left null when the price is
		 * built from a Plane1stPrice.
		 */
		private String fseatspacecode;

		/**
		 * Paired with bseatspace for the return leg, and set only through its setter.
		 */
		private String bseatspacecode;

		// 成人含机建总价
		private String totaladultprice;

		// 成人描述
		private String adultdescription;

		// 成人价格
		private String adultprice;

		/**
		 * Filled from the Plane1stPrice value of the same name, with no conversion.
		 */
		private String adultnopackageprice;

		// 成人燃油费
		private String adultfueltax;

		// 成人机建费
		private String adultairportfee;

		// 儿童描述
		private String childdescription;

		// 儿童票价
		private String childprice;

		/**
		 * Filled from the Plane1stPrice value of the same name, with no conversion.
		 */
		private String childnopackageprice;

		// 儿童燃油费
		private String childfueltax;

		// 儿童机建费
		private String childairportfee;

		// 价格数据
		private Map<String, Integer> pricedata;

		public String getFseatspace() {
			return fseatspace;
		}

		public void setFseatspace(String fseatspace) {
			this.fseatspace = fseatspace;
		}

		public String getBseatspace() {
			return bseatspace;
		}

		public void setBseatspace(String bseatspace) {
			this.bseatspace = bseatspace;
		}

		public String getFseatspacecode() {
			return fseatspacecode;
		}

		public void setFseatspacecode(String fseatspacecode) {
			this.fseatspacecode = fseatspacecode;
		}

		public String getBseatspacecode() {
			return bseatspacecode;
		}

		public void setBseatspacecode(String bseatspacecode) {
			this.bseatspacecode = bseatspacecode;
		}

		public String getTotaladultprice() {
			return totaladultprice;
		}

		public void setTotaladultprice(String totaladultprice) {
			this.totaladultprice = totaladultprice;
		}

		public String getAdultdescription() {
			return adultdescription;
		}

		public void setAdultdescription(String adultdescription) {
			this.adultdescription = adultdescription;
		}

		public String getAdultprice() {
			return adultprice;
		}

		public void setAdultprice(String adultprice) {
			this.adultprice = adultprice;
		}

		public String getAdultnopackageprice() {
			return adultnopackageprice;
		}

		public void setAdultnopackageprice(String adultnopackageprice) {
			this.adultnopackageprice = adultnopackageprice;
		}

		public String getAdultfueltax() {
			return adultfueltax;
		}

		public void setAdultfueltax(String adultfueltax) {
			this.adultfueltax = adultfueltax;
		}

		public String getAdultairportfee() {
			return adultairportfee;
		}

		public void setAdultairportfee(String adultairportfee) {
			this.adultairportfee = adultairportfee;
		}

		public String getChilddescription() {
			return childdescription;
		}

		public void setChilddescription(String childdescription) {
			this.childdescription = childdescription;
		}

		public String getChildprice() {
			return childprice;
		}

		public void setChildprice(String childprice) {
			this.childprice = childprice;
		}

		public String getChildnopackageprice() {
			return childnopackageprice;
		}

		public void setChildnopackageprice(String childnopackageprice) {
			this.childnopackageprice = childnopackageprice;
		}

		public String getChildfueltax() {
			return childfueltax;
		}

		public void setChildfueltax(String childfueltax) {
			this.childfueltax = childfueltax;
		}

		public String getChildairportfee() {
			return childairportfee;
		}

		public void setChildairportfee(String childairportfee) {
			this.childairportfee = childairportfee;
		}

		public Map<String, Integer> getPricedata() {
			return pricedata;
		}

		public void setPricedata(Map<String, Integer> pricedata) {
			this.pricedata = pricedata;
		}

	}

	private Plane2stPrice price;

	public Plane2stPrice getPrice() {
		return price;
	}

	/**
	 * Stores the given object as is, including any seat-space values it already holds.
	 */
	public void setPrice(Plane2stPrice price) {
		this.price = price;
	}

	/**
	 * Builds a new Plane2stPrice and copies the eleven adult and child fare, fee and description
	 * fields plus pricedata. The four seat-space fields stay null and must be filled afterwards
	 * through getPrice(). The pricedata map is stored as returned by the source getter, and no new
	 * map is made here. A null argument throws NullPointerException on the first getter, after
	 * this.price has already been replaced by the new empty object.
	 */
	public void setPrice(Plane1stCheckPriceBase.Plane1stPrice price) {
		this.price = new Plane2stPrice();
		this.price.setTotaladultprice(price.getTotaladultprice());
		this.price.setAdultdescription(price.getAdultdescription());
		this.price.setAdultprice(price.getAdultprice());
		this.price.setAdultnopackageprice(price.getAdultnopackageprice());
		this.price.setAdultfueltax(price.getAdultfueltax());
		this.price.setAdultairportfee(price.getAdultairportfee());
		this.price.setChilddescription(price.getChilddescription());
		this.price.setChildprice(price.getChildprice());
		this.price.setChildnopackageprice(price.getChildnopackageprice());
		this.price.setChildfueltax(price.getChildfueltax());
		this.price.setChildairportfee(price.getChildairportfee());
		this.price.setPricedata(price.getPricedata());
	}
}
