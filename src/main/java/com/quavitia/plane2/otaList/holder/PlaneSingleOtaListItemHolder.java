/*
 * Binds one one-way price offer to a row of the OTA list, using the same layout and click
 * behaviour as the round-trip holder. init inflates the row, initView makes a tap on the name
 * block post an OTAListEvent with code 1 and the current data on the default EventBus, and
 * refreshView writes the name, price, insurance and cabin-plus-discount text.
 */
package com.quavitia.plane2.otaList.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.model.ListSinglePriceModel;
import com.quavitia.plane2.otaList.event.OTAListEvent;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneSingleOtaListItemHolder extends AbsHolder<ListSinglePriceModel> {
    @InjectView(id = R.id.ota_name)
    TextView otaNameView;
    @InjectView(id = R.id.price)
    TextView priceView;
    @InjectView(id = R.id.insurance_price)
    TextView insPriceView;
    @InjectView(id = R.id.seatspace_type_and_dis)
    TextView disInfoView;
    @InjectView(id = R.id.ota_name_block)
    View otaBlockView;

    @Override
    protected View init() {
        return View.inflate(UIUtils.getContext(), R.layout.item_plane_ota_list, null);
    }

    @Override
    protected void initView() {
        otaBlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OTAListEvent(1, getData()));
            }
        });
    }

    @Override
    public void refreshView(ListSinglePriceModel data) {
        // A null model leaves the previous row text in place.
        if (data != null) {
            // The int cast truncates the price, so 899.5 is shown as "899".
            String price = "" + ((int) data.getPrice());
            // Insurance appears with a leading "+" only when its truncated value is above zero.
            // For example, 20.9 gives "+20" and 0.4 gives "".
            String insPrice = (int) data.getInsurancePrice() <= 0 ? ""
                    : "+" + ((int) data.getInsurancePrice());
            String disInfo = "";
            // Cabin name and discount are joined with no separator, so cabin "Y" and discount "D"
            // give "YD". When both are empty the field is blank.
            if (!TextUtils.isEmpty(data.getCabinName())) {
                disInfo = disInfo + data.getCabinName();
            }
            if (!TextUtils.isEmpty(data.getDiscount())) {
                disInfo = disInfo + data.getDiscount();
            }

            otaNameView.setText(data.getOta().getName());
            priceView.setText(price);
            insPriceView.setText(insPrice);
            disInfoView.setText(disInfo);
        }
    }
}
