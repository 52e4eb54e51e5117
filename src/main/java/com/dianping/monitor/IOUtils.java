package com.dianping.monitor;

/**
 * IO操作工具类
 *
 */
public class IOUtils {
}
