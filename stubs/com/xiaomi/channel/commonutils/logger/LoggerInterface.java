/*
 * Stand-in for MiPush's logger interface (MiPush is served by no registry): where the push SDK
 * would write its log lines.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
