/*
 * Thin wrappers over Android Log; errors always go under the fixed MobclickAgent tag.
 */
package com.quavitia.framework.module.analyst;

import android.util.Log;

public class AnalystLog {

    public static void logError(String s){
        Log.e("MobclickAgent", s);
    }

    public static void logDebug(String tag, String s){
        Log.d(tag, s);
    }
}
