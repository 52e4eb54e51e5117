package com.quavitia.framework.utils;

import android.content.Context;
import android.content.res.Resources;

import com.quavitia.framework.app.AppContext;
import com.quavitia.plane2.ui.activity.BaseActivity;

/**
 * The application context (held by AppContext) and the activity in front (the last resumed
 * BaseActivity), for code that has neither at hand.
 */
public class AppContextUtils {

    private static final AppContextUtils instance = new AppContextUtils();

    public static AppContextUtils getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return AppContext.getInstance().getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static Resources getAppResources() {
        return getResources();
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    /** The activity in front; null before any BaseActivity was resumed. */
    public static BaseActivity getCurrentActivity() {
        return BaseActivity.getResumedActivity();
    }

    public static BaseActivity getCurrentContext() {
        return getCurrentActivity();
    }

    public static BaseActivity getResumedActivity() {
        return getCurrentActivity();
    }

    public static BaseActivity getTopActivity() {
        return getCurrentActivity();
    }

    /** Shows the loading overlay with text on the activity in front. */
    public static void showLoading(String text) {
        getCurrentActivity().showLoading(text);
    }

    /** Hides the loading overlay of the activity in front. */
    public void dismissLoading() {
        getCurrentActivity().hideLoading();
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    public void hideLoadingDialog() {
        dismissLoading();
    }
}
