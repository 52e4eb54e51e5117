/*
 * Shows one flight order and runs its payment flow. The order is either an existing one passed in
 * the intent (detail mode) or the just-committed one held by the application (commit mode).
 * onCreate fills the views in one of these two modes and hands the order to PlaneOrderDetailModel,
 * which reports back through the listener methods here: onCheckStart and onPayChecked for price
 * checks, onActivitiesLoaded for payment activities, and onPromoCodesLoaded for promo codes.
 * Paying either goes straight from the pay button to a price check, or passes through showPayWays,
 * alipayPay and checkPriceIfStale before reaching PlaneEnsurePayActivity. The order, payType,
 * priceChecking, priceChecked, checkPriceCode and lastPriceCheckTime are state shared by these
 * steps.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxPriceView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.plane.ActivityItem;
import com.quavitia.model.plane.PlaneOrderDetailModel;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.model.plane.bean.PostAddress;
import com.quavitia.plane.view.PlaneArrowButton;
import com.quavitia.plane.view.PlaneFlightBaseInfoView;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane.view.PlaneOrderPassengersView;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the model's listener so that each result of a query started through getActModel()
 * comes back to a callback in this activity.
 */
public class PlaneOrderDetailActivity extends KxActivity implements PlaneOrderDetailModel.OrderDetailListener {
    private PlaneFlightBaseInfoView baseInfoView;
    private PlaneOrderPassengersView passengersView;
    private KxPriceView orderPriceView;
    /**
     * The order shown and paid. It is read from the intent in detail mode and from the application
     * in commit mode, passed to the model, and its rawPayJson is rewritten before paying.
     */
    private PlaneOrder order;
    private PlaneArrowButton payButton;
    /**
     * Set only in commit mode, and only if the commit result extra was present; otherwise it stays
     * null.
     */
    private QueryResponse commitResult;
    private RelativeLayout priceDetailRoot;
    private LinearLayout priceDetailLayout;
    /**
     * Looked up from the layout in onCreate, and may be null; showPayWays and the methods it calls
     * check for null before touching the pay-way views.
     */
    private RelativeLayout payWayRoot;
    
    /**
     * Passed unchanged to PlaneEnsurePayActivity as the pay-way extra; alipayPay sets it back to
     * this same value before each payment.
     */
    private int payOrderWay = 1906;
    
    @Override
    protected KxActModel createActModel() {
        return new PlaneOrderDetailModel(application);
    }
    
    @Override
    public void onActModelReady(KxActModel model) {
        super.onActModelReady(model);
    }
    
    /**
     * Tracks whether the price-detail overlay is open, so that onBackPressed closes the overlay
     * instead of leaving the screen.
     */
    private boolean priceDetailShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and all views are looked up before super.onCreate runs, so the view
        // fields already hold their views when the base class starts.
        setContentView(R.layout.activity_plane_order_detail);
        payWayRoot =(RelativeLayout) findViewById(R.id.pay_way_root);
        
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen back button through onKeyDown so it gets the same exit
                // prompt as the hardware key; the null event is fine because onKeyDown reads only
                // the key code.
                PlaneOrderDetailActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        orderPriceView = (KxPriceView) findViewById(R.id.order_price);

        orderPriceView.setTextBold(false);
        // Opaque orange given as an ARGB int.
        orderPriceView.setColor(0xFFF37709);
        orderPriceView.setPriceSize(27);
        payButton = (PlaneArrowButton) findViewById(R.id.ok);
        payButton.setText("立即支付");
        payButton.setOnClickListener(payClickListener);
        baseInfoView = (PlaneFlightBaseInfoView) findViewById(R.id.base_info_view);
        passengersView = (PlaneOrderPassengersView) findViewById(R.id.passengers);
        super.onCreate(savedInstanceState);
        
