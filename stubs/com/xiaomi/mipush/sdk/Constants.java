/*
 * Stand-in for MiPush's environment switch (MiPush is served by no registry): there is no push
 * server to choose.
 */
package com.xiaomi.mipush.sdk;

public class Constants {

    public static void useSandbox() {
    }

    public static void useOfficial() {
    }
}
