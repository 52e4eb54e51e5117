/*
 * Download failure raised when a cached target already matches the server's size.
 */
package com.quavitia.core.download;

public class DownloadFileExistsException extends DownloadException {

	public DownloadFileExistsException(String message) {
		super(message);
	}
}
