/*
 * Stand-in for Umeng's log switch (served by no registry): the other Umeng stand-ins log nothing.
 */
package com.umeng.common;

public class Log {
    public static boolean LOG = false;
}
