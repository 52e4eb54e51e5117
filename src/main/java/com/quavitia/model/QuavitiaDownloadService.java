/*
 * Turns download lifecycle callbacks from the base download service into status-bar notifications:
 * connecting, a progress bar with a percentage, then a finished or failed message. A single
 * Notification object built in onCreate is reused, and its RemoteViews are changed in place for
 * every download. Each post is tied to one download through an id looked up by title. onCreate
 * must run before any callback because the notification and manager fields are set there.
 */
package com.quavitia.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.download.KxDownloadService;
import com.quavitia.dalritec.plane.R;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class QuavitiaDownloadService extends KxDownloadService {
	private Notification notification;
	private NotificationManager notificationManager;
	private int icon = android.R.drawable.ic_menu_save;
	/**
	 * Keyed by download title, so two downloads with the same title share one notification; ids
	 * range from 0 to 999999.
	 */
	private HashMap<String,Integer> notificationIds = new HashMap<String,Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		notification = createNotification();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	protected void onDownloadStarted(DownloadInfo mDownloadInfo) {
		// Ongoing while running so the entry cannot be swiped away, and only-alert-once so
		// frequent progress posts alert just on the first one.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		// Cleared on every post because the shared notification may still hold an install intent
		// from an earlier finished apk download.
		notification.contentIntent = null;
		notification.contentView.setImageViewResource(R.id.icon, icon);
		notification.contentView.setTextViewText(R.id.title_tv, mDownloadInfo.getTitle());
		notification.contentView.setViewVisibility(R.id.progress, View.GONE);
		notification.contentView.setTextViewText(R.id.progresslabel, "正在连接...");
		notificationManager.notify(notificationIdFor(mDownloadInfo.getTitle()), notification);
	}

	@Override
	protected void onDownloadProgress(DownloadInfo mDownloadInfo,int total, int current) {
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.contentIntent = null;
		notification.contentView.setImageViewResource(R.id.icon, icon);
		notification.contentView.setTextViewText(R.id.title_tv, mDownloadInfo.getTitle());
		notification.contentView.setViewVisibility(R.id.progress, View.VISIBLE);
		notification.contentView.setProgressBar(R.id.progress, total, current, false);
		// Percentage to two decimals: current 512 of total 2048 gives 25.00%.
		notification.contentView.setTextViewText(R.id.progresslabel, String.format("%.2f%%",current*100.0f/total));
		notificationManager.notify(notificationIdFor(mDownloadInfo.getTitle()), notification);
	}

	@Override
	protected void onDownloadDone(DownloadInfo mDownloadInfo) {
		// Auto-cancel replaces the ongoing flag so the finished entry can be dismissed and clears
		// when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = null;
		notification.contentView.setImageViewResource(R.id.icon, icon);
		notification.contentView.setTextViewText(R.id.title_tv, mDownloadInfo.getTitle());
		notification.contentView.setViewVisibility(R.id.progress, View.GONE);
		notification.contentView.setTextViewText(R.id.progresslabel, mDownloadInfo.getFileName().endsWith(".apk") ? "下载完成，点击安装" : "下载完成");
		if(mDownloadInfo.getFileName().endsWith(".apk")) {
			PendingIntent contentIntent;
			// The notification id doubles as the request code, so each download's install intent
			// gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one's extras.
			contentIntent = PendingIntent.getActivity(this, notificationIdFor(mDownloadInfo.getTitle()), buildInstallIntent(mDownloadInfo.getSaveDir(), mDownloadInfo.getFileName()), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
		}
		notificationManager.notify(notificationIdFor(mDownloadInfo.getTitle()), notification);
	}

	@Override
	protected void onDownloadError(DownloadInfo mDownloadInfo) {
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = null;
		notification.contentView.setImageViewResource(R.id.icon, icon);
		notification.contentView.setTextViewText(R.id.title_tv, mDownloadInfo.getTitle());
		notification.contentView.setViewVisibility(R.id.progress, View.GONE);
		notification.contentView.setTextViewText(R.id.progresslabel, "下载失败");
		notificationManager.notify(notificationIdFor(mDownloadInfo.getTitle()), notification);
	}

	// one random notification id per download title, reused on later updates
	private int notificationIdFor(String url) {
		Integer id = notificationIds.get(url);
		if(id == null) {
			id = new Random().nextInt(1000000);
			notificationIds.put(url, id);
		}
		return id;
	}

	private Notification createNotification() {
		Notification n = new Notification();
		n.icon = icon;
		n.tickerText = "开始下载";
		n.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		return n;
	}

	private Intent buildInstallIntent(String dir,String fileName) {
		Intent in = new Intent(Intent.ACTION_VIEW);
		// Points at saveDir/fileName with the package-archive MIME type so the system installer
		// opens it. NEW_TASK is needed because it starts from a service context.
		in.setDataAndType(Uri.fromFile(new File(dir,fileName)), "application/vnd.android.package-archive");
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return in;
	}
}
