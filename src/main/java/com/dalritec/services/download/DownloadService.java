/*
 * Queues download tasks, each built from the "apk_url" query parameter of a start intent's data
 * URI, and runs at most two DownloadThreads at once. One lock guards both the pending queue and
 * the list of running threads. A finished thread is reported through detachThreadFrom, which frees
 * its slot and pulls the next queued task. onBind returns null, so the service is only ever
 * started, never bound.
 */
package com.dalritec.services.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadCallback;
import unnamed.DownloadStorage;
import unnamed.DownloadTask;
import unnamed.DownloadThread;
import unnamed.ServiceDownloadCallback;

public class DownloadService extends Service {

	/**
	 * Monitor shared by onStartCommand and detachThread for both lists, since plain ArrayLists are
	 * not synchronized.
	 */
	private byte[] lock = new byte[]{0};
	private List<DownloadTask> taskQueue = new ArrayList<DownloadTask>();
	private List<DownloadThread> downloadingThreads = new ArrayList<DownloadThread>();
	private DownloadCallback callback = new ServiceDownloadCallback(this);
	
	private void startNextDownload() {
		// at most two downloads run at the same time
		if (taskQueue.size() > 0) {
			if (downloadingThreads.size() < 2) {
				// The head of the queue is taken first-in, first-out, and it leaves the queue
				// before its validity is checked.
				DownloadTask task;
				synchronized (lock) {
					task = taskQueue.get(0);
					taskQueue.remove(task);
				}
				// An invalid task, or one whose URL fails to parse, is simply dropped and never
				// retried.
				if (task != null && task.isValid()) {
					try {
						DownloadThread thread = new DownloadThread(this, task, callback);
						synchronized (lock) {
							if (!downloadingThreads.contains(thread)) {
								downloadingThreads.add(thread);		
								thread.startDownload();
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Removing the thread frees a slot, so the following startNextDownload can start one more
	 * pending task.
	 */
	private void detachThread(DownloadThread thread) {
		synchronized (lock) {
			downloadingThreads.remove(thread);
		}
		startNextDownload();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			DownloadStorage.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String apk_url = uri.getQueryParameter("apk_url");
				DownloadTask task = new DownloadTask();
				task.setUrl(apk_url);
				// Every task targets the same storage path that onCreate tries to create.
				task.setPath(DownloadStorage.path);
				synchronized (lock) {
					// A task equal to one already queued is not added twice.
					if (!taskQueue.contains(task))
						taskQueue.add(task);
				}
				startNextDownload();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	public static void detachThreadFrom(DownloadService service, DownloadThread thread) {
		service.detachThread(thread);
	}

}
