/*
 * Binds one passenger of a round-trip order to a selectable list row. init inflates the layout,
 * looks up every child view by ID, and makes a click on the row toggle the selection. refreshView
 * copies the passenger's checked flag, identity, insurance counts and ticket numbers into those
 * views. The selection state lives on the data item, so the checkbox and the item stay in step
 * through changeCheckStatus.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.model.InsuranceModel;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerDetailItemRoundHolder
  extends AbsHolder<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger>
{
  public TextView mAaiInsuranceLabel;
  public TextView mCardNumLabel;
  public TextView mCardTypeStrLabel;
  public TextView mFdiInsuranceLabel;
  public CheckBox mLeftIcon;
  public TextView mSubTitleLabel;
  public TextView mTicketSnLabelBackward;
  public TextView mTicketSnLabelForward;
  public ViewGroup mTicketSnLineBackward;
  public ViewGroup mTicketSnLineForward;
  public TextView mTicketSnTextLabelForward;
  public TextView mTitleLabel;
  
  protected View init()
  {
    View view = View.inflate(UIUtils.getContext(), R.layout.holder_plane_passenger_detail_item_round, null);
    // AbsListView params fit a row placed inside a list view.
    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    this.mLeftIcon = ((CheckBox)view.findViewById(R.id.mLeftIcon));
    this.mTitleLabel = ((TextView)view.findViewById(R.id.mTitleLabel));
    this.mSubTitleLabel = ((TextView)view.findViewById(R.id.mSubTitleLabel));
    this.mCardTypeStrLabel = ((TextView)view.findViewById(R.id.content_key0));
    this.mCardNumLabel = ((TextView)view.findViewById(R.id.content_value0));
    // The key1 and value1 slots of the layout are used for the two insurance counts rather than as
    // a key/value pair.
    this.mAaiInsuranceLabel = ((TextView)view.findViewById(R.id.content_key1));
    this.mFdiInsuranceLabel = ((TextView)view.findViewById(R.id.content_value1));
    this.mTicketSnLineForward = ((ViewGroup)view.findViewById(R.id.content2));
    this.mTicketSnTextLabelForward = ((TextView)view.findViewById(R.id.content_key2));
    this.mTicketSnLabelForward = ((TextView)view.findViewById(R.id.content_value2));
    this.mTicketSnLineBackward = ((ViewGroup)view.findViewById(R.id.content3));
    this.mTicketSnLabelBackward = ((TextView)view.findViewById(R.id.content_value3));
    setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        PlanePassengerDetailItemRoundHolder.this.changeCheckStatus();
      }
    });
    return view;
  }
  
  protected void initView() {}
  
  /**
   * Flips the data item's checked flag and mirrors it on the checkbox. It reads getData() without
   * a null check, so it needs a bound item.
   */
  public void changeCheckStatus()
  {
    boolean checked;
    if (!getData().isChecked()) {
      checked = true;
    } else {
      checked = false;
    }
    getData().setChecked(checked);
    this.mLeftIcon.setChecked(checked);
  }
  
  public void refreshView(PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger data)
  {
    if (data != null)
    {
      // The checkbox is restored from the item so that a recycled row shows this passenger's
      // selection.
      this.mLeftIcon.setChecked(data.isChecked());
      this.mTitleLabel.setText(data.getName());
      // Only type 1 shows the child-ticket subtitle. Every other value hides it.
      if (data.getType() == 1)
      {
        this.mSubTitleLabel.setVisibility(View.VISIBLE);
        this.mSubTitleLabel.setText("儿童票");
      }
      else
      {
        this.mSubTitleLabel.setVisibility(View.GONE);
      }
      this.mCardTypeStrLabel.setText(PlanePassenger2.getCardTypeStr(data.getCardtype()));
      this.mCardNumLabel.setText(data.getCardnum());
      setBuyString(data);
      setTicketSn(data);
    }
  }
  
  /**
   * Every branch sets visibility, so a reused row never keeps the previous passenger's insurance
   * line. For example, aaiCount 2 shows the type name for "aai" followed by "2份".
   */
  private void setBuyString(PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger)
  {
    int aaiCount = passenger.getInsuranceaaicount();
    if (aaiCount > 0)
    {
      this.mAaiInsuranceLabel.setVisibility(View.VISIBLE);
      this.mAaiInsuranceLabel.setText(InsuranceModel.InsuranceTypeEnum.getNameByType("aai") + aaiCount + "份");
    }
    else
    {
      this.mAaiInsuranceLabel.setVisibility(View.GONE);
    }
    int fdiCount = passenger.getInsurancefdicount();
    if (fdiCount > 0)
    {
      this.mFdiInsuranceLabel.setVisibility(View.VISIBLE);
      this.mFdiInsuranceLabel.setText(InsuranceModel.InsuranceTypeEnum.getNameByType("fdi") + fdiCount + "份");
    }
    else
    {
      this.mFdiInsuranceLabel.setVisibility(View.GONE);
    }
  }
  
  /**
   * "F,B" shows a forward row with F and a return row with B, and any parts beyond the second are
   * ignored. A single value is shown as one round-trip number, and a null or empty id hides both
   * rows.
   */
  private void setTicketSn(PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger)
  {
    String ticketSn = passenger.getTicketid();
    if ((ticketSn != null) && (!ticketSn.isEmpty()))
    {
      String[] tickets = ticketSn.split(",");
      if (tickets.length >= 2)
      {
        this.mTicketSnLineForward.setVisibility(View.VISIBLE);
        this.mTicketSnTextLabelForward.setText("去程票号");
        this.mTicketSnLabelForward.setText(tickets[0]);
        this.mTicketSnLineBackward.setVisibility(View.VISIBLE);
        this.mTicketSnLabelBackward.setText(tickets[1]);
      }
      else
      {
        this.mTicketSnLineForward.setVisibility(View.VISIBLE);
        // The forward caption is rewritten in both branches because a recycled row may still carry
        // the other caption.
        this.mTicketSnTextLabelForward.setText("往返票号");
        this.mTicketSnLabelForward.setText(tickets[0]);
        this.mTicketSnLineBackward.setVisibility(View.GONE);
      }
    }
    else
    {
      this.mTicketSnLineForward.setVisibility(View.GONE);
      this.mTicketSnLineBackward.setVisibility(View.GONE);
    }
  }
}
