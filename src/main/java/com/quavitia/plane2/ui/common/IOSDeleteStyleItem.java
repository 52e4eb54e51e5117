/*
 * List row with an optional title, subtitle and two key/value text pairs, plus a delete image and
 * a bottom divider. initView inflates the layout, fills the annotated fields and hides all six
 * text labels. Each setter then writes its text and makes that one label visible, so a label
 * appears only after the caller has set it. Callers attach their own click handling through
 * getDeleteBtn and call isLastView on the final row to drop its divider.
 */
package com.quavitia.plane2.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class IOSDeleteStyleItem extends LinearLayout {

    @InjectView(id = R.id.title)
    private TextView titleLabel;

    @InjectView(id = R.id.subtitle)
    private TextView subTitleLabel;

    @InjectView(id = R.id.content_key0)
    private TextView contentKey0;

    @InjectView(id = R.id.content_value0)
    private TextView contentValue0;

    @InjectView(id = R.id.content_key1)
    private TextView contentKey1;

    @InjectView(id = R.id.content_value1)
    private TextView contentValue1;

    @InjectView(id = R.id.mDeleteBtn)
    private ImageView mDeleteBtn;

    @InjectView(id = R.id.mDivider)
    private ImageView mDivider;

    public LinearLayout rootView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public IOSDeleteStyleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public IOSDeleteStyleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IOSDeleteStyleItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        rootView = (LinearLayout) View.inflate(getContext(), R.layout.view_item_ios_delete_style, null);
        super.addView(rootView);

        // The hiding calls below read the annotated fields, so they must stay after the inject
        // call.
        InjectUtil.inject(this);

        titleLabel.setVisibility(View.GONE);
        subTitleLabel.setVisibility(View.GONE);
        contentKey0.setVisibility(View.GONE);
        contentKey1.setVisibility(View.GONE);
        contentValue0.setVisibility(View.GONE);
        contentValue1.setVisibility(View.GONE);
    }

    public void setTitle(String text){
        titleLabel.setText(text);
        // Setters never hide a label again: passing null or an empty string still leaves it
        // visible. Only initView in this class sets a label to GONE.
        titleLabel.setVisibility(View.VISIBLE);
    }

    public void setSubTitle(String text){
        subTitleLabel.setText(text);
        subTitleLabel.setVisibility(View.VISIBLE);
    }

    public void setContentKey0(String text){
        contentKey0.setText(text);
        contentKey0.setVisibility(View.VISIBLE);
    }

    public void setContentKey1(String text){
        contentKey1.setText(text);
        contentKey1.setVisibility(View.VISIBLE);
    }

    public void setContentValue0(String text){
        contentValue0.setText(text);
        contentValue0.setVisibility(View.VISIBLE);
    }

    public void setContentValue1(String text){
        contentValue1.setText(text);
        contentValue1.setVisibility(View.VISIBLE);
    }

    public ImageView getDeleteBtn(){
        return mDeleteBtn;
    }

    public void isLastView(){
        // Only hides the divider; nothing in this class shows it again.
        mDivider.setVisibility(View.GONE);
    }
}
