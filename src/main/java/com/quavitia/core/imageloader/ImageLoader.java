/*
 * Entry point of the image pipeline: displayImage keys a request by the MD5 of its path, tags the
 * view and queues a task. It then tries the memory cache, then the disk directory, and finally
 * starts a download whose result returns through FileImageLoader.loadFile. The task list and
 * memory cache are shared with the download loader through getTaskList and getMemoryCache. Builder
 * supplies the configuration, and construction throws unless the download type is 1.
 */
package com.quavitia.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavitia.core.KxActModel;

import java.util.HashMap;

public class ImageLoader {
    private int maxSize;
    private int diskMaxSize;
    private Cache memoryCache;
    private DiskCache diskCache;
    private ImageLoaderTask loader;
    private boolean downloadMode;
    private String diskPath;
    private int downloadType = 0;
    private TaskManager taskList;
    private DecodeOptions options;
    private DecodeOptions defaultOptions;
    private Context context;
    private KxActModel downloadQueue;

    public ImageLoader(Builder builder) {
        this.downloadMode=false;
        this.taskList=new TaskManager();
        // A non-zero memory size gives a byte-bounded LRU cache; otherwise bitmaps go into a
        // HashMap with no size limit.
        if(builder.memorySize !=null && builder.memorySize !=0) {
            this.maxSize= builder.memorySize;
            this.memoryCache = new BitmapLruCache(maxSize);
        } else {
            memoryCache=new Cache<String,Bitmap>() {
                private HashMap<String,Bitmap> map=new HashMap<String,Bitmap>();
                public void clear(){
                }

                @Override
                public Bitmap put(String k, Bitmap v) {
                    return map.put(k,v);
                }

                @Override
                public Bitmap get(String k) {
                    return map.get(k);
                }

            };
            maxSize=5*0x100000;
        }
        // useDisk routes downloads to diskPath and enables loadFromDisk; without diskDir, diskPath
        // is DiskCache.DEFAULT_DIR, which is null, so disk lookups are skipped and the loader
        // picks its own directory.
        if (builder.useDisk) {
            this.downloadMode = true;

            if(builder.diskSize!=null && builder.diskSize!=0){
                this.diskCache = new DiskCache(diskMaxSize);
                this.diskMaxSize = builder.diskSize;
            } else {
                this.diskCache = new DiskCache();
                this.diskMaxSize = 0;
            }
            if(builder.diskDir!=null){
                diskPath=builder.diskDir;
                ImageUtils.ensureDir(diskPath);
                diskCache.init(diskPath);
            } else
                diskPath=DiskCache.DEFAULT_DIR;
        }
        // Any value other than 1, including none, throws, so every Builder must call
        // setDownloadType(1).
        if(builder.downloadType==null || 1!=builder.downloadType){
            throw new RuntimeException("目前只支持KUXUNCORE下载模式，请设置setDownloadType！");
        } else {
            this.downloadType=builder.downloadType;
        }
        if(builder.context !=null) {
            context=builder.context;
        }
        if(builder.queue!=null){
            downloadQueue=builder.queue;
        }
        // Without builder options, defaultOptions decodes to RGB_565 (2 bytes per pixel rather
        // than 4 for ARGB_8888) with purgeable pixels; options stays null, which makes
        // displayImage choose defaultOptions.
        if(builder.options==null){
            defaultOptions= new DecodeOptions();
            defaultOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            defaultOptions.inPurgeable = true;
            defaultOptions.inInputShareable = true;
        } else {
            options=builder.options;
        }


    }




        public static Builder newBuilder(){
            return new Builder();
        }
    /**
     * memorySize is in bytes, as measured by BitmapLruCache.sizeOf; useDisk and diskDir have no
     * setters and are assigned directly.
     */
    public static class Builder{
        public boolean useDisk;
        private Integer memorySize;
        public String diskDir;
        private Integer diskSize;
        private DecodeOptions options;
        private KxActModel queue;
        private Context context;
        private Integer downloadType;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDownloadQueue(KxActModel queue) {
            this.queue = queue;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public Builder setMemorySize(int maxSize) {
            this.memorySize = maxSize;
            return this;
        }

        public ImageLoader build(){
            return new ImageLoader(this);
        }
    }

