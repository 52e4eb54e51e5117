/*
 * Compound view that shows a promotion notice and opens its target on tap. initView inflates the
 * notice layout and keeps its text view and inner root. setContent must be called before a tap,
 * because the click handler reads the stored notification. A tap opens an H5 page in
 * WebViewActivity, or a VIEW intent on the notice URL.
 */
package com.quavitia.plane2.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.apps.WebViewActivity;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.controller.FeatureFlags;
import com.quavitia.dalritec.plane.R;

public class FavourNotifyView extends LinearLayout {
	private View root;
	private TextView content;
	private FavourNotification notify;

	public FavourNotifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FavourNotifyView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View view =	View.inflate(getContext(), R.layout.view_favournotify, null);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		content = (TextView) view.findViewById(R.id.mypromo_notify_tv);
		root =  view.findViewById(R.id.mypromo_notify);
		// The listener is set on this outer layout, so a tap anywhere on the notice triggers it.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(FeatureFlags.showFavourToast){
					Log.i("test", "data = content = "+notify.getContent() + " url = "+notify.getUrl()+" action = "+notify.getAction());
				}
				try {
					// An action equal to AppConfig.h5PageTag opens the in-app web page with the
					// notice content as title. Any other non-empty action with a non-empty URL is
					// handed to the system as a VIEW intent. Anything else does nothing.
					if (AppConfig.h5PageTag.equals(notify.getAction())) {
						Intent intent = new Intent(getContext(),WebViewActivity.class);
						intent.putExtra("title",WebViewActivity.formatTitle(notify.getContent()));
						intent.putExtra("h5url", notify.getUrl());
						getContext().startActivity(intent);
					} else if (!TextUtils.isEmpty(notify.getAction()) && !TextUtils.isEmpty(notify.getUrl())) {
						Uri data = Uri.parse(notify.getUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, data);
						getContext().startActivity(intent);
					}          				
				} catch (Exception e) {

				}        			
			}
		});
		addView(view);
	}
	
	public void setContent(FavourNotification notify) {
		this.notify = notify;
		content.setText(notify.getContent());
	}

	/**
	 * Only the inflated inner block is shown or hidden. This outer layout keeps its own visibility
	 * unchanged.
	 */
	@Override
	public void setVisibility(int visibility) {
		root.setVisibility(visibility);
	}
}
