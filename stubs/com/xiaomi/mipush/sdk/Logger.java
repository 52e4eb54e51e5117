/*
 * Stand-in for MiPush's logger switch (MiPush is served by no registry): the stand-in push
 * client writes no log lines.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
