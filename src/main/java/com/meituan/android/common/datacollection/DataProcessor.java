package com.meituan.android.common.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.meituan.android.common.candy.CandyHttpRequestInterceptor;
import com.meituan.android.common.emulatordetection.EmulatorDetectionProcessor;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.welmedex.WelmeDex;
import com.meituan.android.common.proxydetection.ProxyDetectionProcessor;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.runtimestatus.RuntimeDetectProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 *  数据采集处理器 <p>
 *  1. 手机静态信息  <p>
 *  2. 手机设备信息  <p>
 *  3. 当前电池实时信息 <p>
 *  4. 当前环境信息  <p>
 */

public class DataProcessor {
	// fingerprint sdk version.
	private static final String fpsdkVersion = "2.5.5";
	// welmedex sdk version.
	private static final String mtgsdkVersion = "3.2.0";
	// os name.
	private static final String os = "Android";
	// battery level.
	private int batteryLevel = 0;
	// battery scale.
	private int batteryScale = 100;
	// battery status.
	private int batteryStatus = 0;
	// battery plugged.
	private int batteryPlugged = 0;

	private static FingerprintManager getFingerprintManager(Context context) {
		List<AccelerometerInfo> accelerometerInfoList = new ArrayList<AccelerometerInfo>();
		FingerprintManager manager = new FingerprintManager(context, new FingerprintInfoProvider() {

			@Override
			public String business() {
				return null;
			}

			@Override
			public List<AccelerometerInfo> getAccelerometerInfoList() {
				return accelerometerInfoList;
			}

			@Override
			public String getChannel() {
				return "mtguardsdk";
			}

			@Override
			public LocationInfo getCachedLocation() {
				return null;
			}

			@Override
			public String getMagicNumber() {
				return null;
			}

			@Override
			public String getPushToken() {
				return null;
			}

			@Override
			public String getUUID() {
				return null;
			}

			@Override
			public String key() {
				return null;
			}

			@Override
			public String source() {
				return null;
			}

			@Override
			public long serverCurrentTimeMillions() {
				return System.currentTimeMillis();
			}

			@Override
			public String dpid() {
				return null;
			}

		});

		return manager;
	}

	public static String FingerPrintBodyMap(Context context) {
		String reportData = null;
		try {
			FingerprintManager manager = getFingerprintManager(context);
			byte[] data = manager.reportdata(context);

			Map<String, String> map = new HashMap<String, String>();
			byte[] aesdata = WelmeDex.encryptAES(context, data, "aesKey".getBytes(), "AES");
			String bodyData = Base64.encodeToString(aesdata, Base64.DEFAULT);
			map.put("sdkVersion", fpsdkVersion);
			map.put("os", os);
			map.put("sdkType", "fingerprint");
			map.put("data", bodyData);
			JSONObject json = new JSONObject(map);
			reportData = json.toString();
		} catch (Throwable e) {
		}
		return reportData;
	}

