package com.meituan.android.common.welmedex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.candy.CandyVersion;
import com.meituan.android.common.candy.CommonCandyInterceptor;
import com.meituan.android.common.datacollection.DataProcessor;
import com.meituan.android.common.emulatordetection.EmulatorDetectionProcessor;
import com.meituan.android.common.encryption.EncryptProcessor;
import com.meituan.android.common.pmsprotector.PMSProtector;
import com.meituan.android.common.proxydetection.ProxyDetectionProcessor;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.runtimestatus.RuntimeDetectProcessor;
import com.meituan.android.common.utils.WelmeDexLog;
import com.meituan.android.time.ServerTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static facade over the detection, signing and encryption processors. All of its state is
 * process-wide and shared by every caller.
 */
public class WelmeDex {
	// 最近一次模拟器或root检测的结果。
	private static boolean detectResult = false;
	/**
	 * Application context kept by setContext. userIdentification() and the signing methods throw
	 * while it is null.
	 */
	private static Context appContext = null;
	/**
	 * Created on the first signing call and reused for every later signature, always at
	 * CandyVersion.Ver1_1.
	 */
	private static CommonCandyInterceptor babelInterceptor = null;
	/**
	 * Stays false after a failed load, so each later loadLibrary call tries again.
	 */
	private static boolean isLoaded = false;
	/** The security report is sent at most once a day (server time, in milliseconds). */
	private static final long REPORT_INTERVAL_MS = 24L * 60 * 60 * 1000;

	/**
	 * Used when no Context is given: reaches the current Application through ActivityThread
	 * reflection. Any failure, including a null Application, yields null.
	 */
	private static Context getApplicationContext() {
		Context context;
		try {
			Class<?> activityThreadClass = Class
					.forName("android.app.ActivityThread");
			Method method = activityThreadClass
					.getDeclaredMethod("currentApplication");
			Application application = (Application) method.invoke(null);
			context = application.getApplicationContext();
		} catch (Throwable e) {
			e.printStackTrace();
			context = null;
		}
		return context;
	}

	/**
	 * Load WelmeDex library required by other APIs. Subsequent calls return true
	 * directly once the the library had been loaded successfully, otherwise
	 * false and following APIs will be unavailable. It is unnecessary for
	 * developers to call this method if APIs are called after
	 * WelmeDex.init(Context) did.
	 * 
	 * @param context
	 *            Context of an activity, a service, or an application.
	 * @return whether the library is loaded successfully.
	 */
	public static boolean loadLibrary(Context context) {
		// The normal library path is tried first. If that fails, the .so is extracted from the APK
		// into the files directory and loaded by absolute path.
		if (!isLoaded)
			try {
				System.loadLibrary("welmedex");
				isLoaded = true;
			} catch (Throwable e) {
				WelmeDexLog.report(e);
				e.printStackTrace();
				try {
					if (context == null)
						context = getApplicationContext();
					if (context == null)
						return false;
					String sopath = context.getFilesDir().getPath()
							+ "/libmtguard.so";
					// A file already at this path is loaded as it is; extraction happens only when
					// it is absent.
					if (new File(sopath).exists() == false) {
						final String apkPath = context.getPackageResourcePath();
						ZipInputStream zin = new ZipInputStream(
								new FileInputStream(new File(apkPath)));
						ZipEntry entry = zin.getNextEntry();
						while (entry != null) {
							String fileName = entry.getName();
							// Only the armeabi copy is extracted. If the APK has no such entry,
							// nothing is written, System.load below throws, and the method returns
							// false.
							if (fileName.equals("lib/armeabi/libmtguard.so")) {
								FileOutputStream fos = new FileOutputStream(
										sopath, false);
								byte buf[] = new byte[1024];
								int size;
								while ((size = zin.read(buf)) > 0)
									fos.write(buf, 0, size);
								fos.flush();
								fos.close();
								break;
							}
							entry = zin.getNextEntry();
						}
						zin.close();
					}
					System.load(sopath);
					isLoaded = true;
				} catch (Throwable e1) {
					WelmeDexLog.report(e1);
					e1.printStackTrace();
				}
			}
		return isLoaded;
	}

