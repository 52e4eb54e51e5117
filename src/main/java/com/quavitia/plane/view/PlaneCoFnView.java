/*
 * Shows one row: an 18dp icon followed by the text "company name, two spaces, flight number".
 * While attached to a window, it listens for two broadcasts. A finished download whose group
 * matches the bound flight triggers callback.notifyActivityAttached, and a finished image load
 * whose load flag matches re-renders the text. Broadcasts are ignored until bind has supplied a
 * flight.
 */
package com.quavitia.plane.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.download.DownloadBean;
import com.quavitia.core.util.AppUtils;
import com.quavitia.model.plane.bean.PlaneFlightInfo;

/**
 * 航班简单信息（航空公司名、航班号、公司ICON）
 */
public class PlaneCoFnView extends LinearLayout {

	private KxActModel callback;
	private PlaneFlightInfo planeInfo;

	private ImageView icon;
	/**
	 * Exposes the icon view; this class never sets an image on it.
	 */
	public ImageView getIcon() {
		return icon;
	}

	private TextView infoText;

	/**
	 * Non-null only between registration in onAttachedToWindow and unregistration in
	 * onDetachedFromWindow.
	 */
	private DataLoadedReceiver receiver = null;

	public PlaneCoFnView(Context context) {
		super(context);
		initView(context);
	}

	public PlaneCoFnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);

		int icon_size = AppUtils.dpToPx(context, 18);
		LinearLayout.LayoutParams llParams = new LayoutParams(
				icon_size, icon_size);
		icon = new ImageView(context);
		icon.setLayoutParams(llParams); 
		addView(icon);

		LinearLayout.LayoutParams llParamsInfo = new LayoutParams(
				LayoutParams.WRAP_CONTENT, icon_size);
		infoText = new TextView(context);
		infoText.setLayoutParams(llParamsInfo);
		infoText.setGravity(Gravity.CENTER_VERTICAL);
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		infoText.setTextColor(0xff666666);
		addView(infoText);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The null check keeps a second attach without a detach in between from registering a
		// second receiver.
		if (receiver == null) {
			receiver = new DataLoadedReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH");
			filter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH");
			getContext().registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		getContext().unregisterReceiver(receiver);
		// Cleared so the next attach registers a fresh receiver.
		receiver = null;
	}

	/**
	 * fi must be non-null, because refreshText reads its fields at once. callback may be null, in
	 * which case download broadcasts cause no call.
	 */
	public void bind(KxActModel callback, PlaneFlightInfo fi) {
		this.callback = callback;
		planeInfo = fi;
		refreshText();
	}

	private void refreshText() {
		// For example, company "AB Air" and flight "AB123" give "AB Air  AB123".
		String text = "";
		text += planeInfo.getCompanyName();
		text += "  ";
		text += planeInfo.getFlightNumber();

		infoText.setText(text);
	}

	private class DataLoadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Before bind there is no flight to match, so every broadcast is dropped.
			if (planeInfo == null) return;
			String action = intent.getAction();
			if ("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH".equals(action)) {
				DownloadBean data = intent.getParcelableExtra("com.quavitia.core.download.KxDownloadService.DownloadBean");
				// The download's group must equal the flight's group. A broadcast without the
				// DownloadBean extra makes data null, and reading data.group then throws.
				if (planeInfo.getGroup().equals(data.group))
					if (callback != null) 
						callback.notifyActivityAttached();
			} else if ("com.quavitia.dalritec.BROADCAST_IMAGE_LOADED_FINISH".equals(action)) {
				// The text is re-rendered only when the image load carries this flight's load
				// flag.
				String load_flag = intent.getStringExtra("load_flag");
				if (planeInfo.getLoadFlag().equals(load_flag))
					refreshText();
			}
		}
	}

}
