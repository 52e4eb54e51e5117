/*
 * Runs the service's queued downloads, one entry at a time. check() pops the head of the service's
 * pending list, applies the cache rules and may start a DownloadTask. Each task streams the HTTP
 * body into name.download and resumes from a name.interrupt file with a Range request when one
 * exists. It reports through handler messages and broadcasts. When a task finishes it calls
 * check() again, and it stops the service once the list is empty. Renames between part files
 * happen under the class-object lock, which every scheduler shares.
 */
package com.quavitia.core.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DownloadScheduler {

	private KxDownloadService service = null;
	private int runningCount = 0;
	protected HttpParams httpParams = new BasicHttpParams();
	private byte lock[] = new byte[0];

	/**
	 * check() runs here, and ensureScheduler calls it again right after creating the scheduler, so
	 * a new scheduler can start two entries.
	 */
	public DownloadScheduler(KxDownloadService service) {
		this.service = service;
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		check();
	}

	/**
	 * Handles at most one entry per call and always returns null. An entry with a blank url,
	 * saveDir or fileName is removed and dropped, and a cache hit ends the call without taking
	 * another entry.
	 */
	public String check() {
		boolean fetch = true;
		boolean shouldSend = false;
		if (service != null) {
			synchronized (lock) {
				runningCount = service.getPendingDownloads().size();
			}
			DownloadBean item = null;
			synchronized (lock) {
				if (runningCount > 0) {
					item = service.getPendingDownloads().remove(0);
				}
			}
			if (item == null || isBlank(item.url) || isBlank(item.saveDir) || isBlank(item.fileName)) {
				return null;
			}

			// Example with cacheMaxAge 3,600,000 and a file modified 10 minutes ago: expiry is 50
			// minutes ahead, so nothing is fetched and the finish broadcast goes out at once. A
			// cacheMaxAge of 0 or less never expires.
			if (item.reuseCache) {
				File file = new File(item.saveDir + "/" + item.fileName);
				if (file != null && file.exists()) {
					long expiredTime = file.lastModified() + item.cacheMaxAge;
					if (item.cacheMaxAge <= 0 || expiredTime >= System.currentTimeMillis()) {
						shouldSend = true;
						fetch = false;
					}
				} else {
					// When no finished file exists, a fresh .download part also stops the fetch,
					// but no broadcast is sent.
					synchronized (DownloadScheduler.class) {
						File file2 = new File(item.saveDir + "/" + item.fileName + ".download");
						if (file2 != null && file2.exists()) {
							long expiredTime = file2.lastModified() + item.cacheMaxAge;
							if (item.cacheMaxAge <= 0 || expiredTime >= System.currentTimeMillis()) {
								fetch = false;
							}
						}
					}
				}
			}
			if (fetch) {
				new DownloadTask(service, item, service.getHandler());
			}

			if (shouldSend) {
				// 发送下载成功广播
				Intent intent = new Intent("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
				intent.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", item);
				service.sendBroadcast(intent);
			}
		}
		return null;
	}

	/**
	 * Only spaces are stripped, so a string of tabs or newlines does not count as blank.
	 */
	private boolean isBlank(String str) {
		return str == null || "".equals(str.replaceAll(" ", ""));
	}

	/**
	 * onPreExecute, onProgressUpdate, onPostExecute and onCancelled run on the main thread.
	 * downloadContent and copyStream run on the worker thread and read contentLength and speed,
	 * which progress updates write.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Long> {

		private HttpClientHolder httpClient;
		private RandomAccessFile outputFile;
		private Context context;
		private File targetFile;
		private File tempFile;
		private File interruptFile;
		private DownloadBean bean;
		private KxDownloadService.DownloadHandler handler;
		private long resumeOffset;
		private long contentLength;
		private long sessionBytes;
		private long speed;
		private long startTime;
		private long elapsedTime;
		private boolean cancelled = false;
		private long lastProgressTime;

		/**
		 * execute() is called here, so constructing a task starts it. AsyncTask needs that call on
		 * the main thread, where every check() caller here runs.
		 */
		public DownloadTask(Context context, DownloadBean bean, KxDownloadService.DownloadHandler handler) {
			this.context = context;
			this.bean = bean;
			this.sessionBytes = 0;
			this.resumeOffset = 0;
			this.contentLength = 0;
			this.speed = 0;
			this.startTime = 0;

			this.elapsedTime = 0;
			cancelled = false;
			this.handler = handler;

			this.targetFile = new File(this.bean.saveDir, this.bean.fileName);
			this.tempFile = new File(this.bean.saveDir, this.bean.fileName + ".download");
			this.interruptFile = new File(this.bean.saveDir, this.bean.fileName + ".interrupt");

			execute();
		}

		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();

			// Both counters are still zero at this point. In every update, downloadedBytes gets
			// the content length and totalBytes gets the bytes on disk.
			bean.downloadedBytes = contentLength;
			bean.totalBytes = sessionBytes + resumeOffset;

			Message msg = handler.obtainMessage();
			msg.obj = bean;
			msg.what = 0; // 下载开始
			msg.sendToTarget();

			// 发送下载开始广播
			Intent intent = new Intent("com.quavitia.core.download.BROADCAST_DOWNLOADED_START");
			intent.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", bean);
			service.sendBroadcast(intent);
		}

		@Override
		protected Long doInBackground(Void... voids) {
			// 负数结果表示失败：-2 网络不可用，-3 文件已存在，-4 空间不足，-5 读写错误
			try {
				// A ConnectTimeoutException from the copy loop is an IOException, so it becomes
				// -5.
				return downloadContent();
			} catch (NetworkErrorException e) {
				return -2L;
			} catch (DownloadFileExistsException e) {
				return -3L;
			} catch (DownloadNoSpaceException e) {
				return -4L;
			} catch (IOException e) {
				return -5L;
			} finally {
				if (httpClient != null) {
					httpClient.close();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Two values come only from publishProgress(0, length), which announces the size. A
			// single value is the running byte count from ProgressFile for this session.
			if (progress.length > 1) {
				contentLength = progress[1];
				if (contentLength == -1) {
				}
			} else {
				elapsedTime = (System.currentTimeMillis() - startTime);
				sessionBytes = progress[0];
				// Integer bytes per millisecond, so anything under 1 byte/ms reads as 0: for
				// example, 400 bytes after 800 ms gives 0, which feeds the stall timer in
				// copyStream.
				speed = sessionBytes / elapsedTime;

				bean.downloadedBytes = contentLength;
				bean.totalBytes = sessionBytes + resumeOffset;
				// Sends at most one message per 500 ms. lastProgressTime starts at 0, so the first
				// update always goes out.
				if ((System.currentTimeMillis() - lastProgressTime) >= 500) {
					lastProgressTime = System.currentTimeMillis();
					Message msg = handler.obtainMessage();
					msg.obj = bean;
					msg.what = 1; // 下载进度
					msg.arg1 = (int) bean.downloadedBytes;
					msg.arg2 = (int) bean.totalBytes;
					msg.sendToTarget();
				}
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			bean.downloadedBytes = contentLength;
			bean.totalBytes = sessionBytes + resumeOffset;

			Message msg = handler.obtainMessage();
			msg.obj = bean;

			// what: 2 完成，3 中断，4 失败，5 文件已存在，6 空间不足
			if (result == -1L) {
				msg.what = 4;
				msg.sendToTarget();
			} else if (result == -2L) {
				msg.what = 4;
				msg.sendToTarget();
			} else if (result == -3L) {
				msg.what = 5;
				msg.sendToTarget();
			} else if (result == -4L) {
				msg.what = 6;
				msg.sendToTarget();
			} else if (result == -5L) {
				msg.what = 4;
				msg.sendToTarget();
			} else if (cancelled) {
				msg.what = 3;
				msg.sendToTarget();
			} else {
				// Only a successful task renames the part file to the final name, so the target
				// appears only when the download is complete.
				tempFile.renameTo(targetFile);
				msg.what = 2;
				msg.sendToTarget();
			}

			// 发送下载完成广播
			Intent intent = new Intent("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
			intent.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", bean);
			service.sendBroadcast(intent);

			// The next entry starts before the empty-list test. Because check() removes the entry
			// it starts, taking the last entry also leads to stopDownloads.
			check();
			if (service.getPendingDownloads().size() <= 0) {
				service.stopDownloads();
			}
		}

		@Override
		public void onCancelled() {
			// Keeps the partial data as .interrupt, so a later task for the same file resumes from
			// it.
			super.onCancelled();
			cancelled = true;
			synchronized (DownloadScheduler.class) {
				tempFile.renameTo(interruptFile);
			}
			// 发送下载完成广播
			Intent intent = new Intent("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
			intent.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", bean);
			service.sendBroadcast(intent);

			check();
			if (service.getPendingDownloads().size() <= 0) {
				service.stopDownloads();
			}
		}

		private long downloadContent() throws NetworkErrorException,
				DownloadFileExistsException, DownloadNoSpaceException,
				IOException {

			if (!isNetworkAvailable(context)) {
				throw new NetworkErrorException("网络不可用，请检查网络!");
			}
			httpClient = HttpClientHolder.newInstance("DownloadTask");
			HttpGet getRequest = new HttpGet(bean.url);
			HttpResponse response = httpClient.execute(getRequest);
			// Length of the first, full response. It stays the total even when a ranged request
			// follows, and -1 means the server sent no length.
			contentLength = response.getEntity().getContentLength();
			bean.downloadedBytes = contentLength;
			bean.totalBytes = sessionBytes + resumeOffset;

			// With reuseCache, a target whose size equals the reported length counts as already
			// downloaded, giving result -3.
			if (bean.reuseCache && targetFile.exists() && contentLength == targetFile.length()) {
				throw new DownloadFileExistsException("文件已经存在!");
			} else {
				// 如果上次下载中断时保存的 .interrupt 文件存在，就重命名为 .download
				if (interruptFile != null && interruptFile.exists()) {
					synchronized (DownloadScheduler.class) {
						interruptFile.renameTo(tempFile);
					}
					// 设置HTTP下载的位置
					getRequest.addHeader("Range", "bytes="
							+ tempFile.length() + "-");
					// Example: a 4,000,000-byte part file sends "bytes=4000000-", and copying
					// resumes at that offset on a fresh client.
					resumeOffset = tempFile.length();

					httpClient.close();
					httpClient = HttpClientHolder.newInstance("DownloadTask");
					response = httpClient.execute(getRequest);
				}
				long freeSpace = getAvailableSpace();
				// Only the missing bytes must fit: a 10,000,000-byte file with 4,000,000 already
				// saved needs 6,000,000 bytes free.
				if (contentLength - tempFile.length() > freeSpace) {
					throw new DownloadNoSpaceException("SD card no memory.");
				}
				publishProgress(0, (int) contentLength);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				outputFile = new ProgressFile(tempFile, "rw");
				int downloadedSize = copyStream(stream, outputFile);

				// Resumed and new bytes must add up to the reported length, for example 4,000,000
				// + 6,000,000 = 10,000,000. The test is skipped when the length is unknown or the
				// task was cancelled.
				if (resumeOffset + downloadedSize != contentLength
						&& contentLength != -1 && !cancelled) {
					throw new IOException("下载: " + downloadedSize + " != " + contentLength);
				}
				return downloadedSize;
			}
		}

		public int copyStream(InputStream in, RandomAccessFile out)
				throws NetworkErrorException, IOException {

			if ((in == null) || (out == null)) {
				return -1;
			}

			int size = 0;
			byte[] buffer = new byte[8192];
			BufferedInputStream bin = new BufferedInputStream(in, 8192);
			try {
				// Truncating to resumeOffset drops anything past the resume point; for a fresh
				// download (offset 0) it empties an old part file.
				out.setLength(resumeOffset);
				out.seek(resumeOffset);
				long timeoutTick = -1;
				while (!cancelled) {
					int len = bin.read(buffer, 0, 8192);
					if (len == -1)
						break;
					out.write(buffer, 0, len);
					size += len;
					if (!isNetworkAvailable(context)) {
						throw new NetworkErrorException("网络不可用，请检查网络!");
					}
					// 处理无数据的超时
					if (speed == 0) {
						if (timeoutTick <= 0) {
							timeoutTick = System.currentTimeMillis();
						} else if ((System.currentTimeMillis() - timeoutTick) > 30000L) {
							throw new ConnectTimeoutException("连接超时!");
						}
					} else {
						timeoutTick = -1;
					}
				}
			} finally {
				// Clearing the field keeps doInBackground's finally from closing the client a
				// second time.
				httpClient.close();
				httpClient = null;
				out.close();
				bin.close();
				in.close();
			}

			return size;
		}

		/**
		 * True when any network is connected or connecting. A missing manager or network list
		 * means unavailable.
		 */
		boolean isNetworkAvailable(Context context) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo[] info = manager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
							return true;
						}
					}
				}
			}

			return false;
		}

		/**
		 * Free bytes equal available blocks times block size, for example 1000 × 4096 = 4,096,000.
		 * If StatFs throws, Long.MAX_VALUE lets the space check pass.
		 */
		long getAvailableSpace() {
			String storage = bean.saveDir;
			long availableSpace = 0;

			try {
				StatFs freeSpace = new StatFs(storage);
				long blocks = freeSpace.getAvailableBlocks();
				long blockSize = freeSpace.getBlockSize();
				availableSpace = blocks * blockSize;
			} catch (RuntimeException e) {
				availableSpace = Long.MAX_VALUE;
			}

			return availableSpace;
		}

		/**
		 * Counts bytes across write calls and publishes the running total. The count starts at 0
		 * and excludes resumeOffset, which onProgressUpdate adds back.
		 */
		private final class ProgressFile extends RandomAccessFile {
			private int progress = 0;

			public ProgressFile(File file, String mode) throws FileNotFoundException {
				super(file, mode);
			}

			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException {
				super.write(buffer, offset, count);
				progress += count;
				publishProgress(progress);
			}
		}
	}

}
