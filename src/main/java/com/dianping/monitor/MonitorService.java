/*
 * Contract for recording request metrics: pv and both pv3 overloads take one call's timestamp,
 * command, network, tunnel, code, byte counts and time, with pv3 adding a url and optionally a
 * sequence.
 */
package com.dianping.monitor;

public interface MonitorService {

	public void pv(long timestamp, String command, int network, int tunnel,
			int code, int requestByte, int responseByte, int responseTime);

	public void pv3(long timestamp, String command, int network, int tunnel,
			int code, int requestByte, int responseByte, int responseTime,
			String url);

	public void pv3(long timestamp, String command, int network, int tunnel,
			int code, int requestByte, int responseByte, int responseTime,
			String url, int sequence);

	public String getCommand(String url);

	public void flush();
}
