/*
 * Holds an order's status as two separate strings, status and statusnu, with plain accessors.
 */
package com.quavitia.plane2.bean;

public class OrderStatus {
	private String status;
	private String statusnu;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusnu() {
		return statusnu;
	}

	public void setStatusnu(String statusnu) {
		this.statusnu = statusnu;
	}

}
