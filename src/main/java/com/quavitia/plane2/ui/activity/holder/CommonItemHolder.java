/*
 * Builds the shared row view that list-item holders extend. It inflates a common item layout, then
 * inflates a separate title/content label row and appends it into the row's content container.
 * References to views in both layouts are cached in public fields, so subclasses can fill and
 * style them after createView() returns.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.dalritec.plane.R;

/**
 * 通用列表项基类，内容区内嵌一行标题/内容标签
 */
public abstract class CommonItemHolder<T> extends BaseHolder<T> {

	public LinearLayout titleBlock;
	public TextView titleLabel;
	public TextView contentLabel;
	public ImageView titleIcon;
	public ImageView rightIcon;
	public ImageView rootRightIcon;
	public LinearLayout contentRoot;
	public LinearLayout middleRoot;
	public LinearLayout leftRoot;

	@Override
	protected View createView() {
		ViewGroup root = (ViewGroup) View.inflate(AppContextUtils.getContext(),
				R.layout.view_item_common, null);
		contentRoot = (LinearLayout) root.findViewById(R.id.mContentRoot);
		// This right icon belongs to the outer row layout and is separate from rightIcon, which
		// sits inside the appended label row.
		rootRightIcon = (ImageView)root.findViewById(R.id.mImageViewRightIcon);
		middleRoot = (LinearLayout) root.findViewById(R.id.mMiddleRoot);
		leftRoot = (LinearLayout)root.findViewById(R.id.mLeftRoot);
		View passengerView = View.inflate(AppContextUtils.getContext(),
				R.layout.item_plane_eidt_passenger_label, null);
		// The label row is inflated with a null parent, so its XML root layout params are dropped;
		// these params make it span the container's width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		passengerView.setLayoutParams(params);
		titleLabel = (TextView) passengerView.findViewById(R.id.mTitleLabel);
		contentLabel = (TextView) passengerView
				.findViewById(R.id.mContentLabel);
		titleBlock = (LinearLayout) passengerView
				.findViewById(R.id.mTitleLabelBlock);
		titleIcon = (ImageView) passengerView.findViewById(R.id.mTitleIcon);
		rightIcon = (ImageView) passengerView.findViewById(R.id.mRightIcon);
		contentRoot.addView(passengerView);
		return root;
	}
}
