/*
 * Splits work into run off the UI thread and runAfterOnUI, posted to it afterwards.
 */
package com.quavitia.plane2.utils;

public interface ProgressJob extends Runnable {
	
	public void runAfterOnUI();
}
