/*
 * Shows one passenger in the detailed quote: name, adult or child ticket, ID type and number, and
 * a line of insurance counts. setShowType controls whether the delay insurance count appears. It
 * defaults to one way and must be set before refreshView to take effect.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.common.TripType;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 详细报价乘机人item
 *
 */

public class PlaneOrderCheckPassengerItemView extends AbsHolder<Plane2stCheckPrice.Plane2stPassenger>{
    @InjectView(id=R.id.mTitleLabel)
    public TextView mTitleLabel;

    @InjectView(id=R.id.mSubTitleLabel)
    public TextView mSubTitleLabel;

    @InjectView(id=R.id.mIndexLabel)
    public TextView mIndexLabel;

    @InjectView(id=R.id.mContentKey0)
    public TextView mCardTypeLabel;

    @InjectView(id=R.id.mContentValue0)
    public TextView mCardNumLabel;

    @InjectView(id=R.id.mContent1)
    public LinearLayout mContent1;

    @InjectView(id=R.id.mContentKey1)
    public TextView mInsuranceCountLabel;

    private TripType showType=TripType.ONEWAY;

    @Override
    protected View init() {
        View view= View.inflate(UIUtils.getContext(), R.layout.view_item_plane_order_check_passenger, null);
        return view;
    }

    @Override
    protected void initView() {
        // Sets the inherited level field to 1 when the views are set up.
        level=1;
    }

    @Override
    public void refreshView(Plane2stCheckPrice.Plane2stPassenger data) {
        mTitleLabel.setText(data.getName());
        // Type 0 is shown as an adult ticket; every other value shows as a child ticket.
        mSubTitleLabel.setText(data.getType()==0?"成人票":"儿童票");
        mCardTypeLabel.setText(PlanePassenger2.getCardTypeStr(data.getCardtype()));
        mCardNumLabel.setText(data.getCardnum());

        mContent1.setVisibility(View.VISIBLE);
        int aaicount=data.getInsuranceaaicount();
        int fdicount=data.getInsurancefdicount();

        // Example: counts 1 and 2 on a one-way trip give "航意险1份 延误险2份"; any other trip type gives
        // "航意险1份"; negative counts are left out.
        String str="";
        if(aaicount>=0)
            str+="航意险"+aaicount+"份";
        if(TripType.ONEWAY==showType){
            if(fdicount>=0)
                str+=" 延误险" +fdicount+"份";
        }

        mInsuranceCountLabel.setText(str);
    }

    public void setShowType(TripType orderType){
        this.showType=orderType;
    }
}
