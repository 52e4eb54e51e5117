/*
 * Base for loaders that download images to disk; loadFile decodes a finished file into the owning
 * ImageLoader's memory cache and onto the views queued for that key.
 */
package com.quavitia.core.imageloader;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class FileImageLoader implements ImageLoaderTask {
    protected ImageLoader manager;
    FileImageLoader(ImageLoader manager){
        this.manager=manager;
    }

    /**
     * Takes the tasks for the key one by one, decoding with each task's own options. A success is
     * cached and applied, then the loop takes the next task; a missing file skips to the next
     * task; a null decode stops the loop with any later tasks still queued.
     */
    public void loadFile(String key, String saveDir) {
        while (true) {
            ImageTask holder = manager.getTaskList().takeTask(key);
            if (holder == null)
                return;
            ImageView image = holder.getView();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(saveDir + "/" + key);
                Bitmap bm = BitmapDecoder.decodeStream(fileInputStream, null, holder.getOptions());
                if (key == null)
                    if (bm == null)
                        Log.i("ddd", "key == null bm==null ");
                    else
                        Log.i("ddd", "key == null");
                else if (bm == null)
                    Log.i("ddd", key + " bm==null " + saveDir + "/" + key);
                else {
                    manager.getMemoryCache().put(key, bm);
                    // Skips views that were rebound to another key after the request;
                    // postInvalidate requests a redraw from any thread.
                    if (image.getTag().equals(key)) {
                        image.setImageBitmap(bm);
                        image.postInvalidate();
                    }
                    continue;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                continue;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }

    @Override
    public abstract void close() ;
}
