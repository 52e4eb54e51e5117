/*
 * Lifecycle contract for a module: onCreate returns its handle of type T, and restart, stop and
 * onDestroy control it afterwards.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;

public interface IModule<T> {
    void restart();

    void stop();

    void onDestroy();

    T onCreate(Context context);
}
