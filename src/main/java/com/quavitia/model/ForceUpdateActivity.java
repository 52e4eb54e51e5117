/*
 * Shows the forced-update screen: it fills the title and release log from a JSON extra and sends a
 * tap on the OK button to the download URL in a browser.
 */
package com.quavitia.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateActivity extends Activity {
	private String downloadUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_update);
		try {
			// The extra key must match the one ForceUpdateQueryAction writes. On a parse error the
			// button gets no listener, so tapping it does nothing.
			JSONObject updateJO = new JSONObject(getIntent().getStringExtra("ForceUpdateActivity.ContentJSONString"));
			if(updateJO != null) {
				downloadUrl = updateJO.optString("download_url");
				((TextView)findViewById(R.id.title_tv)).setText(updateJO.optString("new_version_title"));
				((TextView)findViewById(R.id.log)).setText(updateJO.optString("new_version_log"));
				((Button)findViewById(R.id.ok)).setOnClickListener(clickListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// optString gives an empty string for a missing key, so without a URL starting with
			// "http" the tap is ignored.
			if(downloadUrl != null && downloadUrl.startsWith("http")) {
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				startActivity(in);
			}
		}
	};
}
