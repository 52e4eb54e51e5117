package com.quavitia.framework.utils;

import android.content.Context;

import com.quavitia.framework.app.AppContext;

import org.json.JSONObject;

import java.util.Map;

/**
 * Small shared helpers of the analytics code: maps as JSON, the event log folder, the device UUID.
 */
public class CommonUtils {

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /** The folder the event log lines are written into. */
    public static String getEventLogPath(Context context) {
        return JsonUtils.getStoragePath(context);
    }

    /** The UUID of this device (see DeviceInfo.getDeviceId). */
    public static String getUUID() {
        return DeviceInfo.getDeviceId(AppContext.getInstance().getApplicationContext());
    }
}
