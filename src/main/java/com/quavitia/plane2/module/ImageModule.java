/*
 * Loads bitmaps by URL on a two-thread pool and keeps each decoded bitmap in a map that only
 * grows. display tags the view with the URL and answers at once from the map when it can.
 * Otherwise it queues a fetch whose result is stored in the map and then posted to the main
 * thread. init must run before display, because the executor and handler are created there and are
 * null until then.
 */
package com.quavitia.plane2.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.quavitia.plane2.module.thirdparty.ModuleContract;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows network images (banners) in image views: fetched once in the background, then kept in
 * memory.
 */
public class ImageModule implements ModuleContract<ImageModule> {
    /**
     * The pool threads write and the main thread reads, so every access locks on the map; entries
     * are never removed.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private ExecutorService executor;
    private Handler handler;

    public void init(Context context) {
        executor = Executors.newFixedThreadPool(2);
        handler = new Handler(Looper.getMainLooper());
    }

    /** Sets the image at url on the view; the view keeps its content when it can't be fetched. */
    public void display(final ImageView view, final String url) {
        if (view == null || url == null || url.length() == 0) {
            return;
        }
        // The tag is set before the cache check, so even a cached hit makes any pending download
        // for an earlier URL on this view skip its update.
        view.setTag(url);
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(url);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                // A failed fetch is not stored, so the next display of this URL tries again. Two
                // displays before the first load finishes both download.
                if (bitmap == null) {
                    return;
                }
                synchronized (cache) {
                    cache.put(url, bitmap);
                }
                // An ImageView must be changed on the main thread, so the result goes through the
                // handler bound to the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may show another url by now.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait up to 15000 ms. A timeout ends in the catch with null,
            // and decodeStream also gives null for data it cannot decode.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
