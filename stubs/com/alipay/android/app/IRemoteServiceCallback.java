/*
 * Stand-in for the Alipay wallet's callback interface (the served Alipay SDK AAR's version
 * requires members the code doesn't implement): what the wallet service calls back.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteServiceCallback extends IInterface {
    void startActivity(String packageName, String className, int callingPid, Bundle bundle);

    boolean isHideLoadingScreen();

    void payEnd(boolean success, String result);

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        public IBinder asBinder() {
            return this;
        }
    }
}
