/*
 * Gathers static helpers used across the app: string checks and parsing, MD5 hashing, GMT+8
 * calendar values, flight-status labels and colors, weekday names, a call-center dialog, and
 * push-service registration. Most string helpers go through isEmpty, which also treats the literal
 * text null, in any case, as empty. Push registration resolves the service action to one explicit
 * component, starts and binds it, and on connection registers and, when needed, binds the device,
 * recording the outcome in shared preferences before unbinding. The static pushService field holds
 * the last connected service interface.
 */
package com.quavitia.apps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavitia.core.push.IKxPushService;
import com.quavitia.framework.app.AppConfig;

import java.io.File;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class StringUtils {
	public static String versionName = "";
	public static String channelId = "";
	public static String appId = "";
	public static String appKey = "";
	public static String userId = "";
	public static String deviceId = "";

	private static IKxPushService pushService;

	/**
	 * One generator for the whole process, used by randomSixDigits.
	 */
	private static Random random = new Random();

	@SuppressLint("SdCardPath")
	public static boolean isAlipayInstalled() {
		// Decides by whether that package's private data directory exists on the device.
		File alipayDir = new File("/data/data/com.eg.android.AlipayGphone");
		return alipayDir.exists();
	}

	public static Calendar getBeijingCalendar() {
		// Copies every field down to milliseconds from source, so dest shows the same instant with
		// its fields read in GMT+8.
		Calendar source = Calendar.getInstance(getGmt8TimeZone());
		Calendar dest = Calendar.getInstance(getGmt8TimeZone());
		dest.set(
				source.get(Calendar.YEAR), source.get(Calendar.MONTH),
				source.get(Calendar.DAY_OF_MONTH), source.get(Calendar.HOUR_OF_DAY),
				source.get(Calendar.MINUTE), source.get(Calendar.SECOND)
		);
		dest.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
		return dest;
	}

	public static Calendar getBeijingMidnight() {
		Calendar source = Calendar.getInstance(getGmt8TimeZone());
		Calendar dest = Calendar.getInstance(getGmt8TimeZone());
		// Keeps today's GMT+8 date and zeroes the time, giving the start of the day in that zone.
		dest.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH),
				0, 0, 0);
		dest.set(Calendar.MILLISECOND, 0);
		return dest;
	}

	public static TimeZone getGmt8TimeZone() {
		return TimeZone.getTimeZone("GMT+8");
	}

	/**
	 * Reads an HH:mm string of exactly five characters as an int, e.g. "08:30" gives 8 * 100 + 30
	 * = 830; "8:30" has four characters and gives 0, and a part that does not parse counts as 0.
	 */
	public static int toTimeInt(String time) {
		if (!isEmpty(time) && (time.length() == 5)) {
			String[] timeNums = time.split(":");
			if (timeNums.length == 2) {
				return parseIntSafe(timeNums[0]) * 100 + parseIntSafe(timeNums[1]);
			}
		}
		return 0;
	}

	public static boolean isXiaomiDevice() {
		String brand = Build.BRAND;
		String id = Build.ID;

		// && binds tighter than ||, so either a brand of xiaomi or an ID of miui, ignoring case
		// and surrounding spaces, is enough.
		return !isEmpty(brand) && (brand.trim().toLowerCase().equals("xiaomi")) || !isEmpty(id) && (id.trim().toLowerCase().equals("miui"));
	}

	/**
	 * Returns true when the text parses as either a JSON object or a JSON array; both parses are
	 * always attempted.
	 */
	public static boolean isJsonString(String responseString) {
		if (!isEmpty(responseString)) {
			boolean isJsonObj = false;
			try {
				new JSONObject(responseString);
				isJsonObj = true;
			} catch (JSONException e) {
			}
			boolean isJsonArr = false;
			try {
				new JSONArray(responseString);
				isJsonArr = true;
			} catch (JSONException e) {
			}
			return isJsonObj || isJsonArr;
		} else {
			return false;
		}
	}

	/**
	 * Tries an integer parse first, then a float parse truncated toward zero, e.g. "12.7" gives
	 * 12; empty, null-like or unparseable text gives 0.
	 */
	public static int parseIntSafe(String num) {
		int numInt = 0;
		if (!StringUtils.isEmpty(num)) {
			try {
				numInt = Integer.parseInt(num);
			} catch (NumberFormatException e) {
				try {
					numInt = (int) Float.parseFloat(num);
				} catch (NumberFormatException e2) {
					//suppress error
				}
			}
		}
		return numInt;
	}

	public static boolean isEmpty(String str) {
		// The lowercase comparison makes "NULL" or "Null" count as empty too.
		return (null == str) || (str.length() <= 0) || ("null".equals(str.toLowerCase()));
	}

	/**
	 * Returns the MD5 digest as 32 uppercase hex digits, or the empty string if hashing throws;
	 * the bytes come from the platform default charset, so non-ASCII input depends on it.
	 */
	public static final String md5Hex(String str) {
		char hexChars[] = {'0', '1', '2', '3', '4',
				'5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f'};
		String hex = "";
		try {
			byte[] bytes = str.getBytes();
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(bytes);
			byte[] digestInBytes = algorithm.digest();
			int size = digestInBytes.length;
			char[] digestInChars = new char[size * 2];
			int index = 0;
			for (int i = 0; i < size; i++) {
				byte b = digestInBytes[i];
				// The byte widens to a sign-extended int and the mask keeps only the high nibble:
				// byte 0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to 0xA, so with the
				// next line it yields "ab".
				digestInChars[index++] = hexChars[b >>> 4 & 0xf];
				digestInChars[index++] = hexChars[b & 0xf];
			}
			hex = new String(digestInChars);
			return hex.toUpperCase();
		} catch (Exception e) {
			return hex;
		}
	}


	/**
	 * Accepts only ASCII letters A-Z and a-z; an empty string returns true, and str must not be
	 * null.
	 */
	public static boolean isAlphabetic(String str) {
		boolean isAllAlpha = true;
		for (int i = 0; i < str.length(); i++) {
			char currentChar = str.charAt(i);
			if (((currentChar < 'A') || (currentChar > 'Z'))
					&& ((currentChar < 'a') || (currentChar > 'z'))) {
				isAllAlpha = false;
				break;
			}
		}
		return isAllAlpha;
	}

	/**
	 * The positive button dials the hotline through a tel URI, and the handler runs only if the
	 * dialer activity starts; the cancel button just closes the dialog.
	 */
	public static void showCallCenterDialog(final Context context, final Runnable callFinishHandler) {
		AlertDialog callDialog = new AlertDialog.Builder(context).create();
		callDialog.setTitle("示例客服");
		callDialog.setMessage("拨打示例机票服务热线：010-00000000");
		callDialog.setButton("拨打电话", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:010-00000000"));
				try {
					context.startActivity(callIntent);
					if (null != callFinishHandler) {
						callFinishHandler.run();
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		callDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		callDialog.show();
	}

	public static int statusColor(String status) {
		// Picks a color int by the first keyword found, in the same order as normalizeStatus, so a
		// status with both arrival and delay keywords takes the arrival color; unmatched text gets
		// the final default.
		return status.contains("到达") ? -8010160 : status.contains("延误") ? -24308 : status.contains("取消")
				? -1098171 : status.contains("起飞") ? -12790557
				: status.contains("计划") || status.contains("初始") ? -12863257 : -16777216;
	}

	/**
	 * Maps a status containing a known keyword to that short keyword, tested in a fixed order;
	 * unmatched text comes back unchanged, and a null status throws.
	 */
	public static String normalizeStatus(String status) {
		if (status.contains("到达")) {
			return "到达";
		} else if (status.contains("延误")) {
			return "延误";
		} else if (status.contains("取消")) {
			return "取消";
		} else if (status.contains("起飞")) {
			return "起飞";
		} else if (status.contains("计划") || status.contains("初始")) {
			return "计划";
		} else {
			return status;
		}
	}

	/**
	 * Expects year, month and day separated by hyphens and appends the Chinese weekday name;
	 * empty, malformed or non-numeric input returns an empty string.
	 */
	public static String appendWeekday(String dateString) {
		if (!isEmpty(dateString)) {
			String[] dateNums = dateString.split("-");
			if (dateNums.length == 3) {
				try {
					int year = Integer.parseInt(dateNums[0]);
					// Calendar months are zero-based, so the month text is reduced by one.
					int month = Integer.parseInt(dateNums[1]) - 1;
					int day = Integer.parseInt(dateNums[2]);
					Calendar cal = Calendar.getInstance();
					// The default lenient Calendar rolls out-of-range days forward instead of
					// failing, so such input still gets a weekday.
					cal.set(year, month, day, 0, 0, 0);
					int weekDay = cal.get(Calendar.DAY_OF_WEEK);
					
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
					switch (weekDay) {
					case 1:
						return dateString + " 星期日";
					case 2:
						return dateString + " 星期一";
					case 3:
						return dateString + " 星期二";
					case 4:
						return dateString + " 星期三";
					case 5:
						return dateString + " 星期四";
					case 6:
						return dateString + " 星期五";
					case 7:
						return dateString + " 星期六";
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Builds six random decimal digits and parses them, so leading zeros drop: digits 0,4,1,2,7,3
	 * give 41273, and the result lies in 0 to 999999.
	 */
	public static int randomSixDigits() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			sb.append(random.nextInt(10));
		}
		return Integer.parseInt(sb.toString());
	}

	/**
	 * True for non-empty text made only of characters Character.isDigit accepts, which includes
	 * non-ASCII digits; null, empty and null-like text give false.
	 */
	public static boolean isDigits(String numStr) {
		if (!isEmpty(numStr)) {
			for (int i = 0; i < numStr.length(); i++) {
				char c = numStr.charAt(i);
				if (!Character.isDigit(c)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static boolean pushRegistered = false;

	/**
	 * resetRegistrationFlag clears the stored flag first, which forces the bind call on this
	 * connection.
	 */
	public static void registerAppWithPushService(final Context context, final boolean resetRegistrationFlag) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Kept in the static field so the service interface outlives this callback.
				pushService = IKxPushService.Stub.asInterface(service);
				try {
					if (pushService != null) {
						SharedPreferences pref = context.getSharedPreferences("AppRegistered5", Context.MODE_PRIVATE);
						if (resetRegistrationFlag) {
							pref.edit().putBoolean("AppRegistered5", false).commit();
						}
						// register is called on every connection; bind follows when register fails
						// or the preference says the app is not yet bound, and bind's result
						// becomes the new preference value.
						boolean registerSuccess = pushService.register(
								AppConfig.DeviceInfo.deviceId,
								"",
								AppConfig.DeviceInfo.appKey,
								AppConfig.DeviceInfo.appId,
								AppConfig.DeviceInfo.versionName,
								AppConfig.DeviceInfo.channelId
						);
						boolean alreadyRegistered = pref.getBoolean("AppRegistered5", false);
						if (!registerSuccess || !alreadyRegistered) {
							boolean bindSuccess = pushService.bind(
									AppConfig.DeviceInfo.deviceId, "",
									AppConfig.DeviceInfo.appKey,
									AppConfig.DeviceInfo.appId,
									AppConfig.DeviceInfo.versionName,
									AppConfig.DeviceInfo.channelId
							);
							pref.edit().putBoolean("AppRegistered5", bindSuccess).commit();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Unbinds right after the calls, also after a RemoteException, so each connection
				// is used once.
				context.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		Intent pushService = new Intent("com.quavitia.model.QuavitiaPushService");
		// bindService rejects implicit intents on recent Android releases; a null result means the
		// action matched zero or several services, and then nothing is started.
		pushService = resolveExplicitIntent(context, pushService);

		if (null != pushService) {
			// Starting before binding keeps the service running after the callback unbinds.
			context.startService(pushService);
			try {
				context.bindService(pushService, connection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a copy of the intent aimed at the single matching service, or null when there are
	 * none or more than one.
	 */
	public static Intent resolveExplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);

		if (resolveInfoList == null || resolveInfoList.size() != 1) {
			return null;
		}

		ResolveInfo serviceInfo = resolveInfoList.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	/**
	 * Takes a Calendar weekday constant and returns its short Chinese name; any other value gives
	 * an empty string.
	 */
	public static String weekdayName(int weekday) {
		String weekdayName = "";
		switch (weekday) {
			case Calendar.SUNDAY:
				weekdayName = "周日";
				break;
			case Calendar.MONDAY:
				weekdayName = "周一";
				break;
			case Calendar.TUESDAY:
				weekdayName = "周二";
				break;
			case Calendar.WEDNESDAY:
				weekdayName = "周三";
				break;
			case Calendar.THURSDAY:
				weekdayName = "周四";
				break;
			case Calendar.FRIDAY:
				weekdayName = "周五";
				break;
			case Calendar.SATURDAY:
				weekdayName = "周六";
				break;
		}
		return weekdayName;
	}

	/** True when every character of str is a CJK ideograph. */
	public static boolean isChinese(String str) {
		// Each UTF-16 unit is tested alone, so punctuation, digits or a character stored as a
		// surrogate pair make the result false; null, empty and null-like text also give false.
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (Character.UnicodeScript.of(str.charAt(i)) != Character.UnicodeScript.HAN) {
				return false;
			}
		}
		return true;
	}
}
