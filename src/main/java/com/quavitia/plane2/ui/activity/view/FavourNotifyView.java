/*
 * Shows one favour notification as a clickable text row and opens its link when tapped. initView
 * inflates the row once, keeps its text view and sets the click handler on this view. setContent
 * stores the notification and shows its text, and the click handler reads that stored
 * notification, so setContent must run before the first tap. An action equal to
 * AppConfig.h5PageTag opens WebViewActivity with the content as title and the URL as page. Any
 * other non-empty action with a non-empty URL hands the URL to the system as an ACTION_VIEW
 * intent.
 */
package com.quavitia.plane2.ui.activity.view;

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
    private TextView contentText;
    private View notifyContainer;
    private FavourNotification notification;

    public FavourNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public FavourNotifyView(Context context) {
        super(context);
        this.initView();
    }

    private void initView() {
        // Inflated with no parent and given explicit params, so once it is added at the end of
        // initView it fills the width and wraps its height.
        final View contentView = View.inflate(this.getContext(), R.layout.view_favournotify, null);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentText = (TextView) contentView.findViewById(R.id.mypromo_notify_tv);
        notifyContainer = contentView.findViewById(R.id.mypromo_notify);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FeatureFlags.showFavourToast) {
                    Log.i("test", "data = content = " + notification.getContent() + " url = " + notification.getUrl()
                            + " action = " + notification.getAction());
                }

                // Any exception from building or starting either intent is caught and dropped, so
                // a malformed URL or no matching activity makes the tap do nothing.
                try {
                    // The constant is the receiver of equals, so a null action falls to the second
                    // branch, and that branch rejects it as empty.
                    if (AppConfig.h5PageTag.equals(notification.getAction())) {
                        Intent browserIntent = new Intent(getContext(), WebViewActivity.class);
                        browserIntent.putExtra("title", WebViewActivity.formatTitle(notification.getContent()));
                        browserIntent.putExtra("h5url", notification.getUrl());
                        getContext().startActivity(browserIntent);
                    } else if (!TextUtils.isEmpty(notification.getAction()) && !TextUtils.isEmpty(notification.getUrl())) {
                        Uri uri = Uri.parse(notification.getUrl());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(it);

                    }

                } catch (Exception e) {
                }
            }
        });

        this.addView(contentView);
    }

    public void setContent(FavourNotification favourNotification) {
        notification = favourNotification;
        contentText.setText(notification.getContent());
    }

}
