/*
 * Mutable holder for one request's measurements, filled field by field by the interceptor and
 * passed to pv3; toString logs every field except requestStartTime.
 */
package com.dianping.monitor;

/**
 * catdot监控信息结构
 */
public class MonitorInfoBean {
	public long requestStartTime;
    public long timestamp;
    public String command;
    public int network;
    public int tunnel;
    public int code;
    public int requestbyte;
    public int responsebyte;
    public int responsetime;
    public String ip;
	@Override
	public String toString() {
		return "timestamp:"+timestamp+",command:"+command+",network:"+network+",tunnel:"+tunnel+",code:"+code+",requestbyte:"+requestbyte+",responsebyte:"+responsebyte+",responsetime:"+responsetime+",ip:"+ip;
	}
}
