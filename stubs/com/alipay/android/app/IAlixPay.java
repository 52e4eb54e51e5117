/*
 * Stand-in for the Alipay wallet's pay service interface (the served Alipay SDK AAR's
 * PayTask/callback members don't match the code's). No wallet is installed here: a binder that
 * is not a local IAlixPay gets an answer that nothing was paid (status 6001, not completed).
 */
package com.alipay.android.app;

import android.os.IBinder;
import android.os.IInterface;

public interface IAlixPay extends IInterface {
    String Pay(String info);

    void registerCallback(IRemoteServiceCallback callback);

    void unregisterCallback(IRemoteServiceCallback callback);

    abstract class Stub {
        public static IAlixPay asInterface(final IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface("com.alipay.android.app.IAlixPay");
            if (local instanceof IAlixPay) return (IAlixPay) local;
            return new IAlixPay() {
                public String Pay(String info) {
                    return com.alipay.sdk.app.PayTask.UNPAID;
                }

                public void registerCallback(IRemoteServiceCallback callback) {
                }

                public void unregisterCallback(IRemoteServiceCallback callback) {
                }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
