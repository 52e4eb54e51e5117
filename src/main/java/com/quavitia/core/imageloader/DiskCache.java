/*
 * Disk cache that ImageLoader creates, points at a directory through init, and flushes from
 * clearDisk.
 */
package com.quavitia.core.imageloader;

public class DiskCache{
    public static final String DEFAULT_DIR =null;

    public void init(String dir) {
    }

    public void flush() {
    }

    public DiskCache() {

    }

    public DiskCache(int max) {

    }
}
