/*
 * Binds one passenger of a single-trip order detail to a selectable list row. init inflates the
 * layout, caches each child view, and turns a row click into a toggle of the passenger's checked
 * flag. refreshView fills the identity, the insurance counts and one ticket line from the
 * passenger item. The checkbox always mirrors the flag stored on the data item.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.model.InsuranceModel;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerDetailItemSingleHolder
  extends AbsHolder<NewGetOrderDetailEvent.Passenger>
{
  public TextView mAaiInsuranceLabel;
  public TextView mCardNumLabel;
  public TextView mCardTypeStrLabel;
  public TextView mFdiInsuranceLabel;
  public CheckBox mLeftIcon;
  public TextView mSubTitleLabel;
  public TextView mTicketSnLabel;
  public ViewGroup mTicketSnLine;
  public TextView mTitleLabel;
  
  protected View init()
  {
    View view = View.inflate(UIUtils.getContext(), R.layout.holder_plane_passenger_detail_item_single, null);
    // AbsListView params fit a row placed inside a list view.
    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    this.mLeftIcon = ((CheckBox)view.findViewById(R.id.mLeftIcon));
    this.mTitleLabel = ((TextView)view.findViewById(R.id.mTitleLabel));
    this.mSubTitleLabel = ((TextView)view.findViewById(R.id.mSubTitleLabel));
    this.mCardTypeStrLabel = ((TextView)view.findViewById(R.id.content_key0));
    this.mCardNumLabel = ((TextView)view.findViewById(R.id.content_value0));
    // The key1 and value1 slots carry the accident and delay insurance counts, each shown or
    // hidden on its own.
    this.mAaiInsuranceLabel = ((TextView)view.findViewById(R.id.content_key1));
    this.mFdiInsuranceLabel = ((TextView)view.findViewById(R.id.content_value1));
    this.mTicketSnLine = ((ViewGroup)view.findViewById(R.id.content2));
    this.mTicketSnLabel = ((TextView)view.findViewById(R.id.content_value2));
    setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        PlanePassengerDetailItemSingleHolder.this.changeCheckStatus();
      }
    });
    return view;
  }
  
  protected void initView() {}
  
  /**
   * Inverts the bound item's checked flag and updates the checkbox to match. getData() must be
   * non-null when the row is clicked.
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
  
  public void refreshView(NewGetOrderDetailEvent.Passenger data)
  {
    if (data != null)
    {
      // Setting the checkbox from the item keeps recycled rows from showing another passenger's
      // selection.
      this.mLeftIcon.setChecked(data.isChecked());
      this.mTitleLabel.setText(data.getName());
      // Type 1 shows the child-ticket subtitle; any other type hides it.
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
   * A count of zero or less hides its label. For example, fdiCount 3 shows the "fdi" type name
   * followed by "3份".
   */
  private void setBuyString(NewGetOrderDetailEvent.Passenger passenger)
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
   * The ticket id is shown whole without splitting, so "T1,T2" appears as one line. A null or
   * empty id hides the line.
   */
  private void setTicketSn(NewGetOrderDetailEvent.Passenger passenger)
  {
    String ticketSn = passenger.getTicketid();
    if ((ticketSn != null) && (!ticketSn.isEmpty()))
    {
      this.mTicketSnLine.setVisibility(View.VISIBLE);
      this.mTicketSnLabel.setText(ticketSn);
      return;
    }
    this.mTicketSnLine.setVisibility(View.GONE);
  }
}
