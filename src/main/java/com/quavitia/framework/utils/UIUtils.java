/*
 * Static shortcuts onto members inherited from AppContextUtils: the current activity, the loading
 * indicator, and colour state lists and drawables looked up by resource id.
 */
package com.quavitia.framework.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.quavitia.plane2.ui.activity.BaseActivity;

/**
 * UI helpers over AppContextUtils: resources and the activity in front.
 */
public class UIUtils extends AppContextUtils {

    public static BaseActivity getForegroundActivity() {
        return getCurrentActivity();
    }

    public static void showLoadingProgress(String text) {
        showLoading(text);
    }

    public static ColorStateList getColorStateList(int id) {
        // The single-argument Resources lookups used here resolve without a theme.
        return getResources().getColorStateList(id);
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }
}
