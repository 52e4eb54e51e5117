/*
 * Creates directories, optionally attaching a watcher that recreates one when a file in it or the
 * directory itself is deleted, and computes the lowercase hex MD5 strings used as cache keys, view
 * tags and file names.
 */
package com.quavitia.core.imageloader;

import android.os.FileObserver;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageUtils {
    /**
     * Keeps each watcher reachable, since a garbage-collected FileObserver stops delivering
     * events.
     */
    private static final List<DirWatcher> sWatchers = Collections.synchronizedList(new ArrayList<DirWatcher>());
    public static void ensureDir(String path, boolean watch) {
        File dir=new File(path);
        if(!dir.exists())
            dir.mkdirs();
        if(watch) {
            DirWatcher watcher = new DirWatcher(path);
            sWatchers.add(watcher);
            watcher.startWatching();
        }
    }
    public static void ensureDir(String path){
        ensureDir(path,false);
    }

    private static class DirWatcher extends FileObserver{
        private final String mPath;
        public DirWatcher(String path){
            super(path,  FileObserver.DELETE|FileObserver.DELETE_SELF);
            mPath = path;
        }
        @Override
        public void onEvent(int event, String path) {
            // Masking with ALL_EVENTS strips flag bits so the cases match; recreation calls
            // ensureDir without watch, so no extra watcher is added.
            switch (event & FileObserver.ALL_EVENTS){
                case FileObserver.DELETE:
                case FileObserver.DELETE_SELF:
                    ensureDir(mPath);
                    break;
                default:
                    break;
            }
        }
    }

    public static String md5(String s) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        byte[] byteArray = s.getBytes(Charset.forName("UTF-8"));

        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        // Each byte is masked to 0..255 and padded to two hex digits, e.g. 10 becomes "0a", so the
        // 16-byte digest yields 32 characters.
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
