/*
 * Validates a download request, copies it into a DownloadBean, and starts the service for a
 * configured action through an Intent. Subclasses supply the broadcast handling.
 */
package com.quavitia.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxApplication;

public abstract class DownloadServiceStarter extends BroadcastReceiver {

	protected KxApplication context = null;
	protected String action = null;

	protected DownloadServiceStarter(KxApplication context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * A missing action or a null info only prints a stack trace and returns, so callers see no
	 * error. The extra key must match the one KxDownloadService.onStartCommand reads.
	 */
	public void startDownload(DownloadInfo info) {

		if (action == null || action.length() <= 0) {
			try {
				throw new DownloadException("没有设定DownloadServiceIntentAction，无法启动查询服务；请调用setDownloadServiceAction()进行设置");
			} catch (DownloadException e) {
				e.printStackTrace();
			}
			return;
		}

		if (info == null) {
			try {
				throw new DownloadException("DownloadBean不能为空");
			} catch (DownloadException e) {
				e.printStackTrace();
			}
			return;
		}

		if (context != null) {
			Intent intent = new Intent(action);
			intent.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", new DownloadBean(info));
			context.startService(StringUtils.resolveExplicitIntent(context, intent));
		}
	}
}
