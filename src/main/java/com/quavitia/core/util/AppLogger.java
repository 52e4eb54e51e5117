/*
 * Wraps android.util.Log with a level chosen once from the app's debuggable flag: VERBOSE for
 * debuggable builds, INFO otherwise. log formats a message and sends it through println at DEBUG.
 * println adds the caller's file and line to the tag, and prefixes the thread name, only while the
 * level is DEBUG or lower.
 */
package com.quavitia.core.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Logger whose level depends on whether the application is debuggable
 */
public class AppLogger {
	protected int level;
	protected String tag;
	protected String tagPrefix;

	public AppLogger(Application app) {
		// These defaults stay in force if looking up the package info throws: VERBOSE level, and
		// an empty tag prefix.
		int logLevel = android.util.Log.VERBOSE;
		String packageName = "";
		String prefix = "";
		
		try {
			ApplicationInfo info;
			packageName = app.getPackageName();
			PackageManager packageManager = app.getPackageManager();
			info = packageManager.getApplicationInfo(packageName, 0);

			logLevel = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 ? android.util.Log.INFO
					: android.util.Log.VERBOSE;
			prefix = packageName.toUpperCase(Locale.US);
		} catch (Exception e) {
			try {
				android.util.Log.e(packageName, "Error configuring logger", e);
			} catch (RuntimeException ignored) {
			}
		}

		level = logLevel;
		tag = packageName;
		tagPrefix = prefix;
	}

	/**
	 * Log a debug message
	 * 
	 * @param message
	 * @param args
	 * @see {@link String#format(String, Object...)}
	 */
	public int log(Object message, Object... args) {
		// DEBUG messages are dropped when the level is INFO, that is, in non-debuggable apps. 0 is
		// then returned instead of the byte count from Log.println.
		if (getLevel() > android.util.Log.DEBUG) {
			return 0;
		}

		String text = format(StringUtils.toText(message), args);

		return println(android.util.Log.DEBUG, text);
	}

	protected String format(String format, Object... args) {
		// With no arguments the text is returned as is, so a message containing % is not run
		// through String.format.
		if (null != args && args.length == 0) {
			return format;
		}

		return String.format(format, args);
	}

	public int getLevel() {
		return level;
	}

	public int println(int level, String message) {
		String tag = buildTag();
		String msg = formatThreadMessage(message);

		return android.util.Log.println(level, tag, msg);
	}

	protected String formatThreadMessage(String message) {
		if (getLevel() <= android.util.Log.DEBUG) {
			message = String.format("%s %s", Thread.currentThread().getName(),
					message);
		}

		return message;
	}

	protected String buildTag() {
		String tag = "";

		if (getLevel() <= android.util.Log.DEBUG) {
			StackTraceElement[] elements = Thread.currentThread()
					.getStackTrace();

			// Index 6 is fixed, so adding or removing a wrapper call between the logging call site
			// and buildTag changes which frame's file and line end up in the tag.
			StackTraceElement el = elements[6];

			tag = tagPrefix + "/" + el.getFileName() + ":" + el.getLineNumber();
		} else {
			tag = tagPrefix;
		}

		return tag;
	}
}
