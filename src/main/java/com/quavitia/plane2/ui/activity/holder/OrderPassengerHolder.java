/*
 * Fills an order-detail passenger row with the name, ticket type, ID, an insurance summary and a
 * container of ticket-number rows. bindData first clears the container and then branches on
 * tripType. One-way shows both insurance kinds plus ticket and policy-number rows. Any other trip
 * type shows only accident insurance and splits the ticket id into outbound and return numbers.
 * addTicketRow inflates each row, and joinTicketNos turns a policy list into one comma-separated
 * string.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

import java.util.List;

public class OrderPassengerHolder extends BaseHolder<NewGetOrderDetailEvent.Passenger> {
    @InjectView(id = R.id.mIndexLabel)
    public TextView indexLabel;
    @InjectView(id = R.id.mTitleLabel)
    public TextView titleLabel;
    @InjectView(id = R.id.mSubTitleLabel)
    public TextView subTitleLabel;

    @InjectView(id = R.id.mContentKey0)
    public TextView contentKey0;
    @InjectView(id = R.id.mContentValue0)
    public TextView contentValue0;
    @InjectView(id = R.id.mContentKey1)
    public TextView contentKey1;
    @InjectView(id = R.id.mContent1)
    public LinearLayout contentLayout1;
    @InjectView(id = R.id.ticketContainer)
    private LinearLayout ticketContainer;

    /**
     * Read at bind time; change it before setData or call refresh afterwards.
     */
    private TripType tripType = TripType.ONEWAY;

    @Override
    protected View createView() {
        return View.inflate(AppContextUtils.getAppContext(), R.layout.view_item_plane_order_check_passenger, null);
    }

    @Override
    protected void initView() {
        mode = 1;
    }

    public void setTripType(TripType tripType) {
        this.tripType = tripType;
    }

    @Override
    public void bindData(NewGetOrderDetailEvent.Passenger data) {
        titleLabel.setText(data.getName());
        subTitleLabel.setText(data.getType() == 0 ? "成人票" : "儿童票");
        contentKey0.setText(PlanePassenger2.getCardTypeStr(data.getCardtype()));
        contentValue0.setText(data.getCardnum());
        // Cleared on every bind so that rebinding the same holder does not stack duplicate rows.
        ticketContainer.removeAllViews();

        if (TripType.ONEWAY == tripType) {
            // Negative counts are shown as 0; for example, -1 and 2 give "航意险0份  延误险2份".
            int aaiCount = data.getInsuranceaaicount() > 0 ? data.getInsuranceaaicount() : 0;
            int fdiCount = data.getInsurancefdicount() > 0 ? data.getInsurancefdicount() : 0;
            contentLayout1.setVisibility(View.VISIBLE);
            contentKey1.setText(String.format("航意险%s份  延误险%s份", aaiCount, fdiCount));

            // An empty ticket id adds no row on this branch.
            if (data.getTicketid() != null && !data.getTicketid().isEmpty()) {
                addTicketRow("票号:", data.getTicketid(), LinearLayout.HORIZONTAL);
            }
            if (aaiCount > 0) {
                // Vertical orientation stacks the key above the joined policy numbers, unlike the
                // side-by-side ticket row.
                addTicketRow("航意险保单号:", joinTicketNos(data.getInsuranceaaisn()), LinearLayout.VERTICAL);
            }
            if (fdiCount > 0) {
                addTicketRow("延误险保单号:", joinTicketNos(data.getInsurancefdisn()), LinearLayout.VERTICAL);
            }

        } else {
            int aaicount = data.getInsuranceaaicount() > 0 ? data.getInsuranceaaicount() : 0;
            contentLayout1.setVisibility(View.VISIBLE);
            contentKey1.setText(String.format("航意险%s份", aaicount));

            if (data.getTicketid() != null) {
                // split drops trailing empty strings. So "A,B" gives two rows, "A" or "A," gives
                // one row, "" gives one row with an empty value, and three or more parts give no
                // row.
                String[] ticketid = data.getTicketid().split(",");
                if (ticketid.length == 2) {
                    addTicketRow("去程票号:", ticketid[0], LinearLayout.HORIZONTAL);
                    addTicketRow("返程票号:", ticketid[1], LinearLayout.HORIZONTAL);
                } else if (ticketid.length == 1) {
                    addTicketRow("票号:", ticketid[0], LinearLayout.HORIZONTAL);

                }
            }
        }
    }

    /**
     * Returns "" for a null or empty list, otherwise the elements joined by commas, so ["P1","P2"]
     * becomes "P1,P2"; the final trailing comma is cut off.
     */
    private String joinTicketNos(List<String> aaisns) {
        String joinedTickets = "";
        if (aaisns != null && !aaisns.isEmpty()) {
            StringBuffer ticketbuffer = new StringBuffer();
            for (String sn : aaisns) {
                ticketbuffer.append(sn).append(",");
            }
            if (ticketbuffer.length() > 0) {
                joinedTickets = ticketbuffer.substring(0, ticketbuffer.length() - 1);
            }
        }
        return joinedTickets;
    }

    private void addTicketRow(String ticketNoKey, String ticketNoValue, int ticketOrientation) {
        // Inflated with the container's context and appended in call order, so rows appear in the
        // order bindData requests them.
        View ticketView = android.view.View.inflate(ticketContainer.getContext(),
                R.layout.view_item_plane_order_detail_passenger_ticketno, null);

        LinearLayout ticketRoot = (LinearLayout) ticketView.findViewById(R.id.ticketView);
        ticketRoot.setOrientation(ticketOrientation);
        TextView ticketKe = (TextView) ticketView.findViewById(R.id.ticketKey);
        ticketKe.setText(ticketNoKey);
        TextView ticketValue = (TextView) ticketView.findViewById(R.id.ticketValue);
        ticketValue.setText(ticketNoValue);

        ticketContainer.addView(ticketView);
    }
}
