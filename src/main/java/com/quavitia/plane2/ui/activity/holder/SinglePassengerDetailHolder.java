/*
 * Displays one order-detail passenger as a checkable row with the name, a child label, the ID,
 * insurance counts and the ticket id. createView looks up views by id and installs a click
 * listener that calls toggleChecked. The checked flag is stored on the passenger, so bindData
 * restores the checkbox from it. setData must have supplied a passenger before toggleChecked runs.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.dalritec.plane.R;

public class SinglePassengerDetailHolder extends BaseHolder<NewGetOrderDetailEvent.Passenger> {

    public CheckBox checkBox;
    public TextView titleLabel;
    public TextView subTitleLabel;

    public TextView contentKey0;
    public TextView contentValue0;

    public TextView contentKey1;
    public TextView contentValue1;


    public ViewGroup content2Group;
    public TextView contentValue2;


    @Override
    protected View createView() {
        View contentView = View.inflate(AppContextUtils.getAppContext(),
                R.layout.holder_plane_passenger_detail_item_single, null);
        // List-row layout params: full width, content height.
        contentView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT)
        );
        checkBox = (CheckBox) contentView.findViewById(R.id.mLeftIcon);
        titleLabel = (TextView) contentView.findViewById(R.id.mTitleLabel);
        subTitleLabel = (TextView) contentView.findViewById(R.id.mSubTitleLabel);

        contentKey0 = (TextView) contentView.findViewById(R.id.content_key0);
        contentValue0 = (TextView) contentView.findViewById(R.id.content_value0);

        contentKey1 = (TextView) contentView.findViewById(R.id.content_key1);
        contentValue1 = (TextView) contentView.findViewById(R.id.content_value1);

        content2Group = (ViewGroup) contentView.findViewById(R.id.content2);
        contentValue2 = (TextView) contentView.findViewById(R.id.content_value2);

        // Stored in BaseHolder only; this holder does not attach it to a view itself.
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked();
            }
        });
        return contentView;
    }

    @Override
    protected void initView() {
    }

    /**
     * Updates the passenger flag before the checkbox so that the data and the view stay in step
     * after rebinding.
     */
    public void toggleChecked() {
        boolean isChecked = !getData().isChecked();
        getData().setChecked(isChecked);
        checkBox.setChecked(isChecked);
    }

    @Override
    public void bindData(NewGetOrderDetailEvent.Passenger passenger) {
        // Returning early keeps the previous bind's content on screen.
        if (passenger == null) {
            return;
        }
        checkBox.setChecked(passenger.isChecked());
        titleLabel.setText(passenger.getName());

        // Only type 1 is labelled as a child ticket; any other type hides the subtitle.
        if (passenger.getType() == 1) {
            subTitleLabel.setVisibility(View.VISIBLE);
            subTitleLabel.setText("儿童票");
        } else {
            subTitleLabel.setVisibility(View.GONE);
        }

        contentKey0.setText(PlanePassenger2.getCardTypeStr(passenger.getCardtype()));
        contentValue0.setText(passenger.getCardnum());

        bindInsurance(passenger);
        bindTicketNos(passenger);
    }

    private void bindInsurance(NewGetOrderDetailEvent.Passenger passenger) {
        String nameStr;

        // Each insurance kind hides its own view when its count is 0 or less. For example, counts
        // 0 and 3 hide contentKey1 and show the display name for code fdi followed by "3份" in
        // contentValue1.
        int aaiCount = passenger.getInsuranceaaicount();
        if (aaiCount > 0) {
            contentKey1.setVisibility(View.VISIBLE);
            nameStr = InsuranceItem.InsuranceCodeNames.nameOfCode("aai");
            contentKey1.setText(nameStr + aaiCount + "份");
        } else {
            contentKey1.setVisibility(View.GONE);
        }

        int fdiCount = passenger.getInsurancefdicount();
        if (fdiCount > 0) {
            contentValue1.setVisibility(View.VISIBLE);
            nameStr = InsuranceItem.InsuranceCodeNames.nameOfCode("fdi");
            contentValue1.setText(nameStr + fdiCount + "份");
        } else {
            contentValue1.setVisibility(View.GONE);
        }
    }

    private void bindTicketNos(NewGetOrderDetailEvent.Passenger passenger) {
        // The whole id string is shown unsplit, so "T1,T2" appears as is; a null or empty id hides
        // the row.
        String tickets = passenger.getTicketid();
        if (tickets == null
                || tickets.isEmpty()) {
            content2Group.setVisibility(View.GONE);
        } else {
            content2Group.setVisibility(View.VISIBLE);
            contentValue2.setText(tickets);
        }
    }
}
