/*
 * Stand-in for Umeng's analytics agent (served by no registry): records and sends nothing;
 * online config has no values.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** No online config is fetched: every key has the empty value. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
