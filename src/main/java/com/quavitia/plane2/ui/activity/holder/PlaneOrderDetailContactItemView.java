/*
 * Binds one contact from a fetched order detail to a row built from the same shared passenger-row
 * layout, with the phone number in its first key/value line. initView removes the unused second
 * line and subtitle and sets the captions once. refreshView writes only the name and number for
 * each contact.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneOrderDetailContactItemView
  extends AbsHolder<NewGetOrderDetailEvent.Contact>
{
  @InjectView(id=R.id.mContent1)
  public LinearLayout mContent1;
  @InjectView(id=R.id.mIndexLabel)
  public TextView mIndexLabel;
  @InjectView(id=R.id.mContentKey0)
  public TextView mPhoneLabel;
  @InjectView(id=R.id.mContentValue0)
  public TextView mPhoneNumLabel;
  @InjectView(id=R.id.mSubTitleLabel)
  public TextView mSubTitleLabel;
  @InjectView(id=R.id.mTitleLabel)
  public TextView mTitleLabel;
  
  protected View init()
  {
    return View.inflate(UIUtils.getContext(), R.layout.view_item_plane_order_check_passenger, null);
  }
  
  protected void initView()
  {
    this.level = 1;
    // A contact has no second content line and no subtitle, so both are removed
    // from the layout.
    this.mContent1.setVisibility(View.GONE);
    this.mSubTitleLabel.setVisibility(View.GONE);
    // The layout's first key slot is reused as the fixed phone caption, and its value slot holds
    // the number.
    this.mPhoneLabel.setText("手机");
    this.mIndexLabel.setText("联系人");
  }
  
  public void refreshView(NewGetOrderDetailEvent.Contact data)
  {
    // data must be non-null, because no check is made before reading it.
    this.mTitleLabel.setText(data.getName());
    this.mPhoneNumLabel.setText(data.getPhonenum());
  }
}
