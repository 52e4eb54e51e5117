/*
 * Carries one download request and its progress between callers, the download service and its
 * scheduler. It implements DownloadInfo so it can be read, and Parcelable so it can travel in
 * Intent extras. writeToParcel and readFromParcel must handle the same fields in the same order.
 */
package com.quavitia.core.download;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

/**
 * {@link DownloadBean}类实现{@link com.quavitia.core.download.DownloadInfo}
 * 接口，同时实现了Parcelable接口，用于向{@link KxDownloadService}
 * 发送下载消息。
 */
public class DownloadBean implements android.os.Parcelable, DownloadInfo {

	/**
	 * Builds each bean through the Parcel constructor, which draws a random task id and then
	 * replaces it with the one that was sent.
	 */
	public static final Parcelable.Creator<DownloadBean> CREATOR = new Parcelable.Creator<DownloadBean>() {
		
		@Override
		public DownloadBean createFromParcel(Parcel source) {
			return createBean(source);
		}
		
		@Override
		public DownloadBean[] newArray(int size) {
			return createBeanArray(size);
		}
		
		public DownloadBean createBean(Parcel source) {
			return new DownloadBean(source);
		}
		
		public DownloadBean[] createBeanArray(int size) {
			return new DownloadBean[size];
		}
	};
	
	public boolean enabled = true;
	
	public String title = "";

	/**
	 * When true, the scheduler skips fetching if the saved file or its .download part is younger
	 * than cacheMaxAge.
	 */
	public boolean reuseCache = false;
	/** 文件缓存的毫秒数，0表示无限期缓存 */
	public long cacheMaxAge = 0;

	/** 下载任务的分组标识 */
	public String group = "none";
	/** 下载文件保存的路径 */
	@SuppressLint("SdCardPath")
	public String saveDir = "/sdcard";
	/** 下载文件保存的文件名 */
	public String fileName = ".kcdb";
	public String url = "";

	public long totalBytes;
	public long downloadedBytes;
	
	/**
	 * Random value from 0 to 999999, drawn in the no-arg constructor; values may repeat and take
	 * no part in equals.
	 */
	public int taskId;

	public DownloadBean() {
		taskId = new Random().nextInt(1000000);
	}
	
	public DownloadBean(Parcel p) {
		this();
		readFromParcel(p);
	}

	/**
	 * Copies the eight settings from any DownloadInfo. The byte counters stay zero and a new task
	 * id is drawn.
	 */
	public DownloadBean(DownloadInfo info) {
		this();
		this.enabled = info.isEnabled();
		this.title = info.getTitle();
		this.reuseCache = info.isReuseCache();
		this.cacheMaxAge = info.getCacheMaxAge();
		this.group = info.getGroup();
		this.saveDir = info.getSaveDir();
		this.fileName = info.getFileName();
		this.url = info.getUrl();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Booleans travel as one byte where 1 means true.
	 */
	public void readFromParcel(Parcel p) {
		downloadedBytes = p.readLong();
		totalBytes = p.readLong();
		taskId = p.readInt();
		enabled = p.readByte() == 1;
		title = p.readString();
		reuseCache = p.readByte() == 1;
		cacheMaxAge = p.readLong();
		group = p.readString();
		saveDir = p.readString();
		fileName = p.readString();
		url = p.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(downloadedBytes);
		dest.writeLong(totalBytes);
		dest.writeInt(taskId);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeString(title);
		dest.writeByte((byte) (reuseCache ? 1 : 0));
		dest.writeLong(cacheMaxAge);
		dest.writeString(group);
		dest.writeString(saveDir);
		dest.writeString(fileName);
		dest.writeString(url);
	}

	/**
	 * Compares only group, saveDir, fileName and url, so the pending-list contains() check treats
	 * beans with the same target and source as one download.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || o instanceof DownloadBean == false) {
			return false;
		}

		DownloadBean info = (DownloadBean) o;
		return info.group.equals(group) 
				&& info.saveDir.equals(saveDir)
				&& info.fileName.equals(fileName) 
				&& info.url.equals(url);
	}

	/**
	 * Uses the same four fields as equals, so equal beans hash alike.
	 */
	@Override
	public int hashCode() {
		return group.hashCode() * 37 
				+ saveDir.hashCode() + fileName.hashCode()
				+ url.hashCode();
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public boolean isReuseCache() {
		return reuseCache;
	}
	
	@Override
	public long getCacheMaxAge() {
		return cacheMaxAge;
	}
	
	@Override
	public String getGroup() {
		return group;
	}

	@Override
	public String getSaveDir() {
		return saveDir;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getUrl() {
		return url;
	}

}
