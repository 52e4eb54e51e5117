/*
 * Queues items and drains them on one background AsyncTask, sending a broadcast with each item's
 * load flag when the item asks to be notified, about every 100 ms. enqueue starts the task if none
 * is running. The task restarts itself in onPostExecute if items arrived after its loop ended. The
 * list is guarded by lock, and pendingCount mirrors its size.
 */
package com.quavitia.core.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ImageLoadQueue {

	protected Context context;
	protected List<ImageLoadQueue.ImageItem> pending;
	protected byte lock[] = new byte[0];
	protected int pendingCount = 0;
	protected LoadTask loadTask;

	public interface ImageItem {
		String getLoadFlag();
		boolean shouldNotify();
	}
	
	public ImageLoadQueue(Context context) {
		this.context = context;
		pending = new ArrayList<ImageLoadQueue.ImageItem>();
	}
	
	public void startLoading() {
		if (loadTask == null) {
			loadTask = new LoadTask();
			loadTask.execute();
		}
	}
	
	/**
	 * Items already present by equals are skipped. A null item is ignored but still starts loading
	 * if the list is not empty.
	 */
	public void enqueue(ImageLoadQueue.ImageItem item) {
		synchronized (lock) {
			if (item != null && !pending.contains(item)) {
				pending.add(item);
			}
		}
		synchronized (lock) {
			pendingCount = pending.size();
		}
		if (pendingCount > 0) {
			startLoading();
		}
	}
	
	protected class LoadTask extends AsyncTask<String, Integer, String> {

		protected ImageLoadQueue.ImageItem currentItem = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			synchronized (lock) {
				pendingCount = pending.size();
			}

			// For example, with three items queued, three broadcasts go out roughly 100 ms apart
			// and the loop ends when the list is empty.
			while (pendingCount > 0) {
				synchronized (lock) {
					if (pendingCount > 0) {
						currentItem = pending.get(0);
						pending.remove(0);
					}
				}
				if (pendingCount > 0 && currentItem != null && currentItem.shouldNotify()) {
					Intent intent = new Intent("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH");
					intent.putExtra("load_flag", currentItem.getLoadFlag());
					context.sendBroadcast(intent);
				}

				synchronized (lock) {
					pendingCount = pending.size();
				}
				currentItem = null;

				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadTask = null;
			synchronized (lock) {
				pendingCount = pending.size();
			}
			if (pendingCount > 0) {
				startLoading();
			}
		}
	}
}
