/*
 * Stand-in for MiPush's client (MiPush is served by no registry): there is no push service, so
 * no registration is made and no registration id arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
