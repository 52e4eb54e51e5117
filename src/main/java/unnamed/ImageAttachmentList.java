/*
 * Queues picture downloads in a static list that every instance shares, and drains it on at most
 * one background thread at a time. appendImage adds a task and starts a worker only when none is
 * running. work takes the tasks first in first out. download writes each picture to a .part file
 * and then renames it into place. Unless the task is silent, a broadcast limited to the app's own
 * package reports success or failure. The worker clears itself under the queue's lock when it
 * finds the list empty, so a later append starts a new thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * The picture download queue: one thread fetches the queued pictures in turn and broadcasts
 * com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH (or _FAILED) with extras tag, flag,
 * file_name and save_path.
 */
public class ImageAttachmentList {

    public static final String ACTION_FINISH = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH";
    public static final String ACTION_FAILED = "com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FAILED";

    /**
     * Static, so all instances share one queue and one worker; each read or change of it holds
     * this list's lock.
     */
    private static final LinkedList<ImageDownloadTask> queue = new LinkedList<ImageDownloadTask>();
    /**
     * Non-null while a worker thread runs; it is set and cleared only under the queue lock, so two
     * workers never run at once.
     */
    private static Thread worker;

    private final Context context;

    public ImageAttachmentList(Context context) {
        // Keeps the application context when there is one, so the worker thread, which can outlive
        // the caller, does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void appendImage(ImageDownloadTask task) {
        // A task without a url is dropped at once and no broadcast is sent for it.
        if (task == null || AppUtils.isEmpty(task.url)) {
            return;
        }
        if (AppUtils.isEmpty(task.fileName)) {
            // With no name given, the file is named by AppUtils.MD5 of the url, so the same url
            // always maps to the same cached file.
            task.fileName = AppUtils.MD5(task.url);
        }
        synchronized (queue) {
            queue.add(task);
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, "ImageAttachmentList");
                worker.start();
            }
        }
    }

    private void work() {
        while (true) {
            ImageDownloadTask task;
            synchronized (queue) {
                // Clearing worker in the same locked block that sees the queue empty means an
                // append that races with this exit starts a fresh thread instead of leaving its
                // task unserved.
                if (queue.isEmpty()) {
                    worker = null;
                    return;
                }
                task = queue.removeFirst();
            }
            // The fetch runs outside the lock, so appendImage is never blocked for the length of a
            // download.
            boolean ok = download(task);
            if (!task.silent) {
                Intent intent = new Intent(ok ? ACTION_FINISH : ACTION_FAILED);
                intent.setPackage(context.getPackageName());
                intent.putExtra("tag", task.tag);
                intent.putExtra("flag", task.flag);
                intent.putExtra("file_name", task.fileName);
                intent.putExtra("save_path", task.savePath);
                context.sendBroadcast(intent);
            }
        }
    }

    private static boolean download(ImageDownloadTask task) {
        // A null savePath puts the picture in the app's cache folder.
        String folder = task.savePath != null ? task.savePath : AppUtils.getCachePath();
        File file = new File(folder, task.fileName);
        // A cached, non-empty file counts as success without any network call; an empty file is
        // fetched again.
        if (task.cacheable && file.exists() && file.length() > 0) {
            return true;
        }
        // Bytes go to the .part file first, so a half-finished download never sits under the final
        // name.
        File part = new File(folder, task.fileName + ".part");
        HttpURLConnection conn = null;
        try {
            new File(folder).mkdirs();
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return false;
            }
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = conn.getInputStream();
                out = new FileOutputStream(part);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } finally {
                closeQuietly(out);
                closeQuietly(in);
            }
            return part.renameTo(file);
        } catch (Exception e) {
            // Any exception, such as a timeout, an I/O error or a bad URL, deletes the partial
            // file and reports failure.
            part.delete();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
