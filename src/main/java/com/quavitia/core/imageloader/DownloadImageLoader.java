/*
 * Fetches images through a separate download component and feeds finished files back into the
 * shared ImageLoader. downloadTo names each file by the MD5 of its URL, records that name with its
 * target directory in requestedDirs, and hands the task to a KxActModel queue or to a service
 * started by intent. A receiver registered in the constructor catches finish broadcasts for the
 * "Imageloader" group and calls onDownloadFinished, which looks up the directory and lets loadFile
 * decode the file for the waiting views. close unregisters the receiver, and finalize calls it as
 * a fallback.
 */
package com.quavitia.core.imageloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.quavitia.core.KxActModel;
import com.quavitia.core.download.DownloadBean;
import com.quavitia.core.download.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadImageLoader extends FileImageLoader implements ImageLoaderTask {
    private KxActModel queue;

    /**
     * 外部存储未挂载时使用的存放目录
     */
    private String internalPath = "";
    /**
     * 外部存储上的图片存放目录
     */
    private String sdcardRoot = "/sdcard";
    /**
     * Derived at field initialization from sdcardRoot, which makes imageDir
     * /sdcard/quavitia/apps/image.
     */
    private String quavitiaDir = sdcardRoot + "/quavitia";
    private String appsDir = quavitiaDir + "/apps";
    private String imageDir = appsDir + "/image";
    private BroadcastReceiver receiver;
    private Context context;
    /**
     * 已提交下载的文件名与其存放目录
     */
    private final Map<String, String> requestedDirs = new ConcurrentHashMap<String, String>();

    public DownloadImageLoader(KxActModel queue, Context context, ImageLoader manager) {
        this(context, manager);
        this.queue = queue;
    }

    public DownloadImageLoader(Context context, ImageLoader manager) {
        super(manager);
        this.context = context;
        this.manager = manager;
        // Created up front so the internal fallback returned by getSavePath exists.
        this.internalPath = context.getFilesDir() + "/image";
        ImageUtils.ensureDir(internalPath);
        registerReceiver();
    }


    /**
     * Shared defaults for every image download; each anonymous subclass in downloadTo adds the
     * group, directory, file name and URL.
     */
    abstract class DownloadTaskBase implements DownloadInfo {

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public boolean isReuseCache() {
            return true;
        }

        @Override
        public long getCacheMaxAge() {
            return 0;
        }
    }

    public void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // START is registered but ignored here; the group check keeps other downloads from
                // triggering image loading.
                if ("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH".equals(action)) {
                    DownloadBean task = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");
                    if ("Imageloader".equals(task.getGroup())) {
                        onDownloadFinished(task);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_START");
        intentFilter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void close() {
        // The null check makes close idempotent, so an explicit close followed by finalize does
        // not unregister twice.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    @Override
    public void download(String url) {
        downloadTo(url,null);
    }

    @Override
    public void downloadTo(final String url, final String saveDir) {
        DownloadTaskBase task = new DownloadTaskBase() {
            @Override
            public String getGroup() {
                return "Imageloader";
            }

            @Override
            public String getSaveDir() {
                return (saveDir==null)?getSavePath():saveDir;
            }

            @Override
            public String getFileName() {
                // Same MD5 key that ImageLoader uses for cache entries and view tags, which is
                // what matches a finished file to its waiting views.
                return ImageUtils.md5(url);
            }

            public String getUrl() {
                return url;
            }

        };
        // Must come before dispatch, because onDownloadFinished ignores names without an entry; a
        // repeated URL overwrites its directory.
        requestedDirs.put(task.getFileName(), task.getSaveDir());
        if (queue != null) {
            queue.addDownloadTask(task);
        } else {
            ApplicationInfo appInfo;
            try {
                // Without a queue, the service action comes from the manifest meta-data key
                // DOWNLOAD_SERVICE_ACTION, and the task travels as a DownloadBean under the same
                // extra name the receiver reads; a missing meta-data bundle throws, while a
                // missing package is only logged.
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Bundle metaBundle = appInfo.metaData;
                    if (metaBundle != null) {
                        String action = metaBundle.getString("DOWNLOAD_SERVICE_ACTION");
                        Intent startIntent = new Intent(action);
                        startIntent.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", new DownloadBean(task));
                        context.startService(startIntent);
                    } else {
                        throw new RuntimeException("");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    public void onDownloadFinished(DownloadBean task) {
        String fileName = task.getFileName();
        if (fileName == null) {
            return;
        }
        String dir = requestedDirs.get(fileName);
        if (dir != null) {
            super.loadFile(fileName, dir);
        }
    }

    public String getSavePath() {
        // Evaluated on each call, so imageDir is used when external storage is mounted and the
        // internal directory is used otherwise.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? imageDir : internalPath;
    }

}
