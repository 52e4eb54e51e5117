/*
 * Turns a push message, delivered as a JSON string in the received_message extra, into a system
 * notification. Only messages of type "msg" whose data holds a scheme with the expected prefix are
 * handled. For two scheme hosts it first creates a marker file or stores the message text in the
 * cache directory, then sends an in-app broadcast. Every handled message then gets a notification
 * whose tap opens the scheme URI.
 */
package com.quavitia.app.services.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String messageText = intent.getStringExtra("received_message");
		JSONObject _message;
		try {
			_message = new JSONObject(messageText);
			if (_message.getString("type").equals("msg")) {
				// The data field is itself a JSON string, so it is parsed a second time.
				JSONObject _dataJson = new JSONObject(_message.getString("data"));
				if (_dataJson != null) {
					String key = null;
					String txt = null;
					String tkr = null;
					key = _dataJson.optString("scheme");
					// The content serves as both the ticker text and the notification body.
					tkr = _dataJson.optString("content");
					txt = _dataJson.optString("content");
					if (!AppUtils.isEmpty(key) && key.startsWith("kxplane")) {
						Uri uri = Uri.parse(key);
						if (uri != null) {
							String sid = "";
							String schemeHost = "";
							AppUtils.createPath();
							schemeHost = uri.getHost();
							if ("message.center".equals(schemeHost)) {
								// Only the file's existence is set here; it is created once and
								// stays empty.
								File file = new File(AppUtils.getCachePath(), "msg");
								if (!file.exists()) {
									try {
										file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								Intent _intent2 = new Intent("New_Message_Broadcast");
								context.sendBroadcast(_intent2);
							} else if ("follow.flight.status.detail".equals(schemeHost)) {
								sid = uri.getQueryParameter("sid");
								String fileName = "stno_" + sid;
								File file = new File(AppUtils.getCachePath(), fileName);
								// The file is written only when the sid-derived name has no
								// directory part and no file of that name exists yet, so only the
								// first message for a sid is kept.
								if (new File(fileName).getName().equals(fileName) && !file.exists()) {
									try {
										if (file.createNewFile()) {
											FileOutputStream fos = new FileOutputStream(file);
											fos.write(txt.getBytes());
											fos.flush();
											fos.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								Intent _intent2 = new Intent("New_Flight_Status_Notifition_Broadcast");
								context.sendBroadcast(_intent2);
							}
							// A numeric sid becomes both the request code and the notification id,
							// so a later push for sid 12 replaces the earlier one for sid 12 and
							// FLAG_UPDATE_CURRENT refreshes its intent; without a sid, makeRecd
							// supplies the code.
							int requestCode = AppUtils.isEmpty(sid) ? AppUtils.makeRecd() : Integer.parseInt(sid);
							Intent notificationIntent = new Intent("android.intent.action.VIEW", uri);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							// app drawable resource id
							int icon = 2130837585;
							long when = System.currentTimeMillis();
							Notification notification = new Notification(icon, tkr, when);
							notification.defaults |= Notification.DEFAULT_ALL;
							// Auto-cancel removes the notification once tapped; the tap fires a
							// VIEW intent on the scheme URI.
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							notification.setLatestEventInfo(context, "示例航旅", txt, contentIntent);
							NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							manager.notify(requestCode, notification);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
