/*
 * Binds one passenger of a fetched order detail to a row that shows the passenger's card,
 * insurance counts and a variable list of ticket and policy rows. The insurance text and the
 * ticket rows depend on showType. setShowType must be called before refreshView for anything other
 * than the one-way layout. Each extra row is inflated by addTicketView into ticketContainer.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.dalritec.plane.R;

import java.util.List;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneOrderDetailPassengerItemView
  extends AbsHolder<NewGetOrderDetailEvent.Passenger>
{
  @InjectView(id=R.id.mContentValue0)
  public TextView mCardNumLabel;
  @InjectView(id=R.id.mContentKey0)
  public TextView mCardTypeLabel;
  @InjectView(id=R.id.mContent1)
  public LinearLayout mContent1;
  @InjectView(id=R.id.mIndexLabel)
  public TextView mIndexLabel;
  @InjectView(id=R.id.mContentKey1)
  public TextView mInsuranceCountLabel;
  @InjectView(id=R.id.mSubTitleLabel)
  public TextView mSubTitleLabel;
  @InjectView(id=R.id.mTitleLabel)
  public TextView mTitleLabel;
  /**
   * Defaults to one-way, so without setShowType the row shows both insurance counts and the policy
   * numbers.
   */
  private TripType showType = TripType.ONEWAY;
  @InjectView(id=R.id.ticketContainer)
  private LinearLayout ticketContainer;
  
  protected View init()
  {
    return View.inflate(UIUtils.getContext(), R.layout.view_item_plane_order_check_passenger, null);
  }
  
  protected void initView()
  {
    this.level = 1;
  }
  
  public void refreshView(NewGetOrderDetailEvent.Passenger data)
  {
    this.mTitleLabel.setText(data.getName());
    // Only type 0 is labelled as an adult ticket; any other value is shown as a child ticket.
    this.mSubTitleLabel.setText(data.getType() == 0 ? "成人票" : "儿童票");
    this.mCardTypeLabel.setText(PlanePassenger2.getCardTypeStr(data.getCardtype()));
    this.mCardNumLabel.setText(data.getCardnum());
    // Clearing first keeps a reused row from stacking the previous passenger's ticket rows on top
    // of the new ones.
    this.ticketContainer.removeAllViews();
    if (TripType.ONEWAY == this.showType)
    {
      String content = "航意险%s份  延误险%s份";
      int aaiCount;
      // Counts of zero or below are shown as 0 and add no policy row; for example, -1 becomes 0.
      if (data.getInsuranceaaicount() > 0) {
        aaiCount = data.getInsuranceaaicount();
      } else {
        aaiCount = 0;
      }
      int fdiCount;
      if (data.getInsurancefdicount() > 0) {
        fdiCount = data.getInsurancefdicount();
      } else {
        fdiCount = 0;
      }
      this.mContent1.setVisibility(View.VISIBLE);
      this.mInsuranceCountLabel.setText(String.format(content, new Object[] { Integer.valueOf(aaiCount), Integer.valueOf(fdiCount) }));
      // A null or empty ticket id adds no ticket row.
      if ((data.getTicketid() != null) && (!data.getTicketid().isEmpty())) {
        // Ticket rows are horizontal; policy rows are vertical.
        addTicketView("票号:", data.getTicketid(), LinearLayout.HORIZONTAL);
      }
      if (aaiCount > 0) {
        addTicketView("航意险保单号:", getSn(data.getInsuranceaaisn()), LinearLayout.VERTICAL);
      }
      if (fdiCount > 0) {
        addTicketView("延误险保单号:", getSn(data.getInsurancefdisn()), LinearLayout.VERTICAL);
      }
    }
    else
    {
      String content = "航意险%s份";
      int aaiCount;
      if (data.getInsuranceaaicount() > 0) {
        aaiCount = data.getInsuranceaaicount();
      } else {
        aaiCount = 0;
      }
      this.mContent1.setVisibility(View.VISIBLE);
      this.mInsuranceCountLabel.setText(String.format(content, new Object[] { Integer.valueOf(aaiCount) }));
      // An empty string still splits into one empty element, so it yields a single ticket row with
      // an empty value.
      if (data.getTicketid() != null)
      {
        // round trip orders carry both ticket numbers separated by a comma
        String[] tickets = data.getTicketid().split(",");
        // For "T1,T2" this gives an outbound row T1 and a return row T2. Three or more parts
        // produce no ticket row at all.
        if (tickets.length == 2)
        {
          addTicketView("去程票号:", tickets[0], LinearLayout.HORIZONTAL);
          addTicketView("返程票号:", tickets[1], LinearLayout.HORIZONTAL);
        }
        else if (tickets.length == 1)
        {
          addTicketView("票号:", tickets[0], LinearLayout.HORIZONTAL);
        }
      }
    }
  }
  
  public void setShowType(TripType orderType)
  {
    this.showType = orderType;
  }
  
  /**
   * Joins the policy numbers with commas, so ["P1","P2"] becomes "P1,P2". A null or empty list
   * gives "".
   */
  private String getSn(List<String> insuranceSn)
  {
    if ((insuranceSn == null) || (insuranceSn.isEmpty())) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (String sn : insuranceSn) {
      sb.append(sn).append(",");
    }
    // Each element appends a trailing comma, and the final one is cut off here.
    return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
  }
  
  /**
   * Appends one key/value row to ticketContainer, which refreshView clears first.
   */
  private void addTicketView(String ticketKey, String ticketValue, int orientation)
  {
    View ticketView = View.inflate(this.ticketContainer.getContext(), R.layout.view_item_plane_order_detail_passenger_ticketno, null);
    ((LinearLayout)ticketView.findViewById(R.id.ticketView)).setOrientation(orientation);
    ((TextView)ticketView.findViewById(R.id.ticketKey)).setText(ticketKey);
    ((TextView)ticketView.findViewById(R.id.ticketValue)).setText(ticketValue);
    this.ticketContainer.addView(ticketView);
  }
}
