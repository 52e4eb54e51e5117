/*
 * Registers the app with Xiaomi push and routes the push SDK's log output to Android's log. create
 * and setPushEnabled both end in registerPush; setPushEnabled first chooses the sandbox or
 * official push environment through the SDK's Constants.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;
import android.util.Log;

public class XiaomiPushModule extends ThirdPartyModule
{
    public static String pushAlias;

    @Override
    public Object create(Context context)
    {
        return registerPush(context);
    }

    /**
     * Registration runs again after either branch, whatever the value of useSandbox.
     */
    public void setPushEnabled(Context context, boolean useSandbox)
    {
        // The environment is chosen before registerPush runs, so the switch is already in place
        // for that registration.
        if (useSandbox)
        {
            com.xiaomi.mipush.sdk.Constants.useSandbox();
        }
        else
        {
            com.xiaomi.mipush.sdk.Constants.useOfficial();
        }
        registerPush(context);
    }

    /**
     * Always returns null, so create yields null. Push log lines go to Log.d under the tag
     * "xiaomilog".
     */
    public Void registerPush(Context operationContext)
    {
        com.xiaomi.mipush.sdk.MiPushClient.registerPush(operationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // 设置Log
        com.xiaomi.mipush.sdk.Logger.setLogger(operationContext, new com.xiaomi.channel.commonutils.logger.LoggerInterface()
        {
            // Tags passed in by the SDK are ignored; every line uses the fixed tag.
            @Override
            public void setTag(String tag)
            {
            }

            @Override
            public void log(String message, Throwable throwable)
            {
                Log.d("xiaomilog", message, throwable);
            }

            @Override
            public void log(String message)
            {
                Log.d("xiaomilog", message);
            }
        });
        return null;
    }
}
