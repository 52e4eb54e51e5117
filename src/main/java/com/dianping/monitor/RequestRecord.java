/*
 * Mutable holder for the metrics of one HTTP call. The interceptor fills it across its request and
 * response callbacks, logs it and hands its fields to the reporter.
 */
package com.dianping.monitor;

/**
 * data transfer object for a request.
 * 
 * 
 */
public class RequestRecord {
	public long startTime;
	public long timestamp;
	public String command;
	public int network;
	public int tunnel;
	public int code;
	public int requestByte;
	public int responseByte;
	public int responseTime;
	public String ip;
	
	@Override
	public String toString() {
		// startTime is left out because it only serves to derive responseTime.
		return "timestamp:" + timestamp
			+",command:" + command 
			+",network:" + network 
			+",tunnel:" + tunnel 
			+",code:" + code 
			+",requestbyte:" + requestByte 
			+",responsebyte:" + responseByte
			+",responsetime:" + responseTime 
			+",ip:" + ip;
	}
}
