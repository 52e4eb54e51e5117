package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update answer a force-update broadcast carries, in the form the appconfig answer's
 * data.version has: force, new_version_name, new_version_title, new_version_log, download_url.
 */
public class UpdateInfo {
	private JSONObject json;

	public UpdateInfo(String jsonString) {
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			json = new JSONObject();
		}
	}

	/** True when the answer demands the update ("force" is "1"). */
	public boolean isNeedUpdate() {
		return "1".equals(json.optString("force"));
	}

	public String getNewVersionName() {
		return json.optString("new_version_name");
	}

	public String getNewVersionTitle() {
		return json.optString("new_version_title");
	}

	public String getNewVersionLog() {
		return json.optString("new_version_log");
	}

	public String getDownloadUrl() {
		return json.optString("download_url");
	}
}
