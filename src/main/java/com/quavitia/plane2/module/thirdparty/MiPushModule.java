/*
 * Registers the app with Xiaomi push and sends the push SDK's log output to Android debug logs.
 * onCreate(Context, boolean) chooses the sandbox or the official environment and then calls
 * onCreate(Context), so the choice is made before registerPush. Calling onCreate(Context) directly
 * skips that choice. The installed logger forwards each message, with or without a Throwable, to
 * Log.d under TAG and ignores setTag.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushModule extends BaseModule<Void> {

    public void onCreate(Context context, boolean isDebug) {
        if (isDebug) {
            Constants.useSandbox();
        } else {
            Constants.useOfficial();
        }
        this.onCreate(context);
    }

    @Override
    public Void onCreate(Context context) {
        MiPushClient.registerPush(context, ModuleID_MiPush, ModuleKEY_MiPush);
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };

        Logger.setLogger(context, newLogger);
        // The module type is Void, so null is the only possible result.
        return null;
    }

    @Override
    public void onDestroy() {

    }

    protected final static String TAG = "xiaomilog";
    private static MiPushModule mine;
    public static final String ModuleID_MiPush = "YOUR_MIPUSH_APP_ID";
    public static final String ModuleKEY_MiPush = "YOUR_MIPUSH_APP_KEY";
    public static String REGID;
}
