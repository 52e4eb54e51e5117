/*
 * Shows the about screen: an HTML intro with a tappable link, the installed version, a feedback
 * line, a call line, two call buttons, a back button and a logo that reveals build details.
 * onCreate looks up each view and attaches small static listener classes, each holding the
 * activity and reading its fields directly. packageInfo is filled in onCreate and read again later
 * by the feedback and logo listeners, so those listeners rely on onCreate having run. counter is
 * shared between onCreate, which zeroes it, and the logo listener, which counts taps with it.
 */
package com.quavitia.dalritec.plane;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;
import unnamed.AppUtils;


public class AboutQuavitiaActivity extends RootNextAnimActivity
{
	private TextView feedbackView;
	private TextView callView;
	private TextView versionView;
	private TextView introView;
	private Button primaryButton;
	private Button secondaryButton;
	private PackageInfo packageInfo;
	/**
	 * Logo taps since the last reveal; set to 0 in onCreate and again after each fifth tap.
	 */
	private int counter;
	/**
	 * Built by the field initialisers, so both listeners exist before onCreate attaches them.
	 */
	private View.OnClickListener shareClickListener = new AboutShareClickListener(this);
	private View.OnClickListener callClickListener = new AboutCallClickListener(this);

	/**
	 * The query callbacks are left empty; this screen does nothing when a query starts, ends or
	 * fails.
	 */
	@Override
	protected void onQueryStart(String from)
	{
		
	}

	@Override
	protected void onQueryEnd(String from, String result)
	{
		
	}

	@Override
	protected void onQueryError(String from)
	{
		
	}
	
	/**
	 * Post-increment: returns the count from before this tap, which is why the logo listener adds
	 * 1 to the result.
	 */
	public static int incrementCounter(AboutQuavitiaActivity activity)
	{
		return activity.counter++;
	}
	
	public static int getCounter(AboutQuavitiaActivity activity)
	{
		return activity.counter;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		counter = 0;
		setContentView(R.layout.about_activity);
		
		introView = (TextView) findViewById(R.id.about_intro);
		// The &nbsp runs indent each paragraph, and Html.fromHtml turns the anchor into a
		// clickable span.
		String product = "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 途悦旅游网（<font color='#ff9000'><a href = 'http://www.tuyue-travel.example'>www.tuyue-travel.example</a></font>）" +
				"是中国领先的在线旅游媒体，是全球最大在线旅游媒体TripAdvisor旗下企业。" +
				"<br />" +
				"&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 途悦无线产品整合国内领先的旅游垂直搜索技术。" +
				"旗下途悦旅游宝典，途悦机票，途悦酒店，途悦超级火车票，一起玩旅游等多款专业手机应用，" +
				"帮助用户随时随地查询并购买旅行产品，为手机用户提供全方位的在线旅游服务。";
		introView.setText(Html.fromHtml(product));
		// Without LinkMovementMethod the link span would be drawn, but taps on it would not open
		// the link.
		introView.setMovementMethod(LinkMovementMethod.getInstance());
		
		feedbackView = (TextView) findViewById(R.id.about_helpblk_feedback);
		callView = (TextView) findViewById(R.id.about_helpblk_call);
		feedbackView.setOnClickListener(shareClickListener);
		// Both help lines share one listener, which tells them apart by comparing the clicked view
		// with callView.
		callView.setOnClickListener(shareClickListener);
		
		primaryButton = (Button) findViewById(R.id.about_primary_call);
		secondaryButton = (Button) findViewById(R.id.about_secondary_call);
		primaryButton.setOnClickListener(callClickListener);
		// Both buttons open the same customer call dialog.
		secondaryButton.setOnClickListener(callClickListener);
		
		versionView = (TextView) findViewById(R.id.about_version);
		try
		{
			// Flag 0 asks only for the basic package fields, and versionName is among them.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		versionView.setText("版本: " + packageInfo.versionName);
		
		Button button = (Button) findViewById(R.id.titlebar_back);
		button.setOnClickListener(new AboutBackClickListener(this));
		
		ImageView logo = (ImageView) findViewById(R.id.about_logo);
		logo.setOnClickListener(new AboutLogoClickListener(this));
	}

	private static class AboutBackClickListener implements View.OnClickListener {
		private final AboutQuavitiaActivity activity;

		AboutBackClickListener(AboutQuavitiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Five taps on the logo show the build's channel and version. */
	private static class AboutLogoClickListener implements View.OnClickListener {
		private final AboutQuavitiaActivity activity;

		AboutLogoClickListener(AboutQuavitiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Trace from counter 0: taps one to four get 0 to 3 back, so 1 to 4 stays below 5 and
			// returns. The fifth tap gets 4, makes 5 and falls through.
			if (incrementCounter(activity) + 1 < 5) {
				return;
			}
			// Reset so that the next reveal again needs five taps.
			activity.counter = 0;
			String channel = "";
			try {
				// GET_META_DATA is needed, otherwise metaData is not filled in and the channel
				// cannot be read.
				ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
						PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					// Reads the channel string from the manifest meta-data; with no meta-data,
					// channel keeps its initial value.
					channel = info.metaData.getString("UMENG_CHANNEL");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Toast.makeText(activity, "渠道: " + channel + "  版本: " + activity.packageInfo.versionName,
					Toast.LENGTH_LONG).show();
		}
	}

	/** Feedback is sent as a message; the call line offers to call the service. */
	private static class AboutShareClickListener implements View.OnClickListener {
		private final AboutQuavitiaActivity activity;

		AboutShareClickListener(AboutQuavitiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Identity check against the field set in onCreate; any other view, here the feedback
			// line, sends feedback instead.
			if (v == activity.callView) {
				AppUtils.showCustomerCallDlg(activity, null);
				return;
			}
			// Prefills the message with the version so that feedback names its build; the chooser
			// offers every app that accepts plain text.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, "意见反馈（版本 " + activity.packageInfo.versionName + "）：");
			try {
				activity.startActivity(Intent.createChooser(send, "意见反馈"));
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** The service line. */
	private static class AboutCallClickListener implements View.OnClickListener {
		private final AboutQuavitiaActivity activity;

		AboutCallClickListener(AboutQuavitiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			AppUtils.showCustomerCallDlg(activity, null);
		}
	}
}
