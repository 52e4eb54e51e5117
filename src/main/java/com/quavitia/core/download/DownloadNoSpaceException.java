/*
 * Download failure raised when free space in the save directory is smaller than the bytes still
 * needed.
 */
package com.quavitia.core.download;

public class DownloadNoSpaceException extends DownloadException {

	public DownloadNoSpaceException(String message) {
		super(message);
	}
}
