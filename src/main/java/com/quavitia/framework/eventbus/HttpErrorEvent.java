/*
 * Plain holder for an HTTP error's codes, message, tip flag and class.
 */
package com.quavitia.framework.eventbus;

public class HttpErrorEvent {

	public int apicode;
	public int errorNo;
	public String msg;
	public boolean isShowTip;
	public Class<?> currentClass;

}
