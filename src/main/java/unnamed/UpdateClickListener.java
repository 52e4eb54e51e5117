package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "升级" on the force-update prompt: opens the download link and closes the prompt.
 */
public class UpdateClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final String downloadUrl;
	private final String appName;

	public UpdateClickListener(Activity activity, String downloadUrl, String appName) {
		this.activity = activity;
		this.downloadUrl = downloadUrl;
		this.appName = appName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!AppUtils.isEmpty(downloadUrl)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
		}
		activity.finish();
	}
}
