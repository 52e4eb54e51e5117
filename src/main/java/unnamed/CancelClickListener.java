/*
 * Dialog button listener that finishes the activity it was built with, whichever button index it
 * receives.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "取消" on the force-update prompt: closes the prompt.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final String appName;

	public CancelClickListener(Activity activity, String appName) {
		this.activity = activity;
		this.appName = appName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
