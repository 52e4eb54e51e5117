/*
 * Fills a passenger row of the check-price order view with the name, an adult or child label, the
 * ID type and number, and an insurance summary. The summary depends on tripType, which bindData
 * reads at bind time, so setTripType has to come before setData or be followed by refresh.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.common.TripType;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class CheckPassengerHolder extends BaseHolder<Plane2stCheckPrice.Plane2stPassenger> {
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

    private TripType tripType = TripType.ONEWAY;

    @Override
    protected View createView() {
        return View.inflate(AppContextUtils.getAppContext(), R.layout.view_item_plane_order_check_passenger, null);
    }


    @Override
    protected void initView() {
        mode = 1;
    }

    @Override
    public void bindData(Plane2stCheckPrice.Plane2stPassenger data) {
        titleLabel.setText(data.getName());
        // Type 0 is labelled an adult ticket; any other value is labelled a child ticket.
        subTitleLabel.setText(data.getType() == 0 ? "成人票" : "儿童票");
        contentKey0.setText(PlanePassenger2.getCardTypeStr(data.getCardtype()));
        contentValue0.setText(data.getCardnum());

        contentLayout1.setVisibility(View.VISIBLE);

        String contentstr = "";
        int insuranceaaicount = data.getInsuranceaaicount();
        int insurancefdicount = data.getInsurancefdicount();
        // A count of 0 still prints, as "航意险0份"; only negative counts are dropped.
        if (insuranceaaicount >= 0) {
            contentstr = "航意险" + insuranceaaicount + "份";
        }
        // Delay insurance is appended only for one-way trips: with 1 and 2 copies, one-way gives
        // "航意险1份 延误险2份" and any other trip type gives "航意险1份".
        if (TripType.ONEWAY == tripType && insurancefdicount >= 0) {
            contentstr += " 延误险" + insurancefdicount + "份";
        }
        contentKey1.setText(contentstr);
    }

    public void setTripType(TripType tripType) {
        this.tripType = tripType;
    }
}
