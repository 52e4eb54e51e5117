/*
 * Shows the order-check page's price breakdown and pay-now button, fed by bindPriceEvent with a
 * Plane2stCheckPrice. refreshPriceDetail clears the row container, then groupPassengers sorts
 * passengers by type and insurance, and addPriceItems inflates one row per fare, tax and extra
 * fee, all read from checkPrice. Paying takes two steps. onSubmitOrder stores request parameters
 * in the CheckPriceSession singleton and asks the server for activities. The GetActivityEvent
 * reply then either shows those activities or calls requestPriceCheck, which sets
 * PlaneOrderCheckActivity.payPending and submits the session. bindPriceEvent must run before any
 * of these, since every step reads checkPrice.
 */
package com.quavitia.plane2.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.GetActivityEvent;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.plane2.ui.activity.PlaneOrderCheckActivity;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaneCheckPriceAndNextBtnFragment extends PlanePriceAndNextBtnFragment {
    /**
     * These four labels are reassigned for each row and end up pointing at the last row added.
     */
    private TextView priceTypeLabel2;
    private TextView priceLabel2;
    private TextView countLabel;
    private TextView additionalLabel;

    /**
     * Shown amount, kept so initData can display a total that was bound before the view existed.
     */
    private int totalAmount3 = 0;

    private ArrayList<Plane2stCheckPrice.Plane2stPassenger> pendingAdults = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
    private ArrayList<Plane2stCheckPrice.Plane2stPassenger> pendingChildren = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
    private String analyticsPage = "m.jipiao.pay";

    private List<Plane2stCheckPrice.Plane2stPassenger> passengerList;
    /**
     * The four groups are filled by groupPassengers and read by addPriceItems; they are null until
     * the first grouping, so grouping has to come first.
     */
    private ArrayList<Plane2stCheckPrice.Plane2stPassenger> adultPassengers2;
    private ArrayList<Plane2stCheckPrice.Plane2stPassenger> adultNoPackagePassengers;
    private ArrayList<Plane2stCheckPrice.Plane2stPassenger> childNoPackagePassengers;
    private ArrayList<Plane2stCheckPrice.Plane2stPassenger> childPassengers2;
    /**
     * Set only by bindPriceEvent; every price, fee and submit step reads it.
     */
    private Plane2stCheckPrice checkPrice;
    /**
     * fdiCount sums the delay insurance copies of all passengers; fdiPrice holds the unit price of
     * the last passenger who had any.
     */
    private int fdiCount;
    private int fdiPrice;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        submitOrderBtn.setText("立即支付");
        // Shows any total bound before the view was created.
        amountLabel.setText(totalAmount3 + "");
    }

    // 支付按钮事件
    @Override
    public void onSubmitOrder(View view) {
        AnalystManager.trackPage(analyticsPage, "suretopay_paynow");
        // Each field is copied from the bound check result.
        Plane3stCheckPriceRequestParams pcp = new Plane3stCheckPriceRequestParams();
        pcp.setBackdm(checkPrice.getBackdm());
        pcp.setOrderamount("" + checkPrice.getOrderprice().getAmount());
        pcp.setOrderrealamount("" + checkPrice.getOrderprice().getRealamount());
        pcp.setOrderid(checkPrice.getOrderid());
        pcp.setOtamode(checkPrice.getOtamode());
        pcp.setPaytype("alipay");
        pcp.setPnr(checkPrice.getPnr());
        pcp.setPrice(checkPrice.getPrice());
        pcp.setSessid(checkPrice.getSessid());
        pcp.setSiteno(checkPrice.getSiteno());
        pcp.setStaticdata(checkPrice.getStaticdata());
        // Stored before the request, because requestPriceCheck, reached from the reply handler,
        // submits the session that holds these parameters.
        CheckPriceSession.getInstance().setThirdParams(pcp);
        // Registered here so the GetActivityEvent reply can reach onEventMainThread; the check
        // stops repeated taps from registering twice, which greenrobot EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", checkPrice.getOrderid());
        HttpExecutor.getInstance().getRequest(getActivity(), "GetActivity", params, GetActivityEvent.class, null, this);
    }

    @Override
    public void requestPriceCheck() {
        // Static flag shared with PlaneOrderCheckActivity, set before the session is submitted.
        PlaneOrderCheckActivity.payPending = true;
        CheckPriceSession.getInstance().submit();
    }

    // 取活动
    public void onEventMainThread(GetActivityEvent event) {
        // Only code 10000 is parsed; any other code, or a success with no activities, goes
        // straight to the price check.
        if (event.getApiCode() == 10000) {
            event.parse();
            if (event.getActs().size() == 0) {
                requestPriceCheck();
            } else {
                // 显示可用的活动
                showActivities(event.getActs(), checkPrice.getOrderid());
            }
        } else {
            requestPriceCheck();
        }
    }

    @Override
    protected int getPostFee() {
        // express must be numeric once ￥ and spaces are removed, e.g. "￥ 30" gives 30. There is no
        // catch here, so a null or non-numeric value throws.
        return Integer.valueOf(checkPrice.getOrderprice().getExpress().trim().replace("￥", "").replace(" ", ""));
    }

    /**
     * 展开显示详情
     */
    @Override
    public void refreshPriceDetail(View animatedView) {
        AnalystManager.trackPage(analyticsPage, "suretopay_price");
        // Cleared so each expansion rebuilds the rows instead of adding to the old ones.
        getPriceContainer().removeAllViews();
        List<Plane2stCheckPrice.Plane2stPassenger> data = getPassengerList();
        // Without passengers, no rows are added.
        if (data != null && data.size() > 0) {
            this.groupPassengers(data);
            this.addPriceItems();
        }
    }

    public void setPassengerList(List<Plane2stCheckPrice.Plane2stPassenger> data) {
        this.passengerList = data;
    }

    public List<Plane2stCheckPrice.Plane2stPassenger> getPassengerList() {
        return passengerList;
    }

    /**
     * The label is null before the view exists; initData shows the stored value later.
     */
    public void setTotalAmount(int totalAmount) {
        this.totalAmount3 = totalAmount;
        if (amountLabel != null) {
            amountLabel.setText(totalAmount + "");
        }
    }

    @Override
    protected String getFuelTax(int type) {
        // type==0 为成人票，否则为儿童票
        return null;
    }

    @Override
    protected String getAirportFee(int type) {
        // type==0 为成人票，否则为儿童票
        return null;
    }

    @Override
    protected String getPassengerPrice(PlanePassenger2 p) {
        return null;
    }

    public void bindPriceEvent(Plane2stCheckPriceEvent event) {
        // The shown total is the order's real amount; the passenger list and checkPrice come from
        // the same event data.
        this.setTotalAmount(event.getData().getOrderprice().getRealamount());
        this.setPassengerList(event.getData().getPassengerinfo());
        this.setCheckPrice(event.getData());
    }

    private void setCheckPrice(Plane2stCheckPrice checkPrice) {
        this.checkPrice = checkPrice;
    }

    /**
     * Sorts the passengers into the lists addPriceItems reads: adults and children, each with and
     * without accident insurance, and tallies the delay insurance copies and their unit price.
     */
    @Override
    protected void groupPassengers(List<? extends PlanePassenger2> passengers) {
        // New lists on every call, so a repeated refresh does not carry passengers over from the
        // last one.
        adultPassengers2 = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
        adultNoPackagePassengers = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
        childPassengers2 = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
        childNoPackagePassengers = new ArrayList<Plane2stCheckPrice.Plane2stPassenger>();
        // Only the count is reset; fdiPrice keeps its old value, but its row appears only while
        // fdiCount is positive.
        fdiCount = 0;
        for (PlanePassenger2 p : passengers) {
            // Every passenger must be a Plane2stPassenger, or the cast throws ClassCastException.
            Plane2stCheckPrice.Plane2stPassenger passenger = (Plane2stCheckPrice.Plane2stPassenger) p;
            if (passenger.getInsurancefdicount() > 0) {
                fdiCount += passenger.getInsurancefdicount();
                fdiPrice = passenger.getInsurancefdiprice();
            }
            // Example: an adult with 1 accident copy and 2 delay copies at 20, an adult with
            // neither, and a child with 1 accident copy and 1 delay copy at 20. This gives one
            // insured adult, one uninsured adult, one insured child, fdiCount 3 and fdiPrice 20.
            boolean insured = passenger.getInsuranceaaicount() > 0;
            // Type 0 is an adult and 1 a child; any other type goes into no list and gets no row.
            if (passenger.getType() == 0) {
                if (insured) {
                    adultPassengers2.add(passenger);
                } else {
                    adultNoPackagePassengers.add(passenger);
                }
            }
            if (passenger.getType() == 1) {
                if (insured) {
                    childPassengers2.add(passenger);
                } else {
                    childNoPackagePassengers.add(passenger);
                }
            }
        }
    }

    @Override
    protected void addPriceItems() {
        // Row order: insured adults, uninsured adults, adult taxes, insured children, uninsured
        // children, child fuel tax, then the extras under a divider.
        if (adultPassengers2.size() > 0) {
            View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel2.setText("成人票");
            priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
            // Prices arrive as strings, are parsed as float and then truncated, so "899.5" shows
            // ￥899; a non-numeric string throws NumberFormatException.
            priceLabel2.setText("￥" + (int) Float.parseFloat(checkPrice.getPrice().getAdultprice()));
            countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
            countLabel.setText("X" + adultPassengers2.size() + "人");
            additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
            additionalLabel.setVisibility(View.INVISIBLE);
            getPriceContainer().addView(priceItemView);
        }
        if (adultNoPackagePassengers.size() > 0) {
            View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel2.setText("成人票");
            priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
            priceLabel2.setText("￥" + (int) Float.parseFloat(checkPrice.getPrice().getAdultnopackageprice()));
            countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
            countLabel.setText("X" + adultNoPackagePassengers.size() + "人");
            additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
            // The extra label marks these passengers as having no accident insurance (无航意险).
            additionalLabel.setText("无航意险");
            getPriceContainer().addView(priceItemView);
        }
        if (adultPassengers2.size() + adultNoPackagePassengers.size() > 0) {
            View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel2.setText("机建+燃油");
            priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
            // Airport fee and fuel tax are added as floats before truncation, so 50 + 60.5 shows
            // ￥110. The row counts every adult in both groups.
            priceLabel2.setText("￥" + (int) (Float.parseFloat(checkPrice.getPrice().getAdultairportfee()) + Float.parseFloat(checkPrice.getPrice().getAdultfueltax())));
            countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
            countLabel.setText("X" + (adultPassengers2.size() + adultNoPackagePassengers.size()) + "人");
            additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
            additionalLabel.setVisibility(View.INVISIBLE);
            getPriceContainer().addView(priceItemView);
        }
        if (childPassengers2.size() > 0) {
            View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel2.setText("儿童票");
            priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
            priceLabel2.setText("￥" + (int) Float.parseFloat(checkPrice.getPrice().getChildprice()));
            countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
            countLabel.setText("X" + childPassengers2.size() + "人");
            additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
            additionalLabel.setVisibility(View.INVISIBLE);
            getPriceContainer().addView(priceItemView);
        }
        if (childNoPackagePassengers.size() > 0) {
            View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel2.setText("儿童票");
            priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
            priceLabel2.setText("￥" + (int) Float.parseFloat(checkPrice.getPrice().getChildprice()));
            countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
            countLabel.setText("X" + childNoPackagePassengers.size() + "人");
            additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
            additionalLabel.setText("无航意险");
            getPriceContainer().addView(priceItemView);
        }
        if (childNoPackagePassengers.size() + childPassengers2.size() > 0) {
            View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
            priceTypeLabel2.setText("燃油");
            priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
            // The child tax row shows the fuel tax only, counted over both child groups.
            priceLabel2.setText("￥" + (int) Float.parseFloat(checkPrice.getPrice().getChildfueltax()));
            countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
            countLabel.setText("X" + (childPassengers2.size() + childNoPackagePassengers.size()) + "人");
            additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
            additionalLabel.setVisibility(View.INVISIBLE);
            getPriceContainer().addView(priceItemView);
        }
        // The divider and extras are added only when insurance or express is non-empty; the delay
        // insurance row is nested inside this block, so it also needs one of the two.
        if (!TextUtils.isEmpty(checkPrice.getOrderprice().getInsurance()) || !TextUtils.isEmpty(checkPrice.getOrderprice().getExpress())) {
            LinearLayout divider = new LinearLayout(getActivity());
            // Height 1 in pixels, a thin line above the extras.
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundResource(R.color.plane_divider_color);
            getPriceContainer().addView(divider);
            if (!TextUtils.isEmpty(checkPrice.getOrderprice().getInsurance())) {
                View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
                priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
                priceTypeLabel2.setText("航空意外险");
                priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
                // The unit price comes from the first passenger's insurance amount; the count
                // covers insured adults and insured children only.
                priceLabel2.setText("￥" + (int) Float.parseFloat(checkPrice.getPassengerinfo().get(0).getInsuranceamount()));
                countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);

                countLabel.setText("X" + (adultPassengers2.size() + childPassengers2.size()) + "份");
                additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
                additionalLabel.setVisibility(View.INVISIBLE);
                getPriceContainer().addView(priceItemView);
            }
            // Example: fdiCount 3 at fdiPrice 20 shows "￥20" with "X3份".
            if (fdiCount > 0) {
                View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
                priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
                priceTypeLabel2.setText("航空延误险");
                priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
                priceLabel2.setText("￥" + fdiPrice);
                countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
                countLabel.setText("X" + fdiCount + "份");
                additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
                additionalLabel.setVisibility(View.INVISIBLE);
                getPriceContainer().addView(priceItemView);
            }
            if (!TextUtils.isEmpty(checkPrice.getOrderprice().getExpress())) {
                View priceItemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
                priceTypeLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceTypeLabel);
                priceTypeLabel2.setText("快递费");
                priceLabel2 = (TextView) priceItemView.findViewById(R.id.mPriceLabel);
                // A space is first added after ￥ and then every space is removed, so " ￥ 20 " is
                // displayed as "￥20".
                priceLabel2.setText(checkPrice.getOrderprice().getExpress().trim().replace("￥", "￥ ").replace(" ", "") + "");
                countLabel = (TextView) priceItemView.findViewById(R.id.mPriceCountLabel);
                countLabel.setText("X1份");
                // The count text is filled in but hidden, so only the label and the price show.
                countLabel.setVisibility(View.INVISIBLE);
                additionalLabel = (TextView) priceItemView.findViewById(R.id.mAdditionalItemLabel);
                additionalLabel.setVisibility(View.INVISIBLE);
                getPriceContainer().addView(priceItemView);
            }
        }
    }
}
