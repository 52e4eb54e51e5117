/*
 * Eagerly created singleton that keeps the Application given to initApplication and returns it or
 * its application context to later callers.
 */
package com.quavitia.framework.app;

import android.app.Application;
import android.content.Context;

/**
 * 单例模式
 */
public class GlobalContainer {

    private static GlobalContainer mGlobalContainer = new GlobalContainer();

    public static boolean auto_inject = true;
    private GlobalContainer() {
    }

    public static GlobalContainer getInstance() {
        return mGlobalContainer;
    }

    Application application;

    public void initApplication(Application app) {
        this.application = app;
    };

    public Application getApplication() {
        return application;
    }

    /**
     * Throws NullPointerException if called before initApplication, because application starts
     * null.
     */
    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

}
