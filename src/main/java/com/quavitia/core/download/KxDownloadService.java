/*
 * Base download service. Each start Intent may carry a DownloadBean, which is queued once, by
 * DownloadBean equality, and passed to a lazily created DownloadScheduler. The scheduler takes
 * entries from the shared pending list and reports through DownloadHandler, which maps message
 * codes to the four abstract callbacks.
 */
package com.quavitia.core.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;

public abstract class KxDownloadService extends Service {

	private ArrayList<DownloadBean> pendingDownloads = new ArrayList<DownloadBean>();
	
	private DownloadHandler handler = null;
	private DownloadScheduler scheduler = null;
	private byte lock[] = new byte[0];

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate so it binds to the main thread's looper, where the scheduler's
		// messages are handled.
		handler = new DownloadHandler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			DownloadBean bean = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");
			if (bean != null) {
				addDownload(bean);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns the live list, from which the scheduler removes entries directly.
	 */
	public ArrayList<DownloadBean> getPendingDownloads() {
		return pendingDownloads;
	}

	public DownloadHandler getHandler() {
		return handler;
	}

	private void addDownload(DownloadBean info) {
		synchronized (lock) {
			if (info != null && !pendingDownloads.contains(info)) {
				pendingDownloads.add(info);
			}
			if (pendingDownloads.size() > 0) {
				ensureScheduler();
			}
		}
	}
	
	void ensureScheduler() {
		synchronized (lock) {
			if(scheduler == null) {
				scheduler = new DownloadScheduler(this);
			}
			scheduler.check();
		}
	}

	/**
	 * Called by the scheduler once the list is empty. Dropping the scheduler means the next
	 * request creates a new one.
	 */
	void stopDownloads() {
		synchronized (lock) {
			pendingDownloads.clear();
			scheduler = null;
			stopSelf();
		}
	}

	protected abstract void onDownloadStarted(DownloadInfo info);
	
	protected abstract void onDownloadProgress(DownloadInfo info, int cur, int total);
	
	protected abstract void onDownloadDone(DownloadInfo info);
	
	protected abstract void onDownloadError(DownloadInfo info);

	@SuppressLint("HandlerLeak")
	class DownloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			DownloadBean bean = (DownloadBean) msg.obj;
			// Beans with enabled set to false get no callback. Code 5 (already present) counts as
			// done and 6 (no space) as an error, while code 3 (interrupted) has no case.
			switch (msg.what) {
			case 0: // 下载开始
				if (bean.enabled)
					onDownloadStarted(bean);
				break;
			case 1: // 下载进度
				if (bean.enabled)
					onDownloadProgress(bean, msg.arg1, msg.arg2);
				break;
			case 2: // 下载完成
				if (bean.enabled)
					onDownloadDone(bean);
				break;
			case 4: // 下载失败
				if (bean.enabled)
					onDownloadError(bean);
				break;
			case 5: // 文件已经存在
				if (bean.enabled)
					onDownloadDone(bean);
				break;
			case 6: // 存储空间不足
				if (bean.enabled)
					onDownloadError(bean);
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
