/*
 * Dialog-style screen for one one-way price item. It shows the agent name, the price, any
 * insurance surcharge, and the seat space joined with the discount text, then requests the agent's
 * detail tips keyed by its sign. The tips replace the spinner when the matching event reaches
 * onEventMainThread. Tapping the backdrop closes with no result, while book returns the same item
 * with RESULT_OK. EventBus registration in onCreate and removal in onDestroy bracket the handler.
 */
package com.quavitia.plane2.otaList;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.eventbus.GetOTADetailSimplifyEvent;
import com.quavitia.plane2.model.OneWayPriceItem;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneSingleOTAListDialogActivity extends BaseActivity
{

    private OneWayPriceItem priceItem;
    @InjectView(id = R.id.progressbar)
    private ViewGroup progressBar;
    @InjectView(id = R.id.tips)
    private TextView tipsView;
    private String pageCode = "m.jipiao.resultdetail";

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dialog_ota);
        EventBus.getDefault().register(this);

        // The intent must carry a OneWayPriceItem under "priceModel", which is how start builds
        // it.
        priceItem = (OneWayPriceItem) getIntent().getSerializableExtra("priceModel");
        OtaInfo ota = priceItem.getInsurance();

        // Prices are cut to int for display, so 99.9 shows "99". An insurance price below 1 casts
        // to 0 or less and leaves the surcharge text empty.
        String price = (int) priceItem.getPrice() + "";
        String priceInsurance = "+" + (int) priceItem.getInsurancePrice();
        priceInsurance = (int) priceItem.getInsurancePrice() <= 0 ? "" : priceInsurance;

        // Seat space and discount are joined with no separator, so "Y" and "85% off" show as "Y85%
        // off". If either is empty, only the other shows.
        String seatSpace = "";
        if (!TextUtils.isEmpty(priceItem.getSeatSpace()))
        {
            seatSpace += priceItem.getSeatSpace();
        }
        String typeAndDis = seatSpace;
        if (!TextUtils.isEmpty(priceItem.getDis()))
        {
            typeAndDis += priceItem.getDis();
        }

        ((TextView) (findViewById(R.id.mTitleLabel))).setText(ota.getName());
        ((TextView) (findViewById(R.id.price))).setText(price);
        ((TextView) (findViewById(R.id.insurance_price))).setText(priceInsurance);
        ((TextView) (findViewById(R.id.seatspace_type_and_dis))).setText("" + typeAndDis);

        findViewById(R.id.container).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AnalystManager.trackPage(pageCode, "resultdetail_exit_tuigaiqian");
                finish();

            }
        });
        findViewById(R.id.book_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalystManager.trackPage(pageCode, "resultdetail_tuigaiqian_book");
                Intent intent = new Intent();
                intent.putExtra("priceModel", priceItem);
                setResult(RESULT_OK, intent);

                finish();

            }
        });

        // Events of the class passed in this call are picked up by onEventMainThread below.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sign", ota.getSign());
        HttpExecutor.getInstance().getRequest(this, "getOTADetailsimplify", params, GetOTADetailSimplifyEvent.class,
                null, this);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        priceItem = null;
    }

    /**
     * apiCode 10000 counts as success. On any other code the tips stay empty, but the view is
     * still shown and the spinner hidden, so loading always ends.
     */
    public void onEventMainThread(GetOTADetailSimplifyEvent simplifyEvent)
    {
        String tips = "";
        if (simplifyEvent.getApiCode() == 10000)
        {
            tips = simplifyEvent.getData().getPd();
            // Only one trailing newline is removed: "No refund\n" becomes "No refund", and "a\n\n"
            // becomes "a\n".
            int len = tips.length();
            // Drop the trailing line break from the tips text
            if (len >= 1 && tips.substring(len - 1, len).equals("\n"))
            {
                tips = tips.substring(0, len - 1);
            }
        }
        tipsView.setText(tips);
        tipsView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the dialog with request code 1. Book hands the item back under the same "priceModel"
     * key.
     */
    public static void start(final Activity activity, OneWayPriceItem priceItem)
    {
        Intent intent = new Intent(activity, PlaneSingleOTAListDialogActivity.class);
        intent.putExtra("priceModel", priceItem);
        activity.startActivityForResult(intent, 1);
    }

}
