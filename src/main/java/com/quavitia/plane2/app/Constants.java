/*
 * Holds two string keys, each equal to its own constant name.
 */
package com.quavitia.plane2.app;

public class Constants {
	public static final String KEY_PROTECT_APP = "KEY_PROTECT_APP";
	// 退出应用
	public static final String KEY_CLOSE_APP = "KEY_CLOSE_APP";

}
