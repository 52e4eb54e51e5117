/*
 * Serializable base for a fare offer in a price list, holding the price, discount text, insurance
 * price and channel info; subclasses add seat data and build their items from beans.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public abstract class BasePriceItem implements Serializable {
	private float price; // 该价格
	private String dis; // 打折信息
	/**
	 * Only the name and sign are filled by the fromBeans builders.
	 */
	private OtaInfo insurance; //航意险渠道信息
	private float insurancePrice; // 保险价格

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public float getInsurancePrice() {
		return insurancePrice;
	}

	public void setInsurancePrice(float insurancePrice) {
		this.insurancePrice = insurancePrice;
	}

	public OtaInfo getInsurance() {
		return insurance;
	}

	public void setInsurance(OtaInfo insurance) {
		this.insurance = insurance;
	}
}
