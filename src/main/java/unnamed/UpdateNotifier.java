package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.quavitia.dalritec.plane.R;

/**
 * Update notice of this app: notifyNotification shows the update a broadcast offers (extras
 * APPNAME and RESULT, as ForceUpdateReceiver reads them) when it is for this app; checkApkRun takes
 * the notice away once the app named in the broadcast runs.
 */
public class UpdateNotifier {
	private static final int NOTIFICATION_ID = 0x5570;
	private static final String CHANNEL_ID = "update_notice";
	private static UpdateNotifier instance;
	private final Context context;

	private UpdateNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UpdateNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateNotifier(context);
		}
		return instance;
	}

	private String getAppName() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return info.metaData == null ? null : info.metaData.getString("APP_NAME");
	}

	public void notifyNotification(Intent intent) throws PackageManager.NameNotFoundException {
		String appName = intent.getStringExtra("APPNAME");
		String result = intent.getStringExtra("RESULT");
		if (AppUtils.isEmpty(result) || appName == null || !appName.equals(getAppName())) {
			return;
		}
		UpdateInfo info = new UpdateInfo(result);
		if (AppUtils.isEmpty(info.getDownloadUrl())) {
			return;
		}
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl()));
		PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Notification notification = builder
				.setSmallIcon(R.drawable.plane_icon)
				.setContentTitle(info.getNewVersionTitle())
				.setContentText(info.getNewVersionName())
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	public void checkApkRun(Intent intent) {
		try {
			String appName = intent.getStringExtra("APPNAME");
			if (appName != null && appName.equals(getAppName())) {
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