        // The presence of the Order extra selects detail mode; without it the screen runs in
        // commit mode.
        if(getIntent().getParcelableExtra("PlaneOrderDetailActivity.Order") != null){
            findViewById(R.id.detail_title).setVisibility(View.VISIBLE);
            findViewById(R.id.commit_title).setVisibility(View.INVISIBLE);
            order = (PlaneOrder) getIntent().getParcelableExtra("PlaneOrderDetailActivity.Order");
            ((MainApplication) application).setSearchParams(order);
            baseInfoView.setCheckFlightPriceResultFromeOrderDetails(order);
            passengersView.setPassengers(order.getPassengers(), true);
            Contact contact = order.getContacts();
            ((TextView) findViewById(R.id.contacts)).setText(contact.getName());
            ((TextView) findViewById(R.id.contacts_number)).setText("电话" + "  " + contact.getPhone());
            //收件人
            PostAddress receiver = order.getReceiver();
            // The recipient block is shown only when the receiver has a name, and the post-id line
            // inside it is hidden when that id is empty.
            if (receiver.hasName()) {
                ((TextView) findViewById(R.id.receiver_id)).setVisibility((StringUtils.isEmpty(receiver.getPostId()) ? View.GONE : View.VISIBLE));
                ((TextView) findViewById(R.id.receiver_id)).setText(receiver.getPostId());
                ((TextView) findViewById(R.id.receiver_name)).setText(receiver.getName());
                ((TextView) findViewById(R.id.receiver_address)).setText(receiver.getAddress());
                ((TextView) findViewById(R.id.receiver_tel)).setText(receiver.getPhone());
                ((TextView) findViewById(R.id.express_price)).setText("￥" + receiver.getAmount());
                findViewById(R.id.receiver_root).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.receiver_root).setVisibility(View.GONE);
            }
            
            ((TextView) findViewById(R.id.pd_info)).setText(order.getOtaEi());
            ((TextView) findViewById(R.id.ota_infos1)).setText(order.getOtaName());
            ((TextView) findViewById(R.id.ota_infos2)).setText(order.getOtaTel());
            ((TextView) findViewById(R.id.ota_infos3)).setText(order.getServerTelTime());
            ((TextView) findViewById(R.id.ota_infos4)).setText(order.getEmerTel());

