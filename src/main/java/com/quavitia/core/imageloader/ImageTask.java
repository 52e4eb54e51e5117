/*
 * Pairs a queued view, held weakly so a pending request does not keep it alive, with its decode
 * options; getView returns null once the view has been collected.
 */
package com.quavitia.core.imageloader;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageTask  {
    private WeakReference<ImageView> viewRef;
    private DecodeOptions options;
    public ImageTask(ImageView image){
        setView(image);
    }

    public ImageTask(ImageView image,DecodeOptions options){
        this(image);
        this.options=options;
    }

    public ImageView getView(){
        return viewRef.get();
    }

    public void setView(ImageView image) {
        this.viewRef = new WeakReference<ImageView>(image);
    }

    public DecodeOptions getOptions() {
        return options;
    }
}
