/*
 * Checked exception for the core package, with an optional message.
 */
package com.quavitia.core;

public class KxException extends Exception {

	public KxException() {
		super();
	}

	public KxException(String message) {
		super(message);
	}
}
