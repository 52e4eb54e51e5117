/*
 * Download contract: fetch a URL into a default or given directory, and release resources on
 * close.
 */
package com.quavitia.core.imageloader;

public interface ImageLoaderTask {
    public void download(String u);

    public void downloadTo(String u, String saveDir);

    public void close();

}
