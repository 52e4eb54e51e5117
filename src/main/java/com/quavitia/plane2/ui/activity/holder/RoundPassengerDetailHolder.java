/*
 * Displays one passenger of a round-trip order detail as a checkable row with the name, a child
 * label, the ID, insurance counts and outbound and return ticket numbers. Views are looked up by
 * id in createView, which also installs a click listener that calls toggleChecked. The checked
 * state lives on the passenger object, so bindData restores the checkbox from the data and
 * toggleChecked updates the data and the checkbox together. Both need setData to have supplied a
 * passenger first.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.dalritec.plane.R;

public class RoundPassengerDetailHolder extends
        BaseHolder<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> {

    public CheckBox checkBox;
    public TextView titleLabel;
    public TextView subTitleLabel;

    public TextView contentKey0;
    public TextView contentValue0;

    public TextView contentKey1;
    public TextView contentValue1;


    public ViewGroup content2Group;
    public TextView contentKey2;
    public TextView contentValue2;

    public ViewGroup content3Group;
    public TextView contentValue3;


    @Override
    protected View createView() {
        View contentView = View.inflate(AppContextUtils.getAppContext(), R.layout.holder_plane_passenger_detail_item_round, null);
        // AbsListView layout params fit the view to a list row: full width, content height.
        contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        checkBox = (CheckBox) contentView.findViewById(R.id.mLeftIcon);
        titleLabel = (TextView) contentView.findViewById(R.id.mTitleLabel);
        subTitleLabel = (TextView) contentView.findViewById(R.id.mSubTitleLabel);

        contentKey0 = (TextView) contentView.findViewById(R.id.content_key0);
        contentValue0 = (TextView) contentView.findViewById(R.id.content_value0);

        contentKey1 = (TextView) contentView.findViewById(R.id.content_key1);
        contentValue1 = (TextView) contentView.findViewById(R.id.content_value1);

        content2Group = (ViewGroup) contentView.findViewById(R.id.content2);
        contentKey2 = (TextView) contentView.findViewById(R.id.content_key2);
        contentValue2 = (TextView) contentView.findViewById(R.id.content_value2);

        content3Group = (ViewGroup) contentView.findViewById(R.id.content3);
        contentValue3 = (TextView) contentView.findViewById(R.id.content_value3);

        // Stored in BaseHolder; this holder does not attach it to a view itself.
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
     * Flips the flag on the bound passenger first, then mirrors it to the checkbox; getData() must
     * be non-null.
     */
    public void toggleChecked() {
        boolean isChecked = !getData().isChecked();
        getData().setChecked(isChecked);
        checkBox.setChecked(isChecked);
    }

    @Override
    public void bindData(PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger) {
        // A null passenger leaves whatever the previous bind displayed.
        if (passenger == null) {
            return;
        }
        checkBox.setChecked(passenger.isChecked());
        titleLabel.setText(passenger.getName());

        // Only type 1 gets the child label; any other type hides the subtitle entirely.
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

    private void bindInsurance(PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger) {
        String nameStr;

        // Accident insurance goes into contentKey1 and delay insurance into contentValue1, and
        // each is hidden on its own when its count is 0 or less. For example, counts 2 and 0 show
        // only the display name for code aai followed by "2份".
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

    private void bindTicketNos(PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger) {
        String tickets = passenger.getTicketid();
        // A null or empty ticket id hides both ticket rows.
        if (tickets == null
                || tickets.isEmpty()) {
            content2Group.setVisibility(View.GONE);
            content3Group.setVisibility(View.GONE);
        } else {
            String[] ticketNos = tickets.split(",");
            // With two or more comma parts, the first is the outbound number, the second goes into
            // content3, and any extra parts are ignored: "T1,T2,T3" shows T1 and T2.
            if (ticketNos.length >= 2) {
                content2Group.setVisibility(View.VISIBLE);
                contentKey2.setText("去程票号");
                contentValue2.setText(ticketNos[0]);

                content3Group.setVisibility(View.VISIBLE);
                contentValue3.setText(ticketNos[1]);
            } else {
                // A single part is labelled as a round-trip ticket number, and the second row is
                // hidden.
                content2Group.setVisibility(View.VISIBLE);
                contentKey2.setText("往返票号");
                contentValue2.setText(ticketNos[0]);

                content3Group.setVisibility(View.GONE);
            }
        }
    }
}
