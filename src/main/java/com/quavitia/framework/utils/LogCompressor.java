package com.quavitia.framework.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A log file as gzip, in Base64 text for a form field; "" when the file can't be read.
 */
public class LogCompressor {

    public static String compress(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path); GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                gz.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
