/*
 * Buffers metric records as tab-separated lines and uploads them in batches by form POST.
 * addRecord formats a line, trims the buffer and schedules flushRunnable on the main looper.
 * flushRunnable starts an UploadTask thread that drains the whole buffer into one request. On
 * failure, the task puts lines back and may reschedule itself. Subclasses supply the device id.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dianping.monitor.DeviceInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Random;

public abstract class BatchReporter {
	final static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	final LinkedList<String> buffer = new LinkedList<String>();
	final Random random = new Random();
	final Context context;
	final String url;
	final int appId;
	final DeviceInfo deviceInfo;
	final int versionCode;
	final int sampleRange = 101;
	boolean paused;

	public BatchReporter(Context context, String url, int appId) {
		this.context = context;
		this.url = url;
		this.appId = appId;
		deviceInfo = new DeviceInfo(context);
		int vcode = 0;
		try {
			vcode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		versionCode = vcode;
	}
	
	public void addRecord(long timestamp, String command, int network,
			int tunnel, int code, int requestByte, int responseByte,
			int requestTime, String ip) {
		StringBuilder sb = new StringBuilder();
		// A zero timestamp is replaced by the current time, and a zero network by the device's
		// code from DeviceInfo.
		sb.append(timestamp == 0 ? System.currentTimeMillis() : timestamp)
				.append('\t');
		sb.append(network == 0 ? deviceInfo.getDeviceCode() : network).append(
				'\t');
		sb.append(versionCode).append('\t');
		sb.append(tunnel).append('\t');

		try {
			sb.append(URLEncoder.encode(command, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			sb.append(command);
		}

		// Integer division makes code / 100 equal to -1 for codes from -199 to -100, for example
		// -150. Such codes are reported as -199 when no network is available; every other code
		// passes through unchanged.
		sb.append('\t')
				.append(code / 100 == -1 && !DeviceInfo.isNetworkAvailable(context)
						? -199 : code).append('\t').append("1\t")
				.append(requestByte).append('\t').append(responseByte)
				.append('\t').append(requestTime).append('\t')
				.append(ip == null ? "" : ip);
		
		int tot = 0;
		synchronized (buffer) {
			tot = buffer.size();
			// discard the oldest entries while more than 16 are buffered
			while(tot > 16) {
				buffer.removeFirst();
				--tot;
			}
			buffer.addLast(sb.toString());
		}
		
		// tot is the size before this record was added, after trimming. So only a record entering
		// an empty buffer arms the 15 s timer. Removing the callback first keeps at most one flush
		// pending.
		if (!paused && tot == 0) {
			mainHandler.removeCallbacks(flushRunnable);
			mainHandler.postDelayed(flushRunnable, 15000L);
		} else if (!paused && tot > 15) {
			// 当缓冲队列大于 15 时，不等启动计时，直接上报
			mainHandler.removeCallbacks(flushRunnable);
			mainHandler.post(flushRunnable);
		}
	}

	private final Runnable flushRunnable = new Runnable() {
		@Override
		public void run() {
			new UploadTask().start();
		}
	};

	private class UploadTask extends Thread {
		@Override
		public void run() {
			long beginTime = SystemClock.elapsedRealtime();
			StringBuilder sb = new StringBuilder();
			String deviceId = getDeviceId();
			// The body is a header line ending in c=, then one buffered record per line.
			sb.append("v=3&p=" + appId + "&dpid=" + deviceId + "&c=\n");

			LinkedList<String> batch = new LinkedList<String>();
			synchronized (buffer) {
				// An empty buffer ends the thread without opening a connection.
				if (buffer.size() <= 0)
					return;
				for (String it : buffer)
					sb.append(it).append('\n');
				batch.addAll(buffer);
				buffer.clear();
			}
			boolean needAlarm = !paused;

			boolean success = false;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.addRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream os = conn.getOutputStream();
				try {
					os.write(sb.toString().getBytes("utf-8"));
				} finally {
					os.close();
				}
				int code = conn.getResponseCode();
				// Only 2xx counts as success. Any exception leaves success false.
				success = 2 == (code / 100);
			} catch (Exception e) {
			} finally {
				if (conn != null)
					conn.disconnect();
			}

			if (!success && needAlarm) {
				boolean bufferEmpty = false;
				synchronized (buffer) {
					bufferEmpty = buffer.isEmpty();
					// removeLast followed by addFirst keeps the original order and, when space
					// runs out, restores the newest lines. For example, batch [a,b,c] into a
					// buffer with one free slot gives [c, ...].
					while (batch.size() > 0 && buffer.size() < 16) {
						buffer.addFirst(batch.removeLast());
					}
				}
				if (bufferEmpty && paused == false) {
					// A retry is scheduled only if nothing new arrived since the drain, because a
					// new record would already have armed the timer. The delay is 15 s minus the
					// upload time, clamped to 3–15 s. A 4 s attempt gives 11000 ms; a 14 s attempt
					// gives 1000, raised to 3000.
					long delay = 15000 - (SystemClock.elapsedRealtime() - beginTime);
					if (delay > 15000)
						delay = 15000;
					if (delay < 3000)
						delay = 3000;
					mainHandler.removeCallbacks(flushRunnable);
					mainHandler.postDelayed(flushRunnable, delay);
				}
			}
		}
	}

	protected abstract String getDeviceId();
}