            ((TextView) findViewById(R.id.passenger_count)).setText(order.getPassengers().size() + "人");
            orderPriceView.setPrice(order.getOrderAmount());
            // The pay button and 30-minute tip appear only when the status string equals this
            // literal exactly; any other status, including null, hides both.
            if("等待支付".equals(order.getOrderStatus())){
                findViewById(R.id.ok).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_tip).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.pay_tip_tv)).setText(
                        Html.fromHtml("机票价格变动频繁，请在<i><font color=\"#ff3829\">30分钟</font></i>内" +
                        		"完成支付，以免机票售完或价格发生变化。"));
            }else{
                findViewById(R.id.ok).setVisibility(View.GONE);
                findViewById(R.id.pay_tip).setVisibility(View.GONE);
            }
        }else{
            MobclickAgent.onEvent(this, "order_confirm_access");
            ((TextView)findViewById(R.id.pay_tip_tv)).setText(
                    Html.fromHtml("机票价格变动频繁，请在<i><font color=\"#ff3829\">30分钟</font></i>内" +
                            "完成支付，以免机票售完或价格发生变化。"));
            findViewById(R.id.detail_title).setVisibility(View.INVISIBLE);
            findViewById(R.id.commit_title).setVisibility(View.VISIBLE);
            // Commit mode takes the order from the application, which must already hold one: the
            // passengers, contacts and receiver below are read from it without null checks.
            order = ((MainApplication) application).getSearchParams();
            commitResult = (com.quavitia.core.query.QueryResponse) getIntent().getParcelableExtra("PlaneOrderDetailActivity.CommitOrderResult");
            // A missing commit result leaves the flight info view unbound, but the rest of the
            // screen is still filled.
            if(commitResult != null){
                JSONObject resultData = (JSONObject) commitResult.getByPath("");
                baseInfoView.bindOrder(resultData, order);
            }
            passengersView.setPassengers(order.getPassengers(), true);
            Contact contact = order.getContacts();
            ((TextView) findViewById(R.id.contacts_number)).setText("电话" + "  " + contact.getPhone());
            ((TextView) findViewById(R.id.contacts)).setText(contact.getName());
            //收件人
            PostAddress receiver = order.getReceiver();
            if (receiver.hasName()) {
                
                ((TextView) findViewById(R.id.receiver_id)).setVisibility((StringUtils.isEmpty(receiver.getPostId()) ? View.GONE : View.VISIBLE));
                ((TextView) findViewById(R.id.receiver_id)).setText(receiver.getPostId());
                
                ((TextView) findViewById(R.id.receiver_name)).setText(receiver.getName());
                ((TextView) findViewById(R.id.receiver_address)).setText(receiver.getAddress());
                ((TextView) findViewById(R.id.receiver_tel)).setText(receiver.getPhone());
                ((TextView) findViewById(R.id.express_price)).setText("￥" + receiver.getAmount());
                findViewById(R.id.receiver_root).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.receiver_root).setVisibility(View.GONE);
            }
            
            ((TextView) findViewById(R.id.pd_info)).setText(order.getOtaEi());
            ((TextView) findViewById(R.id.ota_infos1)).setText(order.getOtaName());
            ((TextView) findViewById(R.id.ota_infos2)).setText(order.getOtaTel());
            ((TextView) findViewById(R.id.ota_infos3)).setText(order.getServerTelTime());
            ((TextView) findViewById(R.id.ota_infos4)).setText(order.getEmerTel());

            ((TextView) findViewById(R.id.passenger_count)).setText(order.getPassengers().size() + "人");
            orderPriceView.setPrice(order.getOrderAmount());
        }
        
        ((TextView) findViewById(R.id.ota_infos2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with the OTA number and closes this screen. A missing dialer is
                // only logged, and the screen stays.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getOtaTel()));
                try {
                    startActivity(dialIntent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Must run after both branches have set order, because the model gets the order here along
        // with this activity as its listener.
        PlaneOrderDetailModel model = (PlaneOrderDetailModel) getActModel();
        model.setDownloadListener(this);
        model.setOrder(order);
        
        priceDetailRoot = (RelativeLayout) findViewById(R.id.order_price_detail_root);
        priceDetailLayout = (LinearLayout) findViewById(R.id.order_price_detail);
        // The price-detail overlay starts hidden and is filled only when opened, not here.
        priceDetailRoot.setVisibility(View.INVISIBLE);
        Button closeDetail = (Button) findViewById(R.id.order_price_detail_open);
        closeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceDetailRoot.setVisibility(View.INVISIBLE);
            }
        });
        Button priceDetailButton = (Button) findViewById(R.id.price_detail_show);
        priceDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is refilled on every open, so it always reflects the current
                // passengers and prices rather than what was shown last time.
                if (priceDetailRoot.getVisibility() == View.INVISIBLE) {
                    fillPriceDetail();
                    priceDetailRoot.setVisibility(View.VISIBLE);
                    priceDetailShowing = true;
                } else {
                    priceDetailRoot.setVisibility(View.INVISIBLE);
                    priceDetailShowing = false;
                }
            }
        });
        
        // pay_root is always hidden on this screen; payment goes through the pay button and the
        // pay-way panel.
        findViewById(R.id.pay_root).setVisibility(View.GONE);

    }
    
    @Override
    public void onBackPressed() {
        // Back first closes an open price-detail overlay; only a second press reaches the normal
        // back handling.
        if (priceDetailShowing) {
            priceDetailRoot.setVisibility(View.INVISIBLE);
            priceDetailShowing = false;
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The exit prompt appears in commit mode, or in detail mode while the order awaits
            // payment. Returning true consumes the key, and the screen closes only if the user
            // confirms.
            if(getIntent().getParcelableExtra("PlaneOrderDetailActivity.Order") == null || "等待支付".equals(order.getOrderStatus())){
                MobclickAgent.onEvent(PlaneOrderDetailActivity.this, "order_confirm_exitprompt");
              AlertDialog dialog = new AlertDialog.Builder(this).create();
              dialog.setMessage("订单尚未完成支付，是否确认退出？");
              dialog.setButton("退出", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MobclickAgent.onEvent(PlaneOrderDetailActivity.this, "order_confirm_exitprompt_confirm");
                    PlaneOrderDetailActivity.this.finish();
                }
              });
              // The "continue paying" button has no action, so choosing it just dismisses the
              // dialog and keeps the screen open.
              dialog.setButton2("继续支付", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
              });
              dialog.show();
              return true;
            }else{
                // A finished or otherwise settled order in detail mode closes at once, with no
                // prompt.
                finish();
            }
        }
        return false;
    }
    /**
     * Builds the price breakdown by splitting passengers into adult or child, each with or without
     * insurance. For example, two adults with one insured give two adult rows of X1人 each and one
     * tax row of X2人. A passenger who is neither adult nor child appears in no group, and one
     * flagged as both is counted twice.
     */
    protected void fillPriceDetail() {
        ArrayList<PlanePassenger> passengers = order.getPassengers();
        priceDetailLayout.removeAllViews();
        if (passengers.size() > 0) {
            ArrayList<PlanePassenger> adultNoInsurance = new ArrayList<PlanePassenger>();
            ArrayList<PlanePassenger> adultInsurance = new ArrayList<PlanePassenger>();
            ArrayList<PlanePassenger> childNoInsurance = new ArrayList<PlanePassenger>();
            ArrayList<PlanePassenger> childInsurance = new ArrayList<PlanePassenger>();
            for (PlanePassenger passenger : passengers) {
                if (passenger.isAdult()) {
                    if (passenger.getInsuranceCount() > 0) {
                        adultInsurance.add(passenger);
                    } else {
                        adultNoInsurance.add(passenger);
                    }
                }
                if (passenger.isChild()) {
                    if (passenger.getInsuranceCount() > 0) {
                        childInsurance.add(passenger);
                    } else {
                        childNoInsurance.add(passenger);
                    }
                }
            }
            
            if (adultNoInsurance.size() > 0) {
                // 成人
                View adult = createPriceDetailItem("成人票", "￥" + (int)Float.parseFloat(adultNoInsurance.get(0).getSalePrice()), "X" + adultNoInsurance.size() + "人", "无保险");
                priceDetailLayout.addView(adult);
            }
            
            if (adultInsurance.size() > 0) {
                View adultinsurance = createPriceDetailItem("成人票", "￥" + (int)Float.parseFloat(adultInsurance.get(0).getSalePrice()), "X" + adultInsurance.size() + "人",
                        "");
                priceDetailLayout.addView(adultinsurance);
            }
            if ((adultNoInsurance.size() + adultInsurance.size()) > 0) {
                // 成人
                View adultTax = createPriceDetailItem("机建+燃油", "￥" + (order.getPrice().optInt("adultairportfee") + order.getPrice().optInt("adultfueltax")), "X" + (adultNoInsurance.size() + adultInsurance.size())
                        + "人", "");
                priceDetailLayout.addView(adultTax);
            }
            
            // 分隔线，当儿童得机票大于0张时
            if (childNoInsurance.size() + childInsurance.size() > 0) {
                View divider1 = createDivider();
                priceDetailLayout.addView(divider1);
            }
            if (childNoInsurance.size() > 0) {
                // 儿童
                View child = createPriceDetailItem("儿童票", "￥" + childNoInsurance.get(0).getSalePrice(), "X" + childNoInsurance.size() + "人", "无保险");
                priceDetailLayout.addView(child);
            }

            if (childInsurance.size() > 0) {
                View childinsurance = createPriceDetailItem("儿童票", "￥" + childInsurance.get(0).getSalePrice(), "X" + childInsurance.size() + "人", "");
                priceDetailLayout.addView(childinsurance);
            }

            if (childNoInsurance.size() + childInsurance.size() > 0) {
                // optString returns an empty string for a missing key, so the row would then read
                // just "￥".
                View childTax = createPriceDetailItem("燃油", "￥" + order.getPrice().optString("childfueltax"), "X" + (childNoInsurance.size() + childInsurance.size())
                                + "人", "");
                priceDetailLayout.addView(childTax);
            }

            // 分隔线，有保险或快递时
            if ((adultInsurance.size() + childInsurance.size()) > 0 || !TextUtils.isEmpty(order.getReceiver().getName())) {
                View divider2 = createDivider();
                priceDetailLayout.addView(divider2);
            }
            
            if (adultInsurance.size() + childInsurance.size() > 0) {
                // The insurance amount per person is read from the first passenger in the whole
                // list, whichever group that passenger falls in.
                View insurance = createPriceDetailItem("保险", "￥" + passengers.get(0).getInsuranceAmount(), "X" + (adultInsurance.size() + childInsurance.size()) + "人", "");
                priceDetailLayout.addView(insurance);
            }
            if (!TextUtils.isEmpty(order.getReceiver().getName())) {
                View express = createPriceDetailItem("快递", "￥" + order.getReceiver().getAmount(), "", "");
                priceDetailLayout.addView(express);
            }
        }

    }

    @Override
    protected void onStart() {
        // Page entry and exit are reported in matching pairs from onStart and onStop, under the
        // same page key.
        AnalystManager.validatePageEntry(this, "jipiao.bookflight.checkorder");
        super.onStart();
    }
    @Override
    protected void onStop() {
        AnalystManager.validatePageExit(this, "jipiao.bookflight.checkorder");
        super.onStop();
    }
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlaneOrderDetailModel model = (PlaneOrderDetailModel) getActModel();
            // The pay button starts the model's price check directly, without the ten-minute limit
            // of checkPriceIfStale; the outcome arrives in onPayChecked.
            model.checkPayOrder();
            MobclickAgent.onEvent(PlaneOrderDetailActivity.this, "pay_button");
            
            AnalystManager.trackPage("jipiao.bookflight.checkorder","click_paynow");
        }
    };

    @Override
    public void onCheckStart() {
        // Marks a check as in flight so that proceedPay shows the wait message instead of starting
        // a second check.
        priceChecking = true;
        priceChecked = false;
        showLoadingMessage("正在确认价格及舱位，请稍候…");
    }

    @Override
    public void onPayChecked(String resultCode, final QueryResponse result, String msg) {
        hideLoading();
        priceChecking = false;
        AnalystManager.trackPage("jipiao.bookflight.checkorder", "collect_checkprice3");
        // Code 50001 shows the model's message and lets the user cancel, which closes the screen,
        // or continue to payment with this result. Code 10000 goes straight to payment, and any
        // other code shows an error dialog.
        if("50001".equals(resultCode)){
            MobclickAgent.onEvent(PlaneOrderDetailActivity.this, "pricechecking_third_changingcount");
            AlertDialog dialog = new AlertDialog.Builder(PlaneOrderDetailActivity.this).create();
            dialog.setMessage(msg);
            dialog.setButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    PlaneOrderDetailActivity.this.finish();
                }
            });

            dialog.setButton2("继续支付", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(PlaneOrderDetailActivity.this, PlaneEnsurePayActivity.class);
                    intent.putExtra("PlaneEnsurePayActivity.PayOrderWay", payOrderWay);
                            
                    intent.putExtra("PlaneEnsurePayActivity.CheckPayOrderResult", result);
                    startActivity(intent);
                    PlaneOrderDetailActivity.this.finish();
                }
            });
            dialog.show();
            
        }else if("10000".equals(resultCode)){
            
            Intent intent = new Intent(this, PlaneEnsurePayActivity.class);
            intent.putExtra("PlaneEnsurePayActivity.PayOrderWay", payOrderWay);
            intent.putExtra("PlaneEnsurePayActivity.CheckPayOrderResult", result);
            startActivity(intent);
            PlaneOrderDetailActivity.this.finish();
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // This local msg hides the method's msg parameter; the text comes from the
                    // result's data:msg, with a fixed network message when that is empty.
                    String msg = (String) result.getByPath("data:msg");
                    AlertDialog dialog = new AlertDialog.Builder(PlaneOrderDetailActivity.this).create();
                    String showMsg = TextUtils.isEmpty(msg) ? "当前网络不太稳定,请检查一下网络。" : msg;
                    dialog.setMessage(showMsg);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    protected View createLoadView() {
        // Replaces the base loading view with the plane-styled one.
        return new PlaneLoadView(this, "正在加载中");
    }
    
    private View createPriceDetailItem(String desc, String price, String count, String other) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent means the item root's own layout params are not applied;
        // the caller's addView supplies default ones.
        View view = inflater.inflate(R.layout.view_plane_order_price_detail_item, null);
        TextView labelText = (TextView) view.findViewById(R.id.label);
        labelText.setText(desc);
        TextView priceText = (TextView) view.findViewById(R.id.price);
        priceText.setText(price);
        TextView countText = (TextView) view.findViewById(R.id.count);
        countText.setText(count);
        TextView otherText = (TextView) view.findViewById(R.id.other);
        otherText.setText(other);
        return view;
    }

    private View createDivider() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(0xFFCCCCCC);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
        lp.leftMargin = AppUtils.dpToPx(this, 22.0F);
        imageView.setLayoutParams(lp);
        return imageView;
    }

    /**
     * True from the start of a price check until onPayChecked; read by checkPriceIfStale and
     * proceedPay.
     */
    private boolean priceChecking;
    private boolean priceChecked;
    /**
     * The chosen activity's pay-type value, copied into order.rawPayJson by alipayPay(null) and by
     * the promo-code button.
     */
    private String payType;
    
    @Override
    public void onActivitiesLoaded(String errNo, QueryResponse result) {
        // The error code is kept in checkPriceCode so that proceedPay can later show the 50001
        // confirmation, and the model's paid flag decides whether the pay-way panel is forced
        // open.
        checkPriceCode = errNo;
        boolean showed = ((PlaneOrderDetailModel) getActModel()).isPaid();
        showPayWays(showed);
    }

    /**
     * The remote config "alipay_p2p_down_activity" is read as a JSON array. Only an array of at
     * least 3 elements whose first element is 1 turns the activity flag on. A value that does not
     * parse as an array leaves the flag off; activity rows from the model are still built.
     */
    protected void showPayWays(boolean showed) {
        boolean hasActivity = false;
        PlaneOrderDetailModel m = (PlaneOrderDetailModel) getActModel();
        if (payWayRoot != null) {
            // The separate UMP pay block is always hidden when the pay-way panel exists.
            findViewById(R.id.ump_pay_root).setVisibility(View.GONE);
        }

        {
            payType = "";
            String aliPayJSON = MobclickAgent.getConfigParams(this, "alipay_p2p_down_activity");
            //拿到数组远程配置
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(aliPayJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if(jsonArray!=null && jsonArray.length()>=3){
                hasActivity = jsonArray.optInt(0)==1?true:false;
                jsonArray.optString(1);
                jsonArray.optString(2);
            }else{
                hasActivity = false;
            }
            
            // Any activity item from the model turns the flag on, whatever the remote config said.
            if (m.getActivities().size() > 0) {
                hasActivity = true;
                LinearLayout payTypesLinearLayout = null;
                if (payWayRoot != null) {
                    payTypesLinearLayout = (LinearLayout) payWayRoot.findViewById(R.id.LinearLayout_act);
                    payTypesLinearLayout.removeAllViews();
                }

                for (ActivityItem item : m.getActivities()) {
                    // After the loop payType holds the last item's value; each button keeps its
                    // own value in its tag, as "payType#clickType", and restores it on click.
                    payType = item.getFourth();
                    String actTitle = item.getFirst();
                    String actContent = item.getSecond();
                    String payClickType = item.getThird();
                    if (payTypesLinearLayout != null) {
                        RelativeLayout payTypeLayout = (RelativeLayout) View.inflate(this, R.layout.plane_pay_type_item, null);
                        if (payTypesLinearLayout != null) {
                            payTypesLinearLayout.addView(payTypeLayout);
                        }

                        ((TextView) payTypeLayout.findViewById(R.id.input_title)).setText(actTitle);
                        ((TextView) payTypeLayout.findViewById(R.id.input_content)).setText(actContent);
                        ((Button) payTypeLayout.findViewById(R.id.Button_click)).setTag(payType + "#" + payClickType);
                        if("2".equals(payClickType)){
                            MobclickAgent.onEvent(PlaneOrderDetailActivity.this, "salechannel_count");
                        }
                        Button clickButton=((Button) payTypeLayout.findViewById(R.id.Button_click));
                        clickButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a tag that splits into exactly two parts is acted on. "X#1"
                                // pays directly and "X#2" queries promo codes, while a pay type
                                // that itself contains "#" gives more parts and the click does
                                // nothing.
                                String payTypes[]=((String)v.getTag()).split("#");
                                if(payTypes.length == 2){
                                    payType=payTypes[0];
                                    if(payTypes[1].equals("1")){
                                        alipayPay(null);
                                    }else if(payTypes[1].equals("2")){
                                        showLoadingMessage("请稍候...");
                                        // rawPayJson is set before the promo query so that the
                                        // order passed on by onPromoCodesLoaded carries the chosen
                                        // pay type.
                                        order.rawPayJson = payType;
                                        ((PlaneOrderDetailModel) getActModel()).queryPromoCodes();
                                        MobclickAgent.onEvent(PlaneOrderDetailActivity.this, "salechannel_click");
                                    }
                                }
                            }
                        });
                    }
                }
                if (payTypesLinearLayout != null) {
                    if(payTypesLinearLayout.getVisibility()!=View.VISIBLE){
                        payTypesLinearLayout.setVisibility(View.VISIBLE);
                    }
                }
                
            } else {
                payType = "";
            }

            if (payWayRoot != null) {
                if (hasActivity) {
                    payWayRoot.findViewById(R.id.LinearLayout_act).setVisibility(View.VISIBLE);
                } else {
                    payWayRoot.findViewById(R.id.LinearLayout_act).setVisibility(View.GONE);
                }
            }
        }
        
        // With a forced panel or any activity, the panel is shown if it exists, or else a price
        // check starts. Otherwise any panel is closed and payment proceeds at once through
        // alipayPay(null), which keeps payType.
        if (showed || hasActivity) {
            if(payWayRoot != null){
                findViewById(R.id.pay_way_root).setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(PlaneOrderDetailActivity.this, "Payment_method_bankcard");
            }else{
                checkPriceIfStale();
            }
        } else {
            if (payWayRoot != null) {
                closePayWayView(null);
            }
            alipayPay(null);
        }
    }

    protected void checkPriceIfStale() {
        // Time is taken from the Beijing calendar, so the ten-minute window is measured on that
        // clock.
        final long now = StringUtils.getBeijingCalendar().getTimeInMillis();

        // 如果同一个订单10分钟内校验过不再重复校验
        if (now - lastPriceCheckTime > 1000 * 60 * 10) {
            lastPriceCheckTime = now;
        } else {
            proceedPay();
            return;
        }
        if (!priceChecking) {
            // A check already in flight keeps its flags; startPriceCheck then resets both flags in
            // any case.
            priceChecked = false;
        }
        showLoadingMessage("正在进行支付验价，请稍候");
        startPriceCheck();
    }

    protected void startPriceCheck() {
        priceChecking = true;
        priceChecked = false;
        ((PlaneOrderDetailModel) getActModel()).checkPayOrder();
    }

    /**
     * Decides from the check flags: if a check is running it waits, if one has finished it pays
     * (asking first on a 50001 code with a message), and if none has run it starts one.
     */
    protected void proceedPay() {
        PlaneOrderDetailModel model = (PlaneOrderDetailModel) getActModel();
        if (priceChecking) {
            showLoadingMessage("正在进行支付验价，请稍候");
        } else if (priceChecked) {
            if("50001".equals(checkPriceCode) && !StringUtils.isEmpty(model.getMessage())){
                AlertDialog dialog = new AlertDialog.Builder(PlaneOrderDetailActivity.this).create();
                // The dialog cannot be dismissed without a choice: continue goes to payment and
                // cancel closes the screen.
                dialog.setCancelable(false);
                dialog.setMessage(StringUtils.isEmpty(model.getMessage())?"验价发生变化，是否继续支付？":model.getMessage());
                
                dialog.setButton("继续支付", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goEnsurePay();
                    }
                });
                
                dialog.setButton2("取消", new DialogInterface.OnClickListener() {
                
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.show();
            }else{
                goEnsurePay();
            }
        } else {
            showLoadingMessage("正在进行支付验价，请稍候");
            startPriceCheck();
        }
    }

    /**
     * Unlike onPayChecked, this passes only the pay-way extra to the payment screen and no check
     * result; the screen closes before the loading view is hidden.
     */
    protected void goEnsurePay() {
        PlaneOrderDetailModel model = (PlaneOrderDetailModel) getActModel();

        Intent intent = new Intent(this, PlaneEnsurePayActivity.class);
        intent.putExtra("PlaneEnsurePayActivity.PayOrderWay", payOrderWay);
        startActivity(intent);
        PlaneOrderDetailActivity.this.finish();
        hideLoading();
    }

    /**
     * Held per activity instance, so the ten-minute window starts over each time this screen is
     * created.
     */
    protected long lastPriceCheckTime = 0L;
    private String checkPriceCode;

    @Override
    public void onPromoCodesLoaded(String resultCode, String result){
        hideLoading();
        if("10000".equals(resultCode)){
            Intent intent = new Intent(PlaneOrderDetailActivity.this, MyPromocodePayActivity.class);
            intent.putExtra("jsondata", result);
            intent.putExtra("order_params", order);
            startActivity(intent);
            PlaneOrderDetailActivity.this.finish();
        }else{
            AlertDialog dialog = new AlertDialog.Builder(PlaneOrderDetailActivity.this).create();
            dialog.setCancelable(false);
            dialog.setMessage("网络繁忙，请稍候再试！");
            dialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }
    
    // 点击其它支付方式付款
    public void alipayPay(View v) {
        // A null view (the call from showPayWays) keeps the selected activity's pay type; a
        // non-null view, as from a click, clears it so the payment uses no activity.
        if (v == null) {
            order.rawPayJson = payType;
        } else {
            order.rawPayJson = "";
        }
        // Reset on every payment attempt, so the value passed to the payment screen is always this
        // one.
        payOrderWay = 1906;
        checkPriceIfStale();
        MobclickAgent.onEvent(this, "Payment_method_alipay_click");
    }

    // 点击关闭支付方式对话框
    public void closePayWayView(View v) {
        // Checks for the view again rather than using payWayRoot, so the method is harmless when
        // the layout has no pay-way panel.
        if (findViewById(R.id.pay_way_root) != null) {
            findViewById(R.id.pay_way_root).setVisibility(View.GONE);
        }
    }
    
    /**
     * Closing the promo-code input closes the whole pay-way panel, through the same method.
     */
    public void closeInputPromocodeView(View v) {
        closePayWayView(v);
    }
    
    
}
