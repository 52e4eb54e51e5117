/*
 * Static switches read elsewhere: showFavourToast gates FavourNotificationController's toast, and
 * enableThirdPartyModules gates ModuleRegistry's optional third-party module.
 */
package com.quavitia.plane2.controller;

/**
 * 特征控制器
 */
public class FeatureFlags {
    /**
     * 在有新的最新提醒的时候，是否显示 Toast 提示
     */
    public static boolean showFavourToast = true;

    public static boolean useDebugMode = false;

    public static boolean enableAnalytics = true;

    /**
     * 是否使用第三方模块
     */
    public static boolean enableThirdPartyModules = true;

    public static boolean enableUpdates = true;
}
