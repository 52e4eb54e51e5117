/*
 * Builds an item view by inflating a common item layout and inserting an edit-passenger row into
 * its content area. It then keeps references to the title, editor and icons for subclasses, which
 * still supply initView and bindData.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.dalritec.plane.R;

/**
 * 1. 右侧带图标
 * 2. 中间为EditText
 */
public abstract class EditableItemHolder<T> extends BaseHolder<T> {

    /**
     * These fields are assigned in createView rather than injected; they have no initializers, so
     * they keep those values after the BaseHolder constructor returns.
     */
    public TextView titleLabel;
    public EditText editor;
    public ImageView rightIcon;

    public ImageView rightImageView;
    public LinearLayout contentRoot;

    @Override
    protected View createView() {
        ViewGroup rootView = (ViewGroup) View.inflate(AppContextUtils.getAppContext(), R.layout.view_item_common, null);
        rightImageView = (ImageView) rootView.findViewById(R.id.mImageViewRightIcon);
        contentRoot = (LinearLayout) rootView.findViewById(R.id.mContentRoot);

        View itemContentView = View.inflate(AppContextUtils.getAppContext(), R.layout.item_plane_eidt_passenger_edit, null);
        // Full width and wrap-content height make the inserted row span the content root.
        itemContentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        contentRoot.addView(itemContentView);

        titleLabel = (TextView) itemContentView.findViewById(R.id.mTitleLabel);
        editor = (EditText) itemContentView.findViewById(R.id.mEditor);
        rightIcon = (ImageView) itemContentView.findViewById(R.id.mRightIcon);
        return rootView;
    }
}
