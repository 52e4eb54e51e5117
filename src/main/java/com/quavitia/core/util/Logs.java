package com.quavitia.core.util;

import android.app.Application;

/**
 * Static entry point to the application logger
 */
public final class Logs {

	/**
	 * Null until init runs; calling log before init throws a NullPointerException.
	 */
	private static AppLogger logger;
	
	public static void init(Application app) {
		logger = new AppLogger(app);
	}
	
	public static int log(Object message, Object... args) {
		
		return logger.log(message, args);
	}
	
}
