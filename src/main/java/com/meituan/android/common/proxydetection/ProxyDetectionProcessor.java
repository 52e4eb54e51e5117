/*
 * Sets isProxy when the HTTP or HTTPS proxy system properties are present; each scheme counts only
 * when both its host and port are set.
 */
package com.meituan.android.common.proxydetection;

public class ProxyDetectionProcessor {
	private static boolean isProxy = false;

	public static boolean getIsProxy() {
		return isProxy;
	}
	
	public static void startDetection(){
		try{
			isProxy = 
					(System.getProperty("http.proxyHost") != null && System.getProperty("http.proxyPort") != null)
				||	(System.getProperty("https.proxyHost") != null && System.getProperty("https.proxyPort") != null);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
