/*
 * Eager singleton that holds the Application once setApplication is called. getApplicationContext
 * dereferences it, so calling it before then throws NullPointerException. debugMode is a global
 * flag that starts as true.
 */
package com.quavitia.framework.app;

import android.app.Application;
import android.content.Context;

public class AppContext {
    private static AppContext instance = new AppContext();
    public static boolean debugMode = true;

    Application application;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext(){
        return application.getApplicationContext();
    }
}
