/*
 * Stand-in for the Meituan fingerprint SDK (served by no registry): reportdata gathers what the
 * provider tells (app values, cached location, accelerometer samples) and the device's build
 * into one JSON text, as bytes; fingerprint is that text in Base64.
 */
package com.meituan.android.common.fingerprint;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class FingerprintManager {
    private final Context context;
    private final FingerprintInfoProvider provider;

    public FingerprintManager(Context context, FingerprintInfoProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    public String fingerprint() {
        try {
            return Base64.encodeToString(reportdata(context), Base64.NO_WRAP);
        } catch (JSONException e) {
            return "";
        }
    }

    public byte[] reportdata(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("business", provider.business());
        json.put("source", provider.source());
        json.put("channel", provider.getChannel());
        json.put("uuid", provider.getUUID());
        json.put("dpid", provider.dpid());
        json.put("magic", provider.getMagicNumber());
        json.put("pushToken", provider.getPushToken());
        json.put("key", provider.key());
        json.put("time", provider.serverCurrentTimeMillions());
        json.put("package", context.getPackageName());
        json.put("model", Build.MODEL);
        json.put("brand", Build.BRAND);
        json.put("sdk", Build.VERSION.SDK_INT);
        LocationInfo location = provider.getCachedLocation();
        if (location != null) {
            json.put("location", new JSONArray().put(location.latitude).put(location.longitude));
        }
        JSONArray samples = new JSONArray();
        List<AccelerometerInfo> list = provider.getAccelerometerInfoList();
        if (list != null) {
            for (AccelerometerInfo a : list) {
                samples.put(new JSONArray().put(a.x).put(a.y).put(a.z));
            }
        }
        json.put("accelerometer", samples);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
