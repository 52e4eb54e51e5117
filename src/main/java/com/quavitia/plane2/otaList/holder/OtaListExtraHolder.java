/*
 * Renders one one-way price row from the item_plane_ota_list layout into five injected views and
 * reports taps on the name block through the default EventBus. createView inflates the layout,
 * initView attaches the click listener, and bindData fills the text fields from an
 * OneWayPriceItem.
 */
package com.quavitia.plane2.otaList.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.model.OneWayPriceItem;
import com.quavitia.plane2.otaList.event.OtaItemClickEvent;
import com.quavitia.plane2.ui.activity.holder.BaseHolder;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class OtaListExtraHolder extends BaseHolder<OneWayPriceItem> {
    @InjectView(id = R.id.ota_name_block)
    View otaNameBlock;

    @InjectView(id = R.id.ota_name)
    TextView otaName;

    @InjectView(id = R.id.price)
    TextView price;

    @InjectView(id = R.id.insurance_price)
    TextView insurancePrice;

    @InjectView(id = R.id.seatspace_type_and_dis)
    TextView seatspaceTypeAndDis;

    @Override
    protected View createView() {
        return View.inflate(AppContextUtils.getContext(), R.layout.item_plane_ota_list, null);
    }

    @Override
    protected void initView() {
        otaNameBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getData() is read when the tap happens, so the event carries whatever item is
                // bound at that moment; this holder posts only type 1.
                EventBus.getDefault().post(new OtaItemClickEvent(1, getData()));
            }
        });
    }

    @Override
    public void bindData(OneWayPriceItem item) {
        // A null item leaves the views showing their previous text.
        if (item != null) {
            // The cast truncates toward zero, so a price of 1299.9 shows as "1299".
            String priceValue = "" + (int) item.getPrice();
            int insurancePriceValue = (int) item.getInsurancePrice();
            String insurancePriceValueText = "";
            // Values below 1 truncate to 0 and leave the field empty; 30.0 shows as "+30".
            if (insurancePriceValue > 0) {
                insurancePriceValueText = "+" + insurancePriceValue;
            }
            String seatspaceTypeAndDisText = "";
            if (!TextUtils.isEmpty(item.getSeatSpace())) {
                // Seat space and dis are joined with no separator: "A" and "B" give "AB", and
                // either one alone shows by itself.
                seatspaceTypeAndDisText = seatspaceTypeAndDisText + item.getSeatSpace();
            }
            if (!TextUtils.isEmpty(item.getDis())) {
                seatspaceTypeAndDisText = seatspaceTypeAndDisText + item.getDis();
            }
            // The name comes from the item's insurance object, which must be non-null here or this
            // line throws.
            otaName.setText(item.getInsurance().getName() );
            price.setText(priceValue);
            insurancePrice.setText(insurancePriceValueText);
            seatspaceTypeAndDis.setText(seatspaceTypeAndDisText);
        }
    }
}
