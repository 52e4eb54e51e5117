/*
 * Lazily created singleton over the private analystconf preferences. init must supply a context
 * before the first getInstance call, or the constructor throws. The session key is always the
 * constant string session.
 */
package com.quavitia.framework.module.analyst;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavitia.framework.module.analyst.config.AnalystConfig;

public class SessionManager {
    private static SessionManager instance;

    private static AnalystConfig clientConfig;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private static Context appContext;

    private static long sessionTimeout = Integer.MAX_VALUE;

    public static void init(Context context, AnalystConfig config) {
        appContext = context;
        clientConfig = config;
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
        if (appContext == null) {
            throw new RuntimeException("请先设置context！");
        }

        preferences = appContext.getSharedPreferences("analystconf", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getSessionKey() {
        return "session";
    }

    /** Keeps the current session key in the analytics preferences. */
    public void saveCurrentSID() {
        editor.putString("sid", getSessionKey());
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // not checked here.
        editor.commit();
    }
}
