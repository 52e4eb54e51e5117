/*
 * Serializable record of one online seller's identity and contact details. ListSinglePriceModel
 * creates it with just the name and sign. updateEventData later fills in the shop number, domain,
 * phone numbers, working hours and IATA number from an OTADetail.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.OTADetail;

import java.io.Serializable;

/**
 * OTA对象
 * 
 */
public class OTAModel implements Serializable{
	private String no;// OTA店铺编号
	private String name; // 卖家名称
	private String domain; // 卖家域名
	private String serviceTel; // 客服
	private String emergencyTel; // 紧急电话
	private String workTime; // 工作时间
	private String IATANo; // IATA编号
	private String sign; // Ota标记

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getEmergencyTel() {
		return emergencyTel;
	}

	public void setEmergencyTel(String emergencyTel) {
		this.emergencyTel = emergencyTel;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getIATANo() {
		return IATANo;
	}

	/**
	 * The field name starts with an upper-case letter, so it is assigned directly without this.
	 */
	public void setIATANo(String iATANo) {
		IATANo = iATANo;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	/**
	 * Overwrites six fields and leaves name and sign unchanged, so the values set when the offer
	 * list was built survive. The server phone time becomes workTime. A null otaDetail throws
	 * NullPointerException.
	 */
	public void updateEventData(OTADetail otaDetail) {
		setNo(otaDetail.getSiteNo());
		setDomain(otaDetail.getDm());
		setServiceTel(otaDetail.getServerTel());
		setEmergencyTel(otaDetail.getEmerTel());
		setWorkTime(otaDetail.getServerTelTime());
		setIATANo(otaDetail.getIATANo());
	}

}
