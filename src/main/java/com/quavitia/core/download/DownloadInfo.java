/*
 * Read-only description of a download: source URL, save location, group, cache rules, and whether
 * callbacks fire.
 */
package com.quavitia.core.download;

public interface DownloadInfo {

	boolean isEnabled();

	/** 下载文件保存的标题 */
	String getTitle();

	boolean isReuseCache();

	/** 文件缓存的毫秒数，0表示无限期缓存 */
	long getCacheMaxAge();

	/**
	 * 下载任务的分组标识
	 */
	String getGroup();

	/** 下载文件保存的路径 */
	String getSaveDir();

	/**
	 * 返回下载文件保存的文件名，包括完整文件名和扩展名。
	 */
	String getFileName();

	/**
	 * 返回下载文件的URL。
	 */
	String getUrl();
}
