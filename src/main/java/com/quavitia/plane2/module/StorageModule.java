package com.quavitia.plane2.module;

import android.content.Context;

import com.quavitia.plane2.module.thirdparty.ModuleContract;

import java.io.File;

/**
 * Where the app keeps its files: the files directory (caches, logs) and an image directory in it.
 */
public class StorageModule implements ModuleContract<StorageModule> {
    private String filesDir;
    private String imageDir;

    public void init(Context context) {
        File files = context.getFilesDir();
        File images = new File(files, "images");
        images.mkdirs();
        filesDir = files.getAbsolutePath();
        imageDir = images.getAbsolutePath();
    }

    public String getFilesDir() {
        return filesDir;
    }

    public String getImageDir() {
        return imageDir;
    }
}
