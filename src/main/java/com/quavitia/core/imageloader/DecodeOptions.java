/*
 * BitmapFactory options plus a requested target size, which ImageLoader can fill from the view's
 * dimensions.
 */
package com.quavitia.core.imageloader;

import android.graphics.BitmapFactory;

public class DecodeOptions extends BitmapFactory.Options {
    /** 是否使用View的实际尺寸 */
    public boolean useViewSize;
    /** 希望调整到的像素宽度 */
    public int reqWidth;
    /** 希望调整到的像素高度 */
    public int reqHeight;
}
