/*
 * Page hooks: implementers record analytics page entry in onResume, exit in onPause.
 */
package com.quavitia.apps.view;

public interface TrackedPage {
	public void onResume();
	public void onPause();
}
