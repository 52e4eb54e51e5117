/*
 * Sends the stored log file to the event URL. init must set the static context and config before
 * use. uploadLogs points uploadFile at the "log" file under JsonUtils' storage path. uploadFile
 * renames that file with an ".uploading" suffix, posts it through HttpTask mode 100, and deletes
 * the renamed file once a reply arrives.
 */
package com.quavitia.framework.module.analyst.net;

import android.content.Context;

import com.quavitia.framework.module.analyst.config.AnalystConfig;
import com.quavitia.framework.utils.JsonUtils;
import com.quavitia.framework.utils.NetworkUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LogUploader {

    private static LogUploader instance;
    private static AnalystConfig config;
    private static Context context;

    private LogUploader() {

    }

    public static void init(Context appContext, AnalystConfig analystConfig) {
        config = analystConfig;
        context = appContext;
    }

    public static LogUploader getInstance() {
        if (instance == null) {
            instance = new LogUploader();
        }
        return instance;
    }

    public void uploadLogs() {
        final String logPath = JsonUtils.getStoragePath(context) + "/log";
        if ("1".equals("1")) {
            uploadFile(logPath);
        } else if ("2".equals("1")) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {// 延缓1秒执行
                    uploadFile(logPath);
                }
            }, 1000, 0);
        }
    }

    public void uploadFile(String filePath) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The suffix marks a file already handed to an upload.
            final String uploadingPath = filePath + ".uploading";
            File logFile = new File(filePath);
            if (logFile.exists()) {
                final File uploadingFile = new File(uploadingPath);
                // If an earlier ".uploading" file is still present, the call repeats with that
                // name as the base. "log.uploading" is then renamed to "log.uploading.uploading"
                // and sent, while "log" stays for a later call.
                if (uploadingFile.exists()) {
                    uploadFile(uploadingPath);
                } else {
                    logFile.renameTo(uploadingFile);
                    HttpTask task = new HttpTask(config, context, new HttpTask.ResponseCallback() {

                        @Override
                        public void onResult(boolean success, String responseBody) {
                            // The file is deleted whenever the server replies, whatever success
                            // says. With no reply, HttpTask skips this callback and the file
                            // stays.
                            uploadingFile.delete();
                        }
                    });
                    task.configure(100, uploadingFile.getAbsolutePath());
                    task.execute();
                }

            }
        }
    }
}