    //默认参数
    public void displayImage(String path, ImageView imageView,DecodeOptions options) {
        // The key also names the downloaded file, so memory, disk and download results all match
        // on it; the tag lets later callbacks see whether the view was rebound to another path.
        String key = ImageUtils.md5(path);// key就是对应的MD5
        imageView.setTag(key);// tag上，作标识用的
        if(options!=null){
            applyViewSize(imageView, options);
        } else if(this.options!=null){
            options=this.options;
        } else {
            options=defaultOptions;
        }
        // Queued before the lookups because applyBitmap and loadFile reach the view by taking this
        // task; a memory or disk hit returns before any download starts.
        taskList.addTask(key, imageView,options);

        if (loadFromMemory(key)) {// 先在内存从找
            return;
        } else {
            if (loadFromDisk(key)) {// 如果再从硬盘找
                return;
            }
        }
        startDownload(path);

    }

    /**
     * With useViewSize set, the size comes from the layout params when present (possibly negative
     * MATCH_PARENT or WRAP_CONTENT values), otherwise from the measured size, which is 0 before
     * layout; the caller's options object is modified.
     */
    private void applyViewSize(ImageView imageView, DecodeOptions options) {
        ViewGroup.LayoutParams params=imageView.getLayoutParams();
        if (options.useViewSize ) {
            if(params!=null){
                options.reqWidth=params.width;
                options.reqHeight=params.height;
            } else {
                options.reqWidth = imageView.getWidth();
                options.reqHeight = imageView.getHeight();
            }

        }
    }

    public void displayImage(String path, ImageView imageView) {
        displayImage(path,imageView,null);
    }

    private void startDownload(String path) {
        int type=downloadType;

        // Created on the first download and given this instance, so results flow back into the
        // same task list and cache.
        if (loader == null) {
            if(downloadQueue!=null){
                loader = new DownloadImageLoader(downloadQueue,context,this);
            } else {
                loader = new DownloadImageLoader(context,this);
            }
        }
        if (downloadMode) {
            this.loader.downloadTo(path, diskPath);
        } else {
            loader.download(path);
        }

    }

    // 从硬盘取图片
    private boolean loadFromDisk(String key) {
        // findTask leaves the task queued for applyBitmap and supplies its options; the decoded
        // bitmap is cached first so later requests hit memory.
        if (downloadMode && diskPath!=null) {
            ImageTask imageRef = taskList.findTask(key);
            if (imageRef != null) {
                Bitmap bm = BitmapDecoder
                        .decodeFile(diskPath + "/" + key,imageRef.getOptions());
                if (bm != null) {
                    memoryCache.put(key, bm);
                    return applyBitmap(key, bm);
                }
            }
        }
        return false;
    }

    // 从内存中取图片
    private boolean loadFromMemory(String key) {
        Bitmap bm = (Bitmap) memoryCache.get(key);

        if (bm != null) {
            return applyBitmap(key, bm);
        } else {
            return false;
        }
    }

    /**
     * Returns false only when the view now carries another tag, and returns true when no live task
     * remains. Only the first live task is taken, so other views waiting on the same key stay
     * queued.
     */
    private boolean applyBitmap(String key, Bitmap bm) {
        boolean result = true;
        ImageTask holder = taskList.takeTask(key);
        if (holder != null) {
            ImageView image = holder.getView();
            if (image.getTag().equals(key)) {
                image.setImageBitmap(bm);
            } else {
                result = false;
            }
        }
        return result;
    }


    public void clearAll() {
        clearMemory();
        clearDisk();
    }

    public void clearMemory() {
        if(memoryCache!=null) {
            memoryCache.clear();
        }
    }

    public void clearDisk() {
        if(diskCache!=null)
            diskCache.flush();
    }

    public Cache getMemoryCache() {
        return memoryCache;
    }

    public TaskManager getTaskList() {
        return taskList;
    }

    /**
     * Clears both caches, then closes the loader, which unregisters its broadcast receiver.
     */
    public void close() {
        clearAll();
        if(loader!=null)
            loader.close();
    }

}
