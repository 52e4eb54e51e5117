/*
 * Holds one bank card and its holder's details: card number, type, issuer and card names, image
 * address, whether the CVV2 and the holder's ID number are needed, expiry month and year, holder
 * ID, name, phone and SMS code. The class is serializable, so a whole card can be stored or handed
 * on in one piece. Every member is a plain getter or setter except cardType2Name, which turns a
 * type code into a label.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

public class CardInfo implements Serializable {
	/**
	 * A fixed serialVersionUID means instances written earlier can still be read back. Changing it
	 * makes those stored forms fail to deserialize.
	 */
	private static final long serialVersionUID = 3101702246642125615L;
	private String cardNo;
	private String cardtype;
	private String umpay;
	/**
	 * The CVV2 is kept both here as an int and in cvv2String. The two are set separately and
	 * nothing here keeps them in step. An int also cannot hold a leading zero, so a code such as
	 * 012 keeps its full form only in cvv2String.
	 */
	private int cvv2;
	private String issuer_name;
	private String card_name;
	private String imgurl;
	private boolean isNeedCvv2;// 是否需要CVV2码
	private boolean isNeedHolderIDCardNo;// 是否需要持卡人身份证编号
	private String validMonth;// 信用卡有效期－月份
	private String validYear;// 信用卡有效期－年份
	/**
	 * holdername is an int while holderNameString carries the name as text. Like the CVV2 pair,
	 * the two are written by separate setters.
	 */
	private int holdername;// 持卡人姓名
	private String holderId;// 持卡人证件号码
	private String cvv2String;// CVV2码
	private String holderNameString;// 持卡人姓名
	private String holderPhone; // 持卡人手机号码
	private String smsCaptcha;// 动态短信验证码

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getUmpay() {
		return umpay;
	}

	public void setUmpay(String umpay) {
		this.umpay = umpay;
	}

	public int getCvv2() {
		return cvv2;
	}

	public void setCvv2(int cvv2) {
		this.cvv2 = cvv2;
	}

	public String getIssuer_name() {
		return issuer_name;
	}

	public void setIssuer_name(String issuer_name) {
		this.issuer_name = issuer_name;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public boolean isNeedCvv2() {
		return isNeedCvv2;
	}

	public void setIsNeedCvv2(boolean isNeedCvv2) {
		this.isNeedCvv2 = isNeedCvv2;
	}

	public boolean isNeedHolderIDCardNo() {
		return isNeedHolderIDCardNo;
	}

	public void setIsNeedHolderIDCardNo(boolean isNeedHolderIDCardNo) {
		this.isNeedHolderIDCardNo = isNeedHolderIDCardNo;
	}

	public int getHoldername() {
		return holdername;
	}

	public void setHoldername(int holdername) {
		this.holdername = holdername;
	}

	public String getHolderNameString() {
		return holderNameString;
	}

	public void setHolderNameString(String holderNameString) {
		this.holderNameString = holderNameString;
	}

	public String getHolderId() {
		return holderId;
	}

	public void setHolderId(String holderId) {
		this.holderId = holderId;
	}

	public String getHolderPhone() {
		return holderPhone;
	}

	public void setHolderPhone(String holderPhone) {
		this.holderPhone = holderPhone;
	}

	public String getSmsCaptcha() {
		return smsCaptcha;
	}

	public void setSmsCaptcha(String smsCaptcha) {
		this.smsCaptcha = smsCaptcha;
	}

	public String getValidMonth() {
		return validMonth;
	}

	public void setValidMonth(String validMonth) {
		this.validMonth = validMonth;
	}

	public String getValidYear() {
		return validYear;
	}

	public void setValidYear(String validYear) {
		this.validYear = validYear;
	}

	public String getCvv2String() {
		return cvv2String;
	}

	public void setCvv2String(String cvv2String) {
		this.cvv2String = cvv2String;
	}

	/**
	 * Maps "1" to 信用卡 (credit card) and "0" to 储蓄卡 (debit card). Any other code gives an empty
	 * string, and a null code throws NullPointerException because a switch on a String
	 * dereferences it.
	 */
	public static String cardType2Name(String cardType) {
		switch (cardType) {
		case "1":
			return "信用卡";
		case "0":
			return "储蓄卡";
		default:
			return "";
		}
	}
}
