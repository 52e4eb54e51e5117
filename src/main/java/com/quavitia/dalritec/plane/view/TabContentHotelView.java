/*
 * Shows the hotel tab: one background and one action button whose look and behaviour depend on
 * whether the hotel app's package is installed. checkHotelApk must be called to detect it; until
 * then hotelInstalled is false and the button opens the hotel web page. A click launches the
 * installed app directly, or, if the app is missing or has no launch intent, opens a web page
 * whose root comes from this app's manifest meta-data.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.R;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.quavitia.dalritec.plane.WebViewActivity;


public class TabContentHotelView extends FrameLayout {

	private Context context;
	private RelativeLayout backgroundLayout;
	private Button actionButton;

	/**
	 * Written only by checkHotelApk and read by the click listener.
	 */
	private boolean hotelInstalled;

	private View.OnClickListener actionClickListener = new HotelActionClickListener(this);

	public TabContentHotelView(Context context) {
		super(context);
		initView(context);
	}

	public TabContentHotelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TabContentHotelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.tab_content_hotel, null);
		addView(view);

		backgroundLayout = (RelativeLayout) findViewById(R.id.background);
		actionButton = (Button) findViewById(R.id.button);
		actionButton.setOnClickListener(actionClickListener);
	}

	/**
	 * When the host is MainActivity, its startNextActivity is used; any other context starts the
	 * intent directly.
	 */
	private void launchIntent(Intent intent) {
		if (context instanceof MainActivity) {
			((MainActivity) context).startNextActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Probes the package manager. The lookup throws NameNotFoundException for an unknown package,
	 * and that exception selects the not-installed background and button text.
	 */
	public void checkHotelApk() {
		
		// The hotel app counts as installed when the package manager knows its package
		boolean installed;
		try {
			context.getPackageManager().getPackageInfo("com.quavitia.dalritec.hotel", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
        if(installed){
        	hotelInstalled=true;
			backgroundLayout.setBackgroundResource(R.drawable.tab_content_hotel);
			actionButton.setText(R.string.tab_content_hotel_button_run);
		} else {
			hotelInstalled=false;
			backgroundLayout.setBackgroundResource(R.drawable.tab_content_hotel_not_install);
			actionButton.setText(R.string.tab_content_hotel_button_visiting);
		}
	}

	/** Runs the hotel app when it is there, else opens the hotel site. */
	private static class HotelActionClickListener implements View.OnClickListener {
		private final TabContentHotelView view;

		HotelActionClickListener(TabContentHotelView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (view.hotelInstalled) {
				Intent launch = view.context.getPackageManager()
						.getLaunchIntentForPackage("com.quavitia.dalritec.hotel");
				// If the package has no launch intent, the click falls through to the web page
				// instead of doing nothing.
				if (launch != null) {
					view.context.startActivity(launch);
					return;
				}
			}
			// Stays empty unless the URL_SITE_ROOT meta-data entry is present, in which case the
			// loaded URL is just the hotel path.
			String root = "";
			try {
				ApplicationInfo info = view.context.getPackageManager().getApplicationInfo(
						view.context.getPackageName(), PackageManager.GET_META_DATA);
				if (info.metaData != null && info.metaData.getString("URL_SITE_ROOT") != null) {
					root = info.metaData.getString("URL_SITE_ROOT");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(view.context, WebViewActivity.class);
			intent.putExtra("title", "酒店预订");
			intent.putExtra("load_url", root + "/hotel/");
			view.launchIntent(intent);
		}
	}
}
