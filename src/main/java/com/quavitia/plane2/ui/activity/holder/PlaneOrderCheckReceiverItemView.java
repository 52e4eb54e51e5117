/*
 * Holds a mailing-information item in the detailed quote, inflating the same layout and binding
 * the same view ids as the passenger item. Its refreshView writes nothing, so the inflated views
 * keep whatever the layout itself supplies.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 详细报价邮寄信息item
 *
 */

public class PlaneOrderCheckReceiverItemView extends AbsHolder<Plane2stCheckPrice.Plane2stReceiver>{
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

    @Override
    protected View init() {
        // Reuses the passenger item layout, so the field names below follow that layout's ids.
        View view= View.inflate(UIUtils.getContext(), R.layout.view_item_plane_order_check_passenger, null);
        return view;
    }

    @Override
    protected void initView() {
        // Sets the inherited level field to 1, as the passenger item does.
        level=1;
    }

    @Override
    public void refreshView(Plane2stCheckPrice.Plane2stReceiver data) {

    }
}