	public static String NetWorkBodyMap(Context context) {
		String postBody = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("root", RootDetectionProcessor.getIsRoot());
			map.put("simulator", EmulatorDetectionProcessor.getIsEmulator());
			map.put("runtime",RuntimeDetectProcessor.getIsUnsafe());
			map.put("malwareprocess",RootDetectionProcessor.getHasMalWare());
			map.put("proxy", ProxyDetectionProcessor.getIsProxy());

			JSONObject json = new JSONObject(map);
			byte[] data = json.toString().getBytes();

			Map<String, String> m = new HashMap<String, String>();
			byte[] aesdata = WelmeDex.encryptAES(context, data, "aesKey".getBytes(), "AES");
			String bodyData = Base64.encodeToString(aesdata, Base64.DEFAULT);
			m.put("sdkVersion", mtgsdkVersion);
			m.put("os", os);
			m.put("sdkType", "welmedex");
			m.put("data", bodyData);
			JSONObject jsonObject = new JSONObject(m);
			postBody = jsonObject.toString();
		} catch (Throwable e) {
		}
		return postBody;
	}


	/**
	 * The report endpoint: the manifest meta-data SEC_REPORT_URL where set.
	 */
	private static String reportUrl(Context context) {
		try {
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.getString("SEC_REPORT_URL") != null) {
				return meta.getString("SEC_REPORT_URL");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "https://sec-report.example/sign/v2";
	}

	public static void reportData(Context context, String reportData) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(reportUrl(context));
			post.addHeader("Content-Type", "text/plain; charset=ISO-8859-1");
			StringEntity s = new StringEntity(reportData);
			post.setEntity(s);
			client.addRequestInterceptor(new CandyHttpRequestInterceptor(context));
			HttpResponse httpResponse = client.execute(post);
			httpResponse.getStatusLine().getStatusCode();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	
	/** 
	 * 获得收集到的原始数据
	 * 
	 * @param context
	 * @return
	 */
	public static byte[] collectData(Context context) {
		DataProcessor processor = new DataProcessor();
		byte[] collectResult = null;
		try {
			String initCollect = processor.startCollection(processor, context);
			int keyLength = initCollect.getBytes().length;
			//调用jni函数打包，并获得收集数据结果
			collectResult = DataCollectionJni.packData(context, initCollect.getBytes(), keyLength);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return collectResult;
	}
	
	/**<p>
	 * 真正执行数据采集动作
	 * </p>
	 * 
	 * @param processor This is a processor instance.
	 * @param context The context
	 * @see DataProcessor
	 * @return string This is collect data string with format.
	 */
	private String startCollection(DataProcessor processor, Context context) {
		// register a receiver to process battery.
		final BatteryReceiver receiver = new BatteryReceiver(processor);
		IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryIntent = context.registerReceiver(receiver, batteryIntentFilter);
		// the receiver gets the sticky intent only after the unregister below, so read it now.
		if (batteryIntent != null) {
			receiver.onReceive(context, batteryIntent);
		}
		
		// append data.
		StringBuilder sb = new StringBuilder();
		sb.append("1.0").append("}}");
		sb.append(getHWProperty(context)).append("}}");
		sb.append(getHWStatus(context)).append("}}");
		sb.append(getHWEquipmentInfo(context)).append("}}");
		sb.append(getExternalEquipmentInfo(context)).append("}}");
		sb.append(getUserAction(context)).append("}}");
		sb.append(getEnvironmentInfo()).append("}}");
		sb.append(getPlatformInfo(context)).append("}}");
		sb.append(getLocationInfo(context)).append("}}");
		
		// unregister battery receiver.
		context.unregisterReceiver(receiver);
		return sb.toString().replaceAll("null", "-");
	}
	
	/**<p>
	 * This is how to get hardware property.
	 * </p>
	 * 
	 * @param context This is context.
	 * @return string This is  hardware property string.
	 * */
	private String getHWProperty(Context context) {		
		StringBuilder sb = new StringBuilder();
		sb.append(Build.BOARD).append('|');
		sb.append(Build.BRAND).append('|');
		sb.append(Build.PRODUCT).append('|');
		sb.append(Build.DEVICE).append('|');
		sb.append(Build.ID).append('|');
		sb.append(context.getResources().getConfiguration().locale.getLanguage()).append('|');
		sb.append(context.getResources().getConfiguration().locale.getCountry()).append('|');
		sb.append(Build.MANUFACTURER).append('|');
		sb.append(Build.MODEL).append('|');
		sb.append(Build.VERSION.RELEASE).append('|');
		sb.append(Build.VERSION.SDK_INT).append('|');
		sb.append(Build.TAGS).append('|');
		sb.append(Build.FINGERPRINT).append('|');
		sb.append(Build.HARDWARE).append('|');
		sb.append(Build.HOST).append('|');
		sb.append(Build.TYPE).append('|');
		sb.append(DataCollectionJni.getHWProperty(0));
		return sb.toString();
	}

	/**<p>
	 * This is how to get hardware status.
	 * </p>
	 * 
	 * @param context This is context.
	 * @return string This is hardware status string.
	 * */
	private String getHWStatus(Context context) {
		StringBuilder sb = new StringBuilder();

		// Return the PackageManager instance to find global package information.
		final PackageManager packageManager = context.getPackageManager();

		// get below hardware information.
		sb.append(DataCollectionJni.getHWProperty(1))
		.append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_NFC))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))).append('|')
		   .append(boolean2Integer(packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)));

		return sb.toString();
	}

	/**<p>
	 * This is how to get hardware equipment info.
	 * </p>
	 * 
	 * @param context This is context.
	 * @return string This is hardware equipment string.
	 * */
	private String getHWEquipmentInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		
		try {
			String cpuInfo = getCpuInfoType();
            int count = 0;
    		final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
    		
    		while (true) {
    			final String line = reader.readLine();
    			if (line == null) { break; }
    			else if (line.startsWith("processor")) {
    				count += 1;
    			} else if (cpuInfo.compareToIgnoreCase("arm") == 0) {
    				if (line.startsWith("Processor") || line.startsWith("Hardware")) {
    					sb.append(line.substring(line.lastIndexOf(':') + 2)).append('|');
    				}
    			} else if (cpuInfo.compareToIgnoreCase("x86") == 0) {
    				if ((line.startsWith("model name") || line.startsWith("cpu MHz")) && count == 1) {
    					sb.append(line.substring(line.lastIndexOf(':') + 2)).append('|');
    				}
    			}
    		}
    		
    		sb.append(count).append('|');
    		reader.close();
    		
    		// Get SensorManager instance
    		final SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    		// Get accelerometer sensor object.
    		final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    		if(null != accelerometerSensor) {
    			sb.append(accelerometerSensor.getName()).append('|')
    			.append(accelerometerSensor.getVendor()).append('|');
    		} else {
    			sb.append("-").append('|')
    			.append("-").append('|');
    		}
    		
    		// Get gravity sensor object.
    		final Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    		if(null != gravitySensor ) {
    			sb.append(gravitySensor.getName()).append('|')
    			.append(gravitySensor.getVendor());    			
    		} else {
    			sb.append("-").append('|')
    			.append("-").append('|');  			
    		}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**<p>
	 * This is how to get external equipment info.
	 * </p>
	 * 
	 * @param context This is context.
	 * @return string This is external equipment string.
	 * */
	private String getExternalEquipmentInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		final TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        
        sb.append(teleManager.getDeviceId()).append('|')
        .append(teleManager.getSubscriberId()).append('|')
        .append("-").append('|')
        .append(display.getHeight()).append('*').append(display.getWidth()).append('|')
        .append(getTotalInternalMemorySize()).append('|')
        .append(getTotalExternalMemorySize()).append('|')
        .append(wifiManager.getConnectionInfo().getMacAddress()).append('|')
        .append(teleManager.getSimOperator()).append('|')
        .append(getAccessSubType(context));
		return sb.toString();
	}

	/**<p>
	 * This is how to get user action.
	 * </p>
	 *
	 * @param context This is context.
	 * @return string This is user action string. 
	 * */
	private String getUserAction(Context context) {
		StringBuilder sb = new StringBuilder();
        sb.append(WelmeDex.getUser(context)).append('|')
        .append(getLevel() * 100 / getScale()).append('|')
        .append(WelmeDex.getBatteryChange()).append('|')
        .append(getStatus()).append('|') 
        .append(getPlugged()).append('|')
        .append(WelmeDex.getSIID(context)).append('|')
        .append(UUID.randomUUID().toString());
        return sb.toString();
	}
	
	/**<p>
	 * This is how to get environment info.
	 * </p>
	 * 
	 * @return String This is environment info.
	 * */
	private String getEnvironmentInfo() {
		final StringBuilder sb = new StringBuilder();
        sb.append(RootDetectionProcessor.getIsRoot()).append('|')
        .append(RootDetectionProcessor.getHasMalWare()).append('|')
        .append(EmulatorDetectionProcessor.getIsEmulator()).append('|')
        .append(EmulatorDetectionProcessor.getEmulatorInfo());
        return sb.toString();
	}
	
	/**<p>
	 * This is how to get platform info.
	 * </p>
	 * 
	 * @param context
	 * @return String This is platform info.
	 * */
	private String getPlatformInfo(Context context) {
		final StringBuilder sb = new StringBuilder();
		final PackageManager packageManager = context.getPackageManager();
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss");
        
        try {
        	sb.append("Android").append('|')	//operation system
        	.append(context.getPackageName()).append('|')	
        	.append(packageManager.getPackageInfo(context.getPackageName(), 0).versionName).append('|')
        	.append(android.os.Build.VERSION.SDK).append('|')
        	.append("-").append('|')
        	.append(df.format(new Date()));	// 当前系统时间
		} catch (Exception e) {
			e.printStackTrace();
		}
        return sb.toString();
	}
	
	/**<p>
	 * This is how to get location info.
	 * </p>
	 * 
	 * @param context
	 * @return String This is location info.
	 * */
	private String getLocationInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		sb.append(getLongitude()).append('|')
		.append(getLatitude()).append('|');
		
		// Get WIFI connection info.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		if(getAccessSubType(context).equalsIgnoreCase("wifi") 
				&& !ssid.isEmpty()) {			
			sb.append(ssid.substring(1, ssid.length() -1)).append('|')
			.append(wifiInfo.getBSSID()).append('|')
			.append("1").append('|')
			.append(wifiInfo.getRssi()).append('|');
		} else {
			sb.append("-").append('|')
			.append("-").append('|')
			.append("0").append('|')
			.append("-").append('|');
		}

		if(!teleManager.getNetworkOperator().isEmpty()) {
			// Get MCC and MNC.
			sb.append(teleManager.getNetworkOperator().substring(0, 3)).append('|')
			.append(teleManager.getNetworkOperator().substring(3)).append('|');
		} else {
			sb.append("-").append('|')
			.append("-").append('|');
		}
		sb.append("-").append('|');
		
		return sb.toString();
	}
	
	
	/**
	 *  电池收集处理器 <p>
	 */
	class BatteryReceiver extends BroadcastReceiver {
		// DataCollection instance.
		private DataProcessor dataProcessor = null;

		// battery info.
		private int level = 0;
		private int scale = 100;
		private int status = -1;
		private int plugged = 0;

		/**
		 * Constructor.
		 * 
		 * @param dataProcessor
		 */
		public BatteryReceiver(DataProcessor dataProcessor) {
			this.dataProcessor = dataProcessor;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// battery level.
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

				// battery scale.
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

				// battery status.
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

				// battery plugged.
				plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

				// render battery level.
				dataProcessor.setLevel(level);

				// render batter scale.
				dataProcessor.setScale(scale);

				if ((status == BatteryManager.BATTERY_STATUS_CHARGING) && (plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
					// render battery status.
					dataProcessor.setStatus(1);
				} else {
					// render battery status.
					dataProcessor.setStatus(0);
				}

				if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
					// render battery plugged.
					dataProcessor.setPlugged(1);
				} else {
					// render battery plugged.
					dataProcessor.setPlugged(0);
				}
			}
		}
	}
	
	/**<p>
	 * 获取手机当前电量
	 * </p>
	 * 
	 * @return
	 */
	private int getLevel() {
		return this.batteryLevel;
	}

	/**<p>
	 * 获取手机电总量
	 * </p>
	 * 
	 * @return
	 */
	private int getScale() {
		return this.batteryScale;
	}

	/**<p>
	 * 获取当前电池的状态
	 * </p>
	 * 
	 * @return
	 */
	private int getStatus() {
		return this.batteryStatus;
	}

	/**<p>
	 * 获取当前用电类型
	 * </p>
	 * 
	 * @return
	 */
	private int getPlugged() {
		return this.batteryPlugged;
	}

	private double getLongitude() {
		return 0;
	}

	private double getLatitude() {
		return 0;
	}

	/**<p>
     * 设置当前电池的电量
     * </p>
     * 
	 * @param level The battery level.
	 */
	private void setLevel(int level) {
		this.batteryLevel = level;
	}

	/**<p>
	 * 设置电池的总量
	 * </p>
	 * 
	 * @param scale The battery scale.
	 */
	private void setScale(int scale) {
		this.batteryScale = scale;
	}

	/**<p>
	 * 设置当前电池的状态
	 * </p>
	 * 
	 * @param status The battery status.
	 */
	private void setStatus(int status) {
		this.batteryStatus = status;
	}

	/**<p>
	 * 设置当前用电类型
	 * </p>
	 * 
	 * @param plugged The battery plugged.
	 */
	private void setPlugged(int plugged) {
		this.batteryPlugged = plugged;
	}
	
	/**<p>
	 * Get total internal memory size.
	 * </p>
	 * 
	 * @return String The internal memory size.
	 * */
	private String getTotalInternalMemorySize() {		
		File path = Environment.getDataDirectory();  
		StatFs stat = new StatFs(path.getPath());  
		long blockSize = stat.getBlockSize();  
		long totalBlocks = stat.getBlockCount();  
		return fileSize(blockSize * totalBlocks);
	}

	/**<p>
	 * Get total external memory size.
	 * </p>
	 * 
	 * @return String The external memory size.
	 * */
	private String getTotalExternalMemorySize() {
		String externalMemSize = "";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();  
			StatFs stat = new StatFs(path.getPath());  
			long blockSize = stat.getBlockSize();  
			long totalBlocks = stat.getBlockCount();
			externalMemSize = fileSize(blockSize * totalBlocks);
		} 
		
		return externalMemSize;
	}
	
	/**<p>
	 * Get cpu type ("arm" or "x86").
	 * </p>
	 * 
	 * @return cpu type.
	 * */
	private String getCpuInfoType() {
		String cpuType = "";
		
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            
			while (true) {
				final String line = reader.readLine();
				if (line == null) {
					break;
				} else if (line.startsWith("Processor")) {
					cpuType = "arm";
                    break;
				} else if (line.startsWith("model name")) {
					cpuType = "x86";
					break;
				}
			}
			reader.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return cpuType;
	}
	
	/**<p>
	 * Convert memory size.
	 * </p>
	 * 
	 * @param size This is memory size.
	 * @return size with unit.
	 * */
	private String fileSize(long size) {
		StringBuilder sb = new StringBuilder();
		String sizeUnit = "";
		if (size >= 1024) {
			sizeUnit = "KB";
			size /= 1024;
			if (size >= 1024) { 
				sizeUnit = "MB";
				size /= 1024;
				if (size >= 1024) { 
					sizeUnit = "GB"; 
					size /= 1024;
				} 
			} 
		}
		sb.append(size).append(sizeUnit);
		return sb.toString();
	}
	
	/**<p>
	 * Convert boolean to integer.
	 * </p>
	 * 
	 * @param flag The boolean flag value.
	 * @return 1 for true, 0 for false.
	 * */
	private int boolean2Integer(boolean flag) {
		return flag ? 1 : 0;
	}

	/**
	 * Get access type( "2G", "3G", "4G" or "wifi") to network
	 * 
	 * @param context
	 * @return
	 */
	private String getAccessSubType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		String result;

		if (info == null) {
			result = "null";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			result = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch (info.getSubtype()) {
			// 2G
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = "2G";
				break;

			// 3G
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result = "3G";
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				result = "4G";
				break;
			default:
				result = "";
				break;
			}

		} else {
			result = "";
		}

		return result;
	}
}
