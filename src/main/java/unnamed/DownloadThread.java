/*
 * Streams the task's address into a temporary file next to the target while reporting progress,
 * then swaps it in and reports completion; every failure ends in onFailed. run() does the work on
 * the new thread that startDownload() starts, so all callbacks run on that thread, not the
 * caller's.
 */
package unnamed;

import android.app.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** Downloads one task's file on its own thread (into a ".part" file, renamed when complete). */
public class DownloadThread implements Runnable {

    private final Service service;
    private final DownloadTask task;
    private final DownloadCallback callback;
    private final URL url;

    public DownloadThread(Service service, DownloadTask task, DownloadCallback callback) throws MalformedURLException {
        this.service = service;
        this.task = task;
        this.callback = callback;
        // Parsing here makes a malformed address fail in the constructor, before any thread
        // starts.
        this.url = new URL(task.getUrl());
    }

    public DownloadTask getTask() {
        return task;
    }

    public void startDownload() {
        new Thread(this, "DownloadThread").start();
    }

    @Override
    public void run() {
        File file = new File(task.getPath(), task.getFileName());
        File part = new File(task.getPath(), task.getFileName() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                callback.onFailed(this);
                return;
            }
            // This is -1 when the server sends no length; then every percent is 0 and progress is
            // reported once.
            int length = conn.getContentLength();
            try (InputStream in = conn.getInputStream();
                 FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                long done = 0;
                int lastPercent = -1;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done is a long, so done * 100 stays exact for large files; at 15,000,000 of
                    // 30,000,000 bytes the percent is 50.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    // Reports only when the percent changes, not on every 8192-byte read.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onProgress(this, percent);
                    }
                }
            }
            // The streams are closed by now, so the part file is complete; an old file of that
            // name is removed so the rename can take its place.
            if (file.exists()) {
                file.delete();
            }
            if (part.renameTo(file)) {
                callback.onComplete(this, file);
            } else {
                callback.onFailed(this);
            }
        } catch (Exception e) {
            part.delete();
            callback.onFailed(this);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
