/*
 * Turns an incoming push payload into a status-bar notification. The received JSON must have type
 * "msg" and a data field holding a second JSON string whose scheme starts with "kxplane"; anything
 * else is ignored. The scheme's host picks a side effect, a marker file plus a broadcast, before
 * the notification is built, and tapping the notification opens the scheme URI. A flight-status
 * push reuses its numeric sid as both notification id and pending-intent request code, so a later
 * push for the same sid replaces the earlier notification.
 */
package com.quavitia.apps;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavitia.dalritec.plane.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	@SuppressLint("SdCardPath")
	@Override
	public void onReceive(Context context, Intent intent) {
		String json = intent.getStringExtra("com.quavitia.core.push.received_message");
		try {
			JSONObject pushJSONObject = new JSONObject(json);
			if (pushJSONObject.getString("type").equals("msg")) {
				// The data field is itself an encoded JSON string, so it is parsed a second time.
				JSONObject object = new JSONObject(pushJSONObject.getString("data"));
				if (object != null) {
					String schemeString = object.optString("scheme");
					// Ticker text and body text both come from the same content field.
					String ticker = object.optString("content");
					String title = object.optString("content");
					if (!StringUtils.isEmpty(schemeString) && schemeString.startsWith("kxplane")) {
						Uri schemeUri = Uri.parse(schemeString);
						if (schemeUri != null) {
							String sid = "";
							String host = schemeUri.getHost();
							if ("message.center".equals(host)) {
								// A fixed-name entry under the image folder marks that unread
								// messages exist; it is only created here, never written.
								File imageDir = new File("/sdcard/quavitia/apps/image", "msg");
								if (!imageDir.exists()) {
									try {
										imageDir.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								context.sendBroadcast(new Intent("New_Message_Broadcast"));
							} else if ("follow.flight.status.detail".equals(host)) {
								// sid names both the status file and, further down, the
								// notification id.
								sid = schemeUri.getQueryParameter("sid");
								File baseDir = new File("/sdcard/quavitia/apps/image");
								File imageDir = new File(baseDir, "stno_" + sid);
								if (!imageDir.exists()) {
									try {
										// isInside rejects a sid, such as one containing ../, that
										// would resolve outside baseDir; createNewFile returning
										// false skips the write.
										if (isInside(baseDir, imageDir) && imageDir.createNewFile()) {
											FileOutputStream fos = new FileOutputStream(imageDir);
											// The file holds the push content, encoded with the
											// platform default charset.
											fos.write(title.getBytes());
											fos.flush();
											fos.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								context.sendBroadcast(new Intent("New_Flight_Status_Notifition_Broadcast"));
							}

							// Pushes without a sid, including message-center ones, get a random id
							// from 0 to 999999, so each shows as a separate notification.
							int code;
							if (StringUtils.isEmpty(sid)) {
								code = StringUtils.randomSixDigits();
							} else {
								code = Integer.parseInt(sid);
							}
							Intent notifIntent = new Intent(Intent.ACTION_VIEW, schemeUri);
							notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// FLAG_UPDATE_CURRENT lets an existing pending intent with the same
							// request code take the new scheme URI.
							PendingIntent pending = PendingIntent.getActivity(context, code, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							Notification notif = new Notification(R.drawable.plane_icon, ticker, System.currentTimeMillis());
							notif.defaults = Notification.DEFAULT_ALL;
							// Plain assignment leaves only auto-cancel set, so tapping dismisses
							// the notification.
							notif.flags = Notification.FLAG_AUTO_CANCEL;
							notif.setLatestEventInfo(context, "示例机票", title, pending);
							((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(code, notif);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links; appending the separator means
	 * a sibling like image2 does not count as inside image, and baseDir itself is not inside.
	 */
	private static boolean isInside(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
}
