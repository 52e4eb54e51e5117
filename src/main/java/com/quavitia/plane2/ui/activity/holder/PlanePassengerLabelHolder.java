/*
 * Builds the shared row layout for the passenger-form labels. init inflates a common container,
 * keeps its root views, inflates a title-and-content item, and puts that item inside mContentRoot.
 * Subclasses fill in the returned view through the public title, content and icon fields, which
 * are only set after init has run.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.dalritec.plane.R;

/**
 * 乘机人模块的乘客信息模块
 * 标签模块
 */
public abstract class PlanePassengerLabelHolder<T> extends AbsHolder<T> {
	//公共布局根节点
	public LinearLayout mContentRoot;
	public ImageView mImageViewRightIcon;
	public LinearLayout  mMiddleRoot,mLeftRoot;
	//标题与内容标签
	public TextView mTitle,mContentLabel;
	public LinearLayout mTitleBlock;
	public ImageView mTitleIcon;
	public ImageView mRightIcon;
	
	@Override
	protected View init() {
		ViewGroup view = (ViewGroup) View.inflate(UIUtils.getContext(), R.layout.view_item_common, null);
		mContentRoot=(LinearLayout) view.findViewById(R.id.mContentRoot);
		mImageViewRightIcon=(ImageView) view.findViewById(R.id.mImageViewRightIcon);
		mMiddleRoot=(LinearLayout) view.findViewById(R.id.mMiddleRoot);
		mLeftRoot=(LinearLayout) view.findViewById(R.id.mLeftRoot);
		
		// The item is inflated without a parent, so it gets no layout params of its own; the next
		// line sets full width and wrap-content height before it is added.
		View itemView=View.inflate(UIUtils.getContext(), R.layout.item_plane_eidt_passenger_label, null);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTitle=(TextView) itemView.findViewById(R.id.mTitleLabel);
        mContentLabel=(TextView) itemView.findViewById(R.id.mContentLabel);
        mTitleBlock=(LinearLayout) itemView.findViewById(R.id.mTitleLabelBlock);
        mTitleIcon=(ImageView) itemView.findViewById(R.id.mTitleIcon);
        mRightIcon=(ImageView) itemView.findViewById(R.id.mRightIcon);
        
        // The item only shows once it is attached to the container's content root, and the
        // container root is what the holder returns.
        mContentRoot.addView(itemView);
		return view;
	}

}