	/**
	 * Initialize WelmeDex for running in a new environment (recommended). If the
	 * library had been loaded successfully and at least a day has passed on the
	 * server time since the last report time saved in SharedPreferences, it
	 * will try to upload specified system information in packet form for
	 * security analysis, otherwise idle. Related APIs are not available if the
	 * library could not be loaded.
	 * 
	 * @param context
	 *            context Context of current runtime, referring to an activity, a
	 *            service, or an application.
	 */
	public static void init(Context context) {
		// Everything is caught, so init never throws to the caller.
		try {
			if (loadLibrary(context)) {
				// Server time is restored first so that the report interval below is measured on
				// server time.
				ServerTime.restoreAndSync(context);
				// Stored here so that userIdentification() and the signing methods work without a
				// separate setContext call.
				setContext(context);
				// 启动代理检测
				ProxyDetectionProcessor.startDetection();
				// 启动运行时检测
				RuntimeDetectProcessor.startDetection();
				// 启动root检测
				RootDetectionProcessor.startDetection();
				EmulatorDetectionProcessor.startDetection();
				PMSProtector.lsPMS();
				// Both times are in milliseconds. With no saved time the default is 0, so the
				// first init reports; later ones report once a day has passed since the last.
				long lastTime = getLastReportTime(context);
				long currentTime = ServerTime.currentTime();
				if (currentTime - lastTime >= REPORT_INTERVAL_MS) {
					// The fingerprint and network reports are sent one after the other on a
					// background thread. A throw in the first report skips the second.
					new Thread() {
						@SuppressWarnings("static-access")
						public void run() {
							try {
								String FP = DataProcessor
										.FingerPrintBodyMap(context);
								DataProcessor.reportData(context, FP);
								String net = DataProcessor
										.NetWorkBodyMap(context);
								DataProcessor.reportData(context, net);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						};
					}.start();
					// The time is saved as soon as the thread starts, not after the upload ends. A
					// failed upload therefore still waits out the full interval.
					saveCurrentTime(context, currentTime);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set appication context for calling APIs other than WelmeDex.init(Context).
	 * It is unnecessary for developers to call this method if
	 * WelmeDex.init(Context) has already been done.
	 * 
	 * @param context
	 *            application context
	 */
	public static void setContext(Context context) {
		// A null context is ignored and the earlier one is kept. The application context is stored
		// so that no activity is held.
		if (context != null)
			appContext = context.getApplicationContext();
	}

	/**
	 * Collect fingerprint of a device for account security in the logging
	 * process.
	 * 
	 * @param context
	 *            Context of current runtime, referring to an activity, a
	 *            service, or an application.
	 * @return fingerprint of the device or null if WelmeDex could not be loaded
	 *         successfully or catches any exception.
	 * 
	 */
	public static byte[] userIdentification(Context context) {
		byte[] fingerprint = null;
		if (loadLibrary(context)) {
			try {
				fingerprint = DataProcessor.collectData(context);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return fingerprint;
	}

	/**
	 * Collect fingerprint of a device for account security in the logging
	 * process.
	 * 
	 * @return fingerprint of the device or null if WelmeDex could not be loaded
	 *         successfully or catches any exception.
	 * 
	 * @throws RuntimeException
	 *             Exception that occurs when the application context is null.
	 */
	public static byte[] userIdentification() {
		if (appContext == null) {
			throw new RuntimeException(
					"The application context is null! "
							+ "Please call WelmeDex.setContext() or WelmeDex.init() first!");
		}
		return userIdentification(appContext);
	}

	/**
	 * Get signed uri for security in interacting with backend servers.
	 * 
	 * @param method
	 *            HTTP method of current access.
	 * @param uri
	 *            Request URI of current access.
	 * @param mtgUa
	 *            User-Agent of current access.
	 * @param mtgEncoding
	 *            Content encoding of the request body, e.g. gzip.
	 * @param srcXiid
	 *            Original request id for multiple visits.
	 * @param content
	 *            Request body of current access.
	 * @return uri of signed access.
	 * 
	 * @throws RuntimeException
	 *             Exception that occurs when the application context is null.
	 */
	private static URI requestSignatureForBabel(String method, URI uri,
			String mtgUa, String mtgEncoding, String srcXiid, byte[] content) {
		if (appContext == null) {
			throw new RuntimeException(
					"The application context is null! "
							+ "Please call WelmeDex.setContext() or WelmeDex.init() first!");
		}
		if (babelInterceptor == null) {
			babelInterceptor = new CommonCandyInterceptor();
			babelInterceptor.setVersion(CandyVersion.Ver1_1);
		}
		return babelInterceptor.getRequestSignature(appContext, method, uri,
				mtgUa, mtgEncoding, srcXiid, content);
	}

	/**
	 * Use String type
	 * */
	public static String requestSignatureForBabel(String method, String url,
			String mtgUa, String mtgEncoding, String srcXiid, byte[] content) {
		// URI.create throws IllegalArgumentException for a malformed url. Here it reaches the
		// caller, unlike in requestSignatureForWebView.
		URI resultUri = requestSignatureForBabel(method, URI.create(url), mtgUa,
				mtgEncoding, srcXiid, content);
		return resultUri.toASCIIString();
	}

	/**
	 * Encrypt data with the specified key.
	 * 
	 * @deprecated Use {@link #encryptAES(Context, byte[], byte[], String)} instead.
	 * @see #encryptAES(Context, byte[], byte[], String)
	 * @param data
	 *            Data to be encrypted.
	 * @param key
	 *            Seed key.
	 * @param ivs
	 *            Initial vector.
	 * @return encrypted data.
	 */
	@Deprecated
	public static byte[] encrypt(byte[] data, byte[] key, String ivs) {
		byte[] ciphertext = null;
		// Null or empty data returns null without calling the processor. This path does not load
		// the native library first.
		if (data != null && data.length != 0)
			try {
				ciphertext = EncryptProcessor.encrypt(data, key, ivs);

			} catch (Exception e) {
				e.printStackTrace();
			}
		return ciphertext;
	}

	/**
	 * (recommanded)Encrypt data with specified key and iv.
	 * 
	 * @param context
	 *            Context of current runtime, referring to an activity, a
	 *            service, or an application.
	 * @param data
	 *            Data to be encrypted.
	 * @param key
	 *            Seed key.
	 * @param iv
	 * 			  Initial vector.
	 * @return encrypted data.
	 */
	public static byte[] encryptAES(Context context, byte[] data, byte[] key, String iv) {
		byte[] ciphertext = null;
		// The library is loaded first. If that fails, null is returned for any input.
		if (loadLibrary(context)) {
			if (data != null && data.length != 0)
				try {
					ciphertext = EncryptProcessor.encryptAES(context, data, key, iv);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return ciphertext;
	}

	/**
	 * Decrypt data with the specified key.
	 * 
	 * @deprecated Use {@link #decryptAES(Context, byte[], byte[], String)} instead.
	 * 
	 * @param data
	 *            encrypted data.
	 * @param key
	 *            Seed key.
	 * @param ivs
	 *            Initial vector.
	 * @return Data before encryption.
	 */
	@Deprecated
	public static byte[] decrypt(byte[] data, byte[] key, String ivs) {
		byte[] plaintext = null;
		if (data != null && data.length != 0)
			try {
				plaintext = EncryptProcessor.decrypt(data, key, ivs);

			} catch (Exception e) {
				e.printStackTrace();
			}
		return plaintext;
	}

	/**
	 * Decrypt data with specified key and iv.
	 * @param context
	 *            Context of current runtime, referring to an activity, a
	 *            service, or an application.
	 * @param data
	 *            encrypted data.
	 * @param key
	 *            Seed key.
	 * @param iv
	 *            Initial vector.
	 * @return Data before encryption.
	 */
	public static byte[] decryptAES(Context context, byte[] data, byte[] key, String iv) {
		byte[] plaintext = null;
		if (loadLibrary(context)) {
			// Same contract as encryptAES: null on load failure, on null or empty data, or on any
			// exception.
			if (data != null && data.length != 0)
				try {
					plaintext = EncryptProcessor.decryptAES(context, data, key,
							iv);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return plaintext;
	}

	/**
	 * Shares the welmedex preference file with setUser and getUser under its own key. apply()
	 * writes asynchronously.
	 */
	private static void saveCurrentTime(Context ctx, long currentTime) {
		String PREF_NAME = "welmedex";
		String REPORT_TIME_KEY = "report_time";
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences(PREF_NAME,
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(REPORT_TIME_KEY, currentTime);
		editor.apply();
	}

	private static long getLastReportTime(Context ctx) {
		String PREF_NAME = "welmedex";
		String REPORT_TIME_KEY = "report_time";
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences(PREF_NAME,
				ctx.MODE_PRIVATE);
		return prefs.getLong(REPORT_TIME_KEY, 0);
	}

	/**
	 * Get system id of current installation.
	 * 
	 * @param context
	 *            Context of current runtime, referring to an activity, a
	 *            service, or an application.
	 * @return always "-".
	 */
	public static String getSIID(Context context) {
		return "-";
	}

	/**
	 * Classify current access based on power state of the device.
	 * 
	 * @return always 1.0.
	 */
	public static double getBatteryChange() {
		return 1.0d;
	}

	/**
	 * Same file name as the local copies in saveCurrentTime and getLastReportTime. Changing only
	 * one splits the stored values.
	 */
	private static String PREF_NAME = "welmedex";
	private static String USER_KEY = "user";

	/**
	 * Set user id for security filter in user history.
	 * 
	 * @param ctx
	 *            Context of current runtime, referring to an activity, a
	 *            service, or an application.
	 * @param userid
	 *            User id of current access.
	 */
	public static void setUser(Context ctx, String userid) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences(PREF_NAME, ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_KEY, userid);
		editor.apply();
	}

	/**
	 * Get identification of user behavior for security filter in user history.
	 * 
	 * @param ctx
	 *            Context of current runtime, referring to an activity, a
	 *            service, or an application.
	 * @return User id of current access or -(not keeping the attribute).
	 */
	public static String getUser(Context ctx) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences(PREF_NAME, ctx.MODE_PRIVATE);
		// "-" is also returned when setUser was never called, so it cannot be told apart from a
		// stored "-".
		return prefs.getString(USER_KEY, "-");
	}

	/**
	 * Check risk of current runtime in memory areas.
	 * 
	 * @return status of the runtime detection.
	 * */

	public static int isunsafeMemoryDetect() {
		// Returns the value held by RuntimeDetectProcessor, which is 0 until its setter runs.
		return RuntimeDetectProcessor.getIsUnsafe();
	}

	/**
	 * Check whether current device is virtual one as emulator or simulator.
	 * 
	 * @return false : A real device. true : A suspicious emulator or simulator.
	 * */
	public static boolean issimulatorDetect() {
		// Any positive value counts as an emulator, so the default of 0 gives false.
		detectResult = (EmulatorDetectionProcessor.getIsEmulator() > 0);
		return detectResult;
	}

	/**
	 * Check whether current device is rooted or not.
	 * 
	 * @return false : Device is not be rooted. true : Device is rooted.
	 * */
	public static boolean isrootDetect() {
		detectResult = (RootDetectionProcessor.getIsRoot() > 0);
		return detectResult;
	}

	/**
	 * Check whether current device detected proxy. http.proxyHost with
	 * http.proxyPort and https.proxyHost with https.proxyPort are focused.
	 * 
	 * @return false : No proxy detected. true : Proxy detected.
	 * */
	public static boolean isproxyDetect() {
		// Returns the value computed when ProxyDetectionProcessor.startDetection last ran, not the
		// state at call time.
		return ProxyDetectionProcessor.getIsProxy();
	}

	/**
	 * Any failure, including a null method or a missing context, returns the uri unsigned.
	 */
	public static String requestSignatureForWebView(String method, String uri,
			String mtgUa, String mtgEncoding, String srcXiid, byte[] content) {
		try {
			byte[] realContent = null;
			String realSrcXiid = null;
			String realMtgEncoding = null;
			if (method.equalsIgnoreCase("get")) {
				// GET 请求不带请求体、编码和请求id
			} else if ("gzip".equalsIgnoreCase(mtgEncoding)) {
				realContent = content;
				realMtgEncoding = "gzip";
				realSrcXiid = srcXiid;
			} else {
				realContent = content;
				realSrcXiid = srcXiid;
			}
			uri = requestSignatureForBabel(method, URI.create(uri), mtgUa,
					realMtgEncoding, realSrcXiid, realContent).toASCIIString();
		} catch (Throwable e) {
			WelmeDexLog.report(e);
		}
		return uri;
	}
}
