/*
 * Static helpers for an app: string checks and conversions, MD5 hex hashing, GMT+8 calendars,
 * flight-status labels and colours, weekday names, a call dialog, and push-service setup. Several
 * methods share Tools.isEmpty, which also treats the text "null" as empty. The push path runs in
 * two steps: startPushService binds the service and keeps its interface in a static field, and a
 * later registerKCM starts it once and clears that field. Intent extras are copied into public
 * static fields that any caller can read.
 */
package com.quavitia.apps;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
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
import android.graphics.Color;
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

public final class Tools {
	/**
	 * Used both as the SharedPreferences file name and as the boolean key inside it that records
	 * whether push binding succeeded.
	 */
	private static final String AppRegistered = "AppRegistered5";
	
	/**
	 * Filled by getAlipayUserInfosFromIntent; each field may become null when the matching extra
	 * is absent.
	 */
	public static String AlipayUserInfos_alipayUserId = "";
	public static String AlipayUserInfos_authCode = "";
	public static String AlipayUserInfos_appId = "";
	public static String AlipayUserInfos_version = "";
	public static String AlipayUserInfos_alipayClientVersion = "";
	public static String AlipayUserInfos_accessToken = "";
	
	/**
	 * One shared generator, used only by makeRecd.
	 */
	private static Random random = new Random();
	
	private Tools(){}
	
	@SuppressLint("SdCardPath")
	public static boolean isAlipayQianBao(){
		File fileQianBao = new File("/data/data/com.eg.android.AlipayGphone");
		return fileQianBao.exists();
	}
	
    public static Calendar getEast8Calendar() {
    	Calendar lc = Calendar.getInstance();
    	Calendar east8c = Calendar.getInstance(Tools.getEast8TimeZone());
    	// Copies local wall-clock fields into a GMT+8 calendar, so the result shows the same clock
    	// reading but marks a different instant unless the device is already on GMT+8.
    	east8c.set(lc.get(Calendar.YEAR),lc.get(Calendar.MONTH),lc.get(Calendar.DAY_OF_MONTH),
    			   lc.get(Calendar.HOUR_OF_DAY),lc.get(Calendar.MINUTE),lc.get(Calendar.SECOND));
    	
    	east8c.set(Calendar.MILLISECOND,lc.get(Calendar.MILLISECOND));
    	return east8c;
    }
	
    public static boolean getAlipayUserInfosFromIntent(Intent intent){
      // The access token is reset on every call, even when the intent is null and the other fields
      // keep their old values.
      AlipayUserInfos_accessToken = "";
      if(intent != null){
    	  AlipayUserInfos_alipayUserId = intent.getStringExtra("alipay_user_id");
    	  AlipayUserInfos_authCode = intent.getStringExtra("auth_code");
    	  AlipayUserInfos_appId = intent.getStringExtra("app_id");
    	  AlipayUserInfos_version = intent.getStringExtra("version");
    	  AlipayUserInfos_alipayClientVersion = intent.getStringExtra("alipay_client_version");
      }
      // Success depends only on app_id, e.g. an intent whose app_id is "null" returns false.
      return !isEmpty(AlipayUserInfos_appId);
    }
    
	public static int getIntegerDate(String date){
		int d = 0;
		// Only the exact "HH:mm" shape is accepted, e.g. "08:30" gives 8*100+30 = 830; "8:30" or
		// null gives 0.
		if(!isEmpty(date) && date.length() == 5){
			String[] ss = date.split(":");
			if(ss.length == 2){
				int h = stringToInteger(ss[0]);
				int m = stringToInteger(ss[1]);
				d = h * 100 + m;
			}				
		}
		return d;
	}
    
    public static boolean isXiaomiOS(){
    	// 判断 系统是否是 小米 MIUI
    	String osBrand = Build.BRAND;
    	String id = Build.ID;
    	// Matches the brand or the build ID case-insensitively after trimming spaces.
    	return ((!isEmpty(osBrand) && osBrand.trim().toLowerCase().equals("xiaomi")) 
    		|| (!isEmpty(id) && id.trim().toLowerCase().equals("miui")));
    }    
    
    /**
     * 判断是json字符串
     */
    public static boolean isJsonString(String content){
    	boolean ret = false;
    	if(!isEmpty(content)){
    		boolean isJsonObject = false;
    		try{
    			// Each parse is tried separately, so text is accepted if it is either a JSON
    			// object or a JSON array.
    			new JSONObject(content);
    			isJsonObject = true;
    		}catch(JSONException e){
    			;
    		}
    		
    		boolean isJsonArray = false;
    		try{
    			new JSONArray(content);
    			isJsonArray = true;
    		}catch(JSONException e){
    			;
    		}
    		ret = isJsonObject || isJsonArray;
    	}
    	return ret;
    }
	
	public static int stringToInteger(String value) {
		int result = 0;
		if(!Tools.isEmpty(value)){
			try {
			    result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
			    try {
			    	// Fallback for decimal text, e.g. "12.7" fails parseInt, then parses as a
			    	// float and is cut to 12; unparseable or empty input gives 0.
			    	result = (int)Float.parseFloat(value);
			    } catch (NumberFormatException e1) {
			    }
			}
		}
	    return result;
	}
	
