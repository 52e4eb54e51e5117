/*
 * Checked base exception for download failures, with a message.
 */
package com.quavitia.core.download;

public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}
}
