/*
 * Creates, initializes and holds app modules in one static map keyed by class, so getModule hands
 * back one shared instance for each class. initModules sets up the core modules.
 * initOptionalModules adds the data-sync module, plus one third-party module when FeatureFlags
 * allows it. initAnalytics sets up analytics, update checks and push registration without storing
 * anything. A module can be fetched only after the init method that registers it has run, and
 * running that method again replaces the instance with a new one.
 */
package com.quavitia.plane2.controller;

import android.content.Context;

import com.quavitia.apps.StringUtils;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.module.ImageModule;
import com.quavitia.plane2.module.PlaneDataSyncModule;
import com.quavitia.plane2.module.ShareModule;
import com.quavitia.plane2.module.StorageModule;
import com.quavitia.plane2.module.thirdparty.BaiduLocationModule;
import com.quavitia.plane2.module.thirdparty.JdOpenModule;
import com.quavitia.plane2.module.thirdparty.ModuleContract;
import com.quavitia.plane2.module.thirdparty.XiaomiPushModule;

import java.util.HashMap;

public class ModuleRegistry {
    /**
     * Lookups must use exactly the class passed at registration; a superclass or interface key
     * finds nothing.
     */
    private static HashMap<Class<? extends ModuleContract>, ModuleContract<?>>
        modules = new HashMap<Class<? extends ModuleContract>, ModuleContract<?>>();

    /**
     * 初始化模块
     *
     * @param context
     */
    public static void initModules(Context context) {
        XiaomiPushModule xiaomiPush = new XiaomiPushModule();
        // The push module is registered with push turned off.
        xiaomiPush.setPushEnabled(context, false);
        modules.put(XiaomiPushModule.class, xiaomiPush);

        BaiduLocationModule baiduLocation = new BaiduLocationModule();
        baiduLocation.initMapManager(context);
        modules.put(BaiduLocationModule.class, baiduLocation);

        StorageModule storageModule = new StorageModule();
        storageModule.init(context);
        modules.put(StorageModule.class, storageModule);

        // CacheDao is stored in the same map, so it is reached through getModule like the other
        // modules.
        CacheDao fileCache = new CacheDao();
        fileCache.init(context);
        modules.put(CacheDao.class, fileCache);

        ImageModule imageModule = new ImageModule();
        imageModule.init(context);
        modules.put(ImageModule.class, imageModule);

        ShareModule shareModule = new ShareModule();
        shareModule.init(context);
        modules.put(ShareModule.class, shareModule);
    }

    public static void initOptionalModules(Context context) {
        // When the flag is off, getModule(JdOpenModule.class) returns null.
        if (FeatureFlags.enableThirdPartyModules) {
            JdOpenModule jdOpenModule = new JdOpenModule();
            jdOpenModule.requestOpenConfig(context);
            modules.put(JdOpenModule.class, jdOpenModule);
        }

        // The data-sync module is registered whatever the flag says.
        PlaneDataSyncModule planeSyncModule = new PlaneDataSyncModule();
        planeSyncModule.init(context);
        modules.put(PlaneDataSyncModule.class, planeSyncModule);
    }

    /**
     * 初始化统计仪表
     */
    public static void initAnalytics(Context context) {
        AnalystManager.init(context);

        com.umeng.analytics.MobclickAgent.updateOnlineConfig(context);
        com.umeng.analytics.MobclickAgent.setDebugMode(false);

        com.umeng.update.UmengUpdateAgent.update(context);

        StringUtils.registerAppWithPushService(context, false);
    }

    /**
     * 获取某个模块
     */
    @SuppressWarnings("unchecked")
    public static <T extends ModuleContract> T getModule(Class<T> moduleClass) {
        // Returns null for a class that was never registered, including before the init methods
        // run.
        return (T) modules.get(moduleClass);
    }
}
