package com.quavitia.framework.utils;

import android.content.Context;

import com.google.gson.Gson;

/**
 * JSON of objects, and the app's storage folder for the files the analytics code writes.
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static String getStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getDeviceId() {
        return CommonUtils.getUUID();
    }
}
