/*
 * Holds log lines in memory until the buffer reaches its capacity. It then hands a copy to a
 * background AsyncTask, which appends the lines in UTF-8 to a file named log under the given
 * directory, and the buffer starts empty again. A failed write is only reported through
 * AnalystLog.
 */
package com.quavitia.framework.module.analyst;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LogBuffer extends ArrayList<String> {
    private int capacity;
    private String logFilePath; /* 日志文件所在目录 */

    public LogBuffer(int maxSize, String path) {
        super(maxSize);
        capacity = maxSize;
        logFilePath = path;
    }

    @Override
    public boolean add(String s) {
        // Routes a plain add through the capacity check as well.
        return addLine(s);
    }

    public boolean addLine(String line) {
        boolean ret = false;

        // The line that brings the size up to capacity triggers the flush. With capacity 3, the
        // first two lines wait and the third writes all three; with capacity 1, every line is
        // written at once.
        if (this.size() < capacity - 1) {
            ret = super.add(line);
        } else {
            ret = super.add(line);
            this.flush();
        }

        return ret;
    }

    @SuppressWarnings("unchecked")
    public boolean flush() {
        // The task gets its own copy, so clearing the buffer cannot change the lines being
        // written.
        ArrayList<String> snapshot = (ArrayList<String>)clone();

        this.clear();

        FlushTask task = new FlushTask();
        // AsyncTask expects execute to be called on the main thread, and its default executor runs
        // tasks one at a time, which keeps the file appends in flush order.
        task.execute(new ArrayList[]{snapshot});

        return true;
    }

    public class FlushTask extends AsyncTask<ArrayList<String>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(ArrayList<String>... params) {
            return writeLines(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onFlushResult(result);
        }

        protected Boolean writeLines(ArrayList<String>... params) {
            boolean bFlushResult = true;
            OutputStream out = null;
            try {
                // Opens the file in append mode, so each flush adds to the lines already there.
                out = new BufferedOutputStream(new FileOutputStream(logFilePath+"/log", true));

                ArrayList<String> lines = params[0];
                for (int i = 0; i < lines.size(); ++i) {
                    out.write(lines.get(i).getBytes("UTF-8"));
                }
                out.flush();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bFlushResult = false;
            } catch (IOException e) {
                e.printStackTrace();
                bFlushResult = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bFlushResult;
        }

        protected void onFlushResult(Boolean result) {
            // Runs on the main thread after the write; a true result is silent.
            if (!result)
                AnalystLog.logError("日志写入失败！");
        }
    }
}
