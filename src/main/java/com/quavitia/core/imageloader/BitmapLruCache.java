/*
 * Memory cache that limits bitmaps by total bytes rather than entry count: sizeOf charges each
 * entry its pixel byte size, so LruCache evicts the least recently used bitmaps once the sum
 * passes maxSize, and clear evicts everything.
 */
package com.quavitia.core.imageloader;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BitmapLruCache extends LruCache<Object,Bitmap> implements Cache<Object,Bitmap> {
    private int maxSize;
    @Override
    protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    public BitmapLruCache(int maxSize){
        super(maxSize);
        this.maxSize=maxSize;
    }

    /**
     * Default budget is 5*1024*1024 = 5,242,880 bytes.
     */
    public BitmapLruCache(){
        super(5*1024*1024);
        this.maxSize=5*1024*1024;
    }

    @Override
    protected int sizeOf(Object key, Bitmap bitmap) {
        return getByteSize(bitmap);
    }

    /**
     * On API 12 and later getByteCount is invoked reflectively; any reflection failure falls back
     * to rowBytes times height, e.g. 400 bytes per row (100 ARGB_8888 pixels) times 50 rows gives
     * 20,000.
     */
    private int getByteSize(Bitmap bitmap){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB_MR1) {
            try {
                Method method=Bitmap.class.getMethod("getByteCount");
                return (Integer)method.invoke(bitmap);
            } catch (SecurityException e){
                e.printStackTrace();
            } catch (NoSuchMethodException e){
                e.printStackTrace();
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            } catch (IllegalAccessException e){
                e.printStackTrace();
            } catch (InvocationTargetException e){
                e.printStackTrace();
            }
        }
        return bitmap.getRowBytes() * bitmap.getHeight();

    }

    @Override
    public void clear() {
        super.evictAll();
        System.gc();
    }
}