	public static Calendar getEast8CalendarTimeIs0() {
    	Calendar lc = Calendar.getInstance();
    	Calendar east8c = Calendar.getInstance(Tools.getEast8TimeZone());
    	// Same local-to-GMT+8 copy as getEast8Calendar, but with the time fields set to midnight.
    	east8c.set(lc.get(Calendar.YEAR),lc.get(Calendar.MONTH),lc.get(Calendar.DAY_OF_MONTH),0,0,0);
    	east8c.set(Calendar.MILLISECOND,0);
    	return east8c;
    }
	
	
	public static boolean isEmpty(String str){
		// Case-insensitive, so "NULL" and "Null" also count as empty.
		if (str == null || str.length() <= 0 || "null".equals(str.toLowerCase())) {
			return true;
		}else{
			return false;
		}	
	}
	
	public static final String MD5(String strObj) {
		String resultString = "";
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset; any failure returns "".
			byte[] strTemp = strObj.getBytes();
			// 使用MD5创建MessageDigest对象
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = md[i];
				// Each byte becomes two hex digits, high nibble first, e.g. 0x3A gives "3a"; the
				// 16-byte digest yields 32 characters, uppercased below.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			resultString = new String(str).toUpperCase();
		} catch (Exception e) {
		}
		return resultString;
	}
	
	// 只检查第一个字符是否为字母
	public static boolean isHasLetter(String str){
		boolean bIsChar = false;
		// An empty string gives false; only ASCII A-Z and a-z count, so a digit or a CJK first
		// character gives false.
		if(str.length() > 0){
			int code=(int)str.charAt(0);  
			if((code>=65 && code<=90) || (code>=97 && code<=122)){  
				bIsChar = true;
			}else{
				bIsChar = false;
			}
		}
		
		return bIsChar;
	}
	
	public static boolean isAllString(String str){
	    // Starts true, so an empty string returns true; the first non-ASCII-letter character ends
	    // the loop with false.
	    boolean result = true;  
	    char[] chars = str.toCharArray();  
	    for (int i = 0; i < chars.length; i++){  
	        int chr = (int) chars[i];  
	        if (!(chr >= 65 && chr <= 90) && !(chr >= 97 && chr <= 122)){  
	        	result = false;  
	        	break;  
	        }else{  
	        	result = true;  
	        }  
	    }  
		return result;
	}  
	
	public static void showPlaneCustomerCallDlg(final Context context, final Runnable run) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setTitle("飞途客服");
		dlg.setMessage("拨打飞途机票服务热线：010-55501234");
		dlg.setButton("拨打电话", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:010-55501234"));
				try {
					// The dial intent only opens the dialer with the number filled in; it does not
					// place the call.
					context.startActivity(intent);
					// run fires only after the dial intent starts, never on cancel or with no dialer.
					if(run != null){
						run.run();
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});		
		dlg.setButton2("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}
	

    // 获取班次动态 状态颜色
	public static int getHangbanStatusColor(String state) {
		// Checks run in a fixed order and the first match wins, e.g. a state containing both 起飞
		// and 延误 gets the delay colour; no match leaves black.
		int color = Color.BLACK;
		if(state.contains("到达")) {
			color = 0xff85c650;
		} else if(state.contains("延误")) {
			color = 0xffffa10c;
		} else if(state.contains("取消")) {
			color = 0xffef3e45;
		} else if(state.contains("起飞")) {
			color = 0xff3cd4e3;
		} else if(state.contains("计划") || state.contains("初始")) {
			color = 0xff3bb8e7;
		}
		return color;
	}
	
	public static String checkHangbanStatus(String state) {
		// Uses the same order as getHangbanStatusColor, so the label and the colour always agree;
		// an unmatched state is returned unchanged.
		if(state.contains("到达")) {
			return "到达";
		} else if(state.contains("延误")) {
			return "延误";
		} else if(state.contains("取消")) {
			return "取消";
		} else if(state.contains("起飞")) {
			return "起飞";
		} else if(state.contains("计划") || state.contains("初始")) {
			return "计划";
		}
		return state;
	}
	
	// 在 yyyy-MM-dd 日期后追加星期几，格式不对时返回空串
	public static String checkStatusDateLong(String date) {
		if(!isEmpty(date)) {
			String[] array = date.split("-");
			if(array.length == 3) {
				try {
					int y = Integer.parseInt(array[0]);
					// Calendar months are zero-based, hence the minus one.
					int m = Integer.parseInt(array[1]) - 1;
					int d = Integer.parseInt(array[2]);
					
					Calendar c = Calendar.getInstance();
					// The default Calendar is lenient, so an out-of-range day such as 32 rolls
					// into the next month instead of failing, and the weekday shown is for that
					// rolled date.
					c.set(y, m, d, 0, 0, 0);
					
					// 星期几
					int wk = c.get(Calendar.DAY_OF_WEEK);  // 星期日 1 -- 星期六 7
					
					switch(wk) {
					case Calendar.SUNDAY:
						return date + " 星期日";
					case Calendar.MONDAY:
						return date + " 星期一";
					case Calendar.TUESDAY:
						return date + " 星期二";
					case Calendar.WEDNESDAY:
						return date + " 星期三";
					case Calendar.THURSDAY:
						return date + " 星期四";
					case Calendar.FRIDAY:
						return date + " 星期五";
					case Calendar.SATURDAY:
						return date + " 星期六";
					default:
						return "";
					}
					
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}			
		}
		
		return "";
	}
    
	/***
	 * 获取周几  String
	 * */
	public static String getWeekString(int week) {
		String value = "";
		switch(week) {
		case Calendar.SUNDAY:
			value = "周日";
			break;
		case Calendar.MONDAY:
			value = "周一";
			break;
		case Calendar.TUESDAY:
			value = "周二";
			break;
		case Calendar.WEDNESDAY:
			value = "周三";
			break;
		case Calendar.THURSDAY:
			value = "周四";
			break;
		case Calendar.FRIDAY:
			value = "周五";
			break;
		case Calendar.SATURDAY:
			value = "周六";
			break;
		default:
			value = "";
			break;
		}
		return value;
	}
    
	public static TimeZone getEast8TimeZone() {
		// A fixed offset with no daylight-saving rules.
		return TimeZone.getTimeZone("GMT+8");
	}
	
	public static int makeRecd() {
		StringBuffer sb = new StringBuffer();
		// Six random digits, so the result lies from 0 to 999999; leading zeros vanish when
		// parsed, e.g. "004271" becomes 4271.
		for (int i = 0; i < 6; i++) {
			sb.append(random.nextInt(10));
		}
		return Integer.parseInt(sb.toString());
	}
	
    public static boolean isAllDigit(String input){
    	boolean result = false;
    	if(!isEmpty(input)){
    		for(int i=0; i<input.length(); i++){
    			// Character.isDigit also accepts non-ASCII Unicode digits, not only 0-9.
    			if(!Character.isDigit(input.charAt(i))){
    				return result;
    			}
    		}
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Set when the push service connects and cleared after a successful start, so registerKCM does
     * nothing before a connection or a second time.
     */
    private static IKxPushService pushService;
    private static boolean isRegisterKCM = false;
    public static void registerKCM(){
		if (pushService != null) {
			try {
				pushService.start();
				pushService = null;
				isRegisterKCM = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * @param context  上下文
     * @param restart  没有注册成功的情况下true， 需要服务器重新注册调true
     */
    public static void startPushService(final Context context, final boolean restart){
		// On connection this registers the device, binds it when needed, stores the outcome, and
		// then unbinds, so each call performs one registration pass.
		ServiceConnection mServiceConnection = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				pushService = IKxPushService.Stub.asInterface(service);
				try {
					if (pushService != null) {
						String appuname = "";
						SharedPreferences sp = context.getSharedPreferences(AppRegistered, Context.MODE_PRIVATE);
						if (restart) {
							// Clearing the flag first forces the bind step below to run, whatever
							// register returns.
							sp.edit().putBoolean(AppRegistered, false).commit();
						}
						boolean serviceHas = pushService.register(
								AppConfig.clientInfo.deviceid, appuname,
								AppConfig.clientInfo.appname, AppConfig.clientInfo.channel,
								AppConfig.clientInfo.version,AppConfig.clientInfo.platform);
						boolean registered = sp.getBoolean(AppRegistered, false);
						// Binding runs when the service reports no existing registration or when
						// no earlier bind was stored as successful; the stored flag then reflects
						// the latest bind result.
						if (!serviceHas || !registered) {
							boolean success = pushService.bind(
									AppConfig.clientInfo.deviceid, appuname,
									AppConfig.clientInfo.appname, AppConfig.clientInfo.channel,
									AppConfig.clientInfo.version,AppConfig.clientInfo.platform);
							sp.edit().putBoolean(AppRegistered, success).commit();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Unbinding while pushService still holds the interface leaves registerKCM calling
				// through a binder that is no longer bound.
				context.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Services with either of these two class names are stopped before the new one is started.
        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(1000);
        for (int i = 0; i < runningService.size(); i++) {
        	ActivityManager.RunningServiceInfo rsi = runningService.get(i);
        	String name = rsi.service.getClassName();
        	if (name.equals("com.quavitia.app.services.push.SclPushService")) {
        		context.stopService(new Intent().setComponent(rsi.service));
        	}else if (name.equals("com.quavitia.app.services.push.PushService")) {
        		context.stopService(new Intent().setComponent(rsi.service));
			}
        }
		Intent intent = new Intent("com.quavitia.model.QuavitiaPushService");
		// Null when the action resolves to zero or several services; startService then throws, and
		// the catch below skips both starting and binding.
		Intent explicitIntent = createExplicitFromImplicitIntent(context,intent);
		try {
			context.startService(explicitIntent);
			context.bindService(explicitIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
	}
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        Intent explicitIntent = null;
        // Exactly one match is required so that the component is unambiguous.
        if (resolveInfo != null && resolveInfo.size() == 1) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }
}
