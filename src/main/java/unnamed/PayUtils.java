package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavitia.framework.app.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Requests to the UMPay card-payment gateway (setting UMPAY_URL_ROOT): the request URL built from
 * its parameters, sent off the main thread, the answer handed back on it.
 */
public class PayUtils {
	public static final boolean DEBUG = AppUtils.DEBUG;

	/** The gateway's key the card fields are encrypted with (RSA, X.509, Base64). */
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpaFrjSnSTmz22TrjWmrR1wMt3VC7supEyzwK34L+FWDpY5bcfoCIqcZ7TIVi1tG3fcxfwYnt3htelKy9uE3yCuODxAJkDTulb0hB4E2oGVvh/Q9pYnMpfbUfpVKaMdIN4aCrQt8QGhE1zBh8h+Kv+2FPIveU9ZY/raxJhMjJnNQIDAQAB";

	/** Gets the gateway's answer text to a request, or null when none came. */
	public interface ResultListener {
		void onResult(String label, String result);
	}

	private static Handler mainHandler;

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isAllDigit(String s) {
		return AppUtils.isAllDigit(s);
	}

	public static int dp2px(Context context, float dp) {
		return AppUtils.dp2px(context, dp);
	}

	/** The gateway URL with the parameters, sorted by name, as its query. */
	public static String getLDYSParmas(Map<String, String> params) {
		StringBuilder url = new StringBuilder(AppConfig.getMetaData("UMPAY_URL_ROOT")).append("/?");
		try {
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				url.append(e.getKey()).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url.setLength(url.length() - 1);
		return url.toString();
	}

	/** Answers come back on the main thread. */
	public static void init() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}

	public static void request(final String url, final String label, final ResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(new HttpGet(url));
					text = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				final String result = text;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(label, result);
					}
				});
			}
		}).start();
	}
}
