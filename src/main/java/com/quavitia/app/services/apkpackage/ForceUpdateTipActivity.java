/*
 * Displays a modal update dialog built from the version details passed in the launching intent.
 * Its two buttons hand the download URL and app name to the update and cancel listeners, which
 * decide what happens next.
 */
package com.quavitia.app.services.apkpackage;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;

import com.quavitia.dalritec.plane.RootActivity;

import unnamed.CancelClickListener;
import unnamed.UpdateClickListener;

public class ForceUpdateTipActivity extends RootActivity {
	@Override
	protected void onQueryStart(String sName) {
	}

	@Override
	protected void onQueryEnd(String sName, String sResult) {
	}

	@Override
	protected void onQueryError(String sName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appName = getIntent().getStringExtra("appName");
		String newVersionName = getIntent().getStringExtra("newVersionName");
		String newVersionTitle = getIntent().getStringExtra("newVersionTitle");
		String newVersionLog = getIntent().getStringExtra("newVersionLog");
		String downloadUrl = getIntent().getStringExtra("downloadUrl");
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the back key or an outside touch cannot dismiss it; only a button
		// closes it.
		dialog.setCancelable(false);
		dialog.setTitle(newVersionTitle);
		// Version name and change log are joined with an HTML line break, and any HTML markup in
		// the log is rendered as well.
		dialog.setMessage(Html.fromHtml(newVersionName + "<br />" +newVersionLog));
		dialog.setButton("升级", new UpdateClickListener(this, downloadUrl, appName));
		dialog.setButton2("取消", new CancelClickListener(this, appName));
		dialog.show();
	}
}
