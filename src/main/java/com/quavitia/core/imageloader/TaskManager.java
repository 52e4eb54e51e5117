/*
 * Ordered list of pending view requests per image key; several views may wait on one key, and
 * entries whose view was collected are dropped as they are scanned.
 */
package com.quavitia.core.imageloader;

import android.widget.ImageView;

import java.util.ArrayList;

public class TaskManager {
    private ArrayList<Task> tasks=new ArrayList<Task>();

    public void addTask(String key, ImageView image,DecodeOptions options) {
        Task task=new Task(key,new ImageTask(image,options));
        tasks.add(task);
    }

    /**
     * Returns the first live match without removing it; dead matches are removed, and i-- keeps
     * the index on the element that shifted into place.
     */
    public ImageTask findTask(String key) {
            for(int i=0;i<tasks.size();++i){
                if(tasks.get(i).key.equals(key)) {
                    ImageTask holder=tasks.get(i).holder;
                    if(holder.getView()!=null)
                        return holder;
                    else
                        tasks.remove(i--);

                }
            }
        return null;
    }

    /**
     * Removes matches until a live one appears, e.g. [dead A, live A, live A] loses its first two
     * entries and returns the second.
     */
    public ImageTask takeTask(String key) {
        for(int i=0;i<tasks.size();++i){
            if(tasks.get(i).key.equals(key)) {
                ImageTask holder=tasks.remove(i--).holder;
                if(holder.getView()!=null)
                    return holder;

            }
        }
        return null;
    }

    class Task{
        String key;
        ImageTask holder;

        public Task(String key,ImageTask holder){
            this.key=key;
            this.holder=holder;
        }

    }

}
