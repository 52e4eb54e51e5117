/*
 * Buffers log lines in an ArrayList and, once it reaches maxSize, passes a copy to an AsyncTask
 * that appends them as UTF-8 to a file named log under the given directory. The list is cleared
 * before the write runs, so new lines collect in it while the task works. Write failures are
 * printed and reported through AnalystLog once the task ends.
 */
package com.quavitia.framework.module.analyst;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 日志缓存类
 */
public class KxLogCache extends ArrayList<String> {

    private int maxSize;// 缓存最大值
    private String path;

    /**
     * 初始化缓存
     *
     * @param size 缓存最大值
     */
    public KxLogCache(int size, String path) {
        super(size);
        this.maxSize = size;
        this.path = path;
    }

    @Override
    public boolean add(String object) {
        // Example with maxSize 3: adds at sizes 0 and 1 only store the line, and the add at size 2
        // stores the third line and then flushes. With maxSize 1 every add flushes.
        if (this.size() < maxSize - 1) {
            return super.add(object);
        } else {
            boolean result = super.add(object);
            this.flush();
            return result;
        }
    }

    public boolean flush() {
        // 复制主日志表
        @SuppressWarnings("unchecked")
        ArrayList<String> kxList = (ArrayList<String>) this.clone();

        // 清空主日志表
        this.clear();

        new FlushToLog().execute(kxList);

        return true;

    }

    public class FlushToLog extends AsyncTask<ArrayList<String>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(ArrayList<String>... args) {

            OutputStream os = null;
            try {
                os = new BufferedOutputStream(
                        new FileOutputStream(path + "/"
                                + "log", true));

                ArrayList<String> tmp = args[0];
                for (int i = 0; i < tmp.size(); i++) {
                    os.write(tmp.get(i).getBytes("UTF-8"));
                }
                os.flush();

                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                AnalystLog.logError("日志写入失败！");
            }

        }

    }

}
