/*
 * Serializable holder of channel contact data. fromDetail copies the site number, dm, service and
 * emergency phones, service time and IATA number from an OTADetail. It leaves name and sign
 * untouched; the price items' fromBeans set those two instead.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.OTADetail;

import java.io.Serializable;

public class OtaInfo implements Serializable {
	private String siteNo; // 渠道编号
	private String name; // 渠道全名
	private String dm;
	private String serverTel; // 服务电话
	private String emerTel; // 应急电话
	private String serverTelTime; // 服务时间
	private String iataNo; // IATA编号
	private String sign;

	public String getSiteNo() {
		return siteNo;
	}

	public void setSiteNo(String siteNo) {
		this.siteNo = siteNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getServerTel() {
		return serverTel;
	}

	public void setServerTel(String serverTel) {
		this.serverTel = serverTel;
	}

	public void setEmerTel(String emerTel) {
		this.emerTel = emerTel;
	}

	public void setServerTelTime(String serverTelTime) {
		this.serverTelTime = serverTelTime;
	}

	public String getIataNo() {
		return iataNo;
	}

	public void setIataNo(String iataNo) {
		this.iataNo = iataNo;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Overwrites these six fields with whatever the detail returns, nulls included, and detail
	 * must be non-null.
	 */
	public void fromDetail(OTADetail detail) {
		setSiteNo(detail.getSiteNo());
		setDm(detail.getDm());
		setServerTel(detail.getServerTel());
		setEmerTel(detail.getEmerTel());
		setServerTelTime(detail.getServerTelTime());
		setIataNo(detail.getIATANo());
	}
}
