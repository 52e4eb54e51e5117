/*
 * Shows a form for adding or editing one flight passenger, made of field holders placed in a
 * RawGroupView, plus insurance holders that appear only when the cached OrderModel offers that
 * section. initData seeds every holder from the passenger draft and wires the passenger-type and
 * card-type holders to notify the ID card, birthday and gender holders. On submit, form values are
 * copied into the draft, a "start" marker goes into cacheMap and a "passengeroperation" form post
 * is sent. The PassengerOperationEvent reply arrives through EventBus and hands the server's
 * passenger back to the calling activity. Insurance choices re-price a scratch passenger and warn
 * when the ticket total rises.
 */
package com.quavitia.plane2.commitOrder.fragment;

import android.app.Activity;
import net.duohuo.dhroid.ioc.InjectUtil;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.framework.bean.request.GenericRequestBean;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.commitOrder.event.CodeMessage;
import com.quavitia.plane2.commitOrder.holder.BirthdayHolder;
import com.quavitia.plane2.commitOrder.holder.GenderHolder;
import com.quavitia.plane2.commitOrder.holder.IdCardHolder;
import com.quavitia.plane2.commitOrder.holder.InsuranceOptionHolder;
import com.quavitia.plane2.commitOrder.holder.PassengerNameHolder;
import com.quavitia.plane2.commitOrder.holder.PassengerTypeHolder;
import com.quavitia.plane2.commitOrder.holder.PassengerTypeHolder2;
import com.quavitia.plane2.commitOrder.holder.PrimaryInsuranceHolder;
import com.quavitia.plane2.commitOrder.holder.SecondaryInsuranceHolder;
import com.quavitia.plane2.eventbus.PassengerOperationEvent;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlanePassengerAddOrEditFragment extends BaseFragment implements InsuranceOptionHolder.OnOptionSelectedListener {

    /**
     * Form rows appear in the order they are added; rebuildItems must run after insurance rows are
     * removed or added.
     */
    @InjectView(id = R.id.mList)
    private RawGroupView listView;
    /**
     * Receives the footer view inflated by addFooter.
     */
    @InjectView(id = R.id.mFooterRoot)
    private RelativeLayout footerRoot;
    @InjectView(id = R.id.mBackBtn)
    private Button backButton;
    @InjectView(id = R.id.mTitleLabel)
    private TextView titleLabel;
    /**
     * Not injected: addFooter takes it from the inflated footer, so addFooter must run before the
     * click listener is set at the end of initData.
     */
    private Button submitButton;

    /**
     * Shared order data that supplies the order date, insurance lists and price detail; when none
     * is cached, the screen closes before anything is built.
     */
    private OrderModel passengerManager;

    /**
     * Also chooses the "add" or "edit" type sent with the request.
     */
    private int mode;
    /**
     * Draft passenger: restored from saved state or arguments, filled in on submit, merged with
     * the server reply and returned in the result Intent.
     */
    private PassengerInfo passenger;
    /**
     * Only the "submit" key is used: "start" while a request is in flight, "end" once a reply has
     * arrived.
     */
    protected HashMap<String, String> cacheMap = new HashMap<String, String>();
    /**
     * Makes onStart replay a pending submit only once per fragment instance.
     */
    private boolean pendingChecked;

    private PassengerNameHolder nameHolder;
    private PassengerTypeHolder2 passengerTypeHolder;
    private PassengerTypeHolder cardTypeHolder;
    private IdCardHolder idCardHolder;
    private GenderHolder genderHolder;
    private BirthdayHolder birthdayHolder;

    private PrimaryInsuranceHolder insuranceHolder;
    private SecondaryInsuranceHolder extraInsuranceHolder;
    /**
     * Total of the last priced form, truncated to int; onSelected compares new totals against it.
     */
    private int lastPrice;

    private String analyticsPage = "m.jipiao.passenger";

    @Override
    public void initContent(Bundle bundle) {
        setLayoutResId(R.layout.fragment_plane_passenger_addoredit);
    }

    @Override
    public void initData(Bundle bundle) {
        addFooter(R.layout.view_plane_passenger_footer);
        // Binds the @InjectView fields to views by id.
        InjectUtil.inject(this);

        Bundle args = getArguments();

        // mode 2 adds a new passenger, any other value edits the given one
        mode = args.getInt("mode", 2);

        // Without a cached order there is nothing to price or insure, so the activity closes and
        // no holder is created.
        passengerManager = OrderModel.getCached();
        if (passengerManager == null) {
            getActivity().finish();
            return;
        }

        // Saved state takes precedence over arguments so unsent edits and the submit marker
        // survive recreation.
        if (bundle != null) {
            cacheMap = (HashMap<String, String>) bundle.getSerializable("cacheMap");
            passenger = (PassengerInfo) bundle.getSerializable("passenger");
        } else {
            cacheMap = new HashMap<String, String>();
            if (mode == 2) {
                passenger = new PassengerInfo();
            } else {
                // Editing takes the passenger from the arguments; adding starts from an empty
                // PassengerInfo.
                passenger = (PassengerInfo) args.getSerializable("passenger");
            }
        }

        if (mode == 2) {
            titleLabel.setText("新增乘机人");
        } else {
            titleLabel.setText("编辑乘机人");
        }

        /**
         * 初始化所有的表单条目
         */
        Date date = passengerManager.getOrderDate();

        // Each holder is seeded from the passenger's current values (setData shows them; the
        // checks run on submit).
        nameHolder = new PassengerNameHolder();
        nameHolder.setData(passenger.getName());

        passengerTypeHolder = new PassengerTypeHolder2();
        passengerTypeHolder.selectValue(passenger.getType());

        cardTypeHolder = new PassengerTypeHolder();
        cardTypeHolder.selectType(passenger.getCardType());

        idCardHolder = new IdCardHolder();
        idCardHolder.setData(passenger.getCardNum());
        // The ID card and birthday holders get the order date and the current passenger and card
        // types, so they start in the state later listener calls would put them in.
        idCardHolder.setBirthDate(date);
        idCardHolder.onSelected(passenger.getType());
        idCardHolder.onTypeChanged(passenger.getCardType());

        birthdayHolder = new BirthdayHolder();
        birthdayHolder.setData(passenger.getBirthday());
        birthdayHolder.setBirthDate(date);
        birthdayHolder.onSelected(passenger.getType());
        birthdayHolder.onTypeChanged(passenger.getCardType());

        genderHolder = new GenderHolder();
        genderHolder.setData(passenger.getSex());
        // Gender depends only on card type, so this holder is registered with cardTypeHolder
        // alone.
        genderHolder.onTypeChanged(passenger.getCardType());

        //注册乘客属性变更事件
        passengerTypeHolder.addListener(idCardHolder);
        // Listeners are attached after the initial priming calls above, so only later user changes
        // reach them.
        passengerTypeHolder.addListener(birthdayHolder);
        cardTypeHolder.addListener(idCardHolder);
        cardTypeHolder.addListener(birthdayHolder);
        cardTypeHolder.addListener(genderHolder);

        // Row order on screen: name, passenger type, card type, ID number, birthday, gender, then
        // the insurance rows.
        listView.addItem(nameHolder);
        listView.addItem(passengerTypeHolder);
        listView.addItem(cardTypeHolder);
        listView.addItem(idCardHolder);
        listView.addItem(birthdayHolder);
        listView.addItem(genderHolder);

        /*
         * 追加保险信息
         */
        refreshSection("aai");
        refreshSection("fdi");
        // One rebuild after both insurance sections are in place.
        listView.rebuildItems();

        // Baseline price: a scratch form priced with the initial insurance choice, so the first
        // onSelected has something to compare against.
        PassengerInfo p = buildPassengerForm();
        lastPrice = (int) p.getFeeInfo().getTotal();

        submitButton.setOnClickListener(submitClickListener);
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * The draft passenger and cacheMap are saved, including the "submit" flag that onStart
     * checks after restore.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("cacheMap", cacheMap);
        bundle.putSerializable("passenger", passenger);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible; the flag limits the pending-submit
        // check to the first run.
        if (!pendingChecked) {
            pendingChecked = true;
            submitPending();
        }
    }

    @Override
    public void onResume() {
        /*
         *  页面进入 上报
         */
        AnalystManager.trackPage(analyticsPage, "add_person_in");
        super.onResume();
    }

    @Override
    public void onPause() {
        /*
         * 页面退出 上报
         */
        AnalystManager.trackPage(analyticsPage, "add_person_exit");
        super.onPause();
    }

    /**
     * Drops the section's current holder, if any, and re-adds a fresh one only when the order
     * still offers that section, so a withdrawn section leaves a null field that submit and
     * pricing skip. Callers must call listView.rebuildItems() afterwards.
     */
    private void refreshSection(String section) {
        if (section == "aai") {
            if (insuranceHolder != null) {
                listView.removeItem(insuranceHolder);
                insuranceHolder = null;
            }
        } else if (section == "fdi") {
            if (extraInsuranceHolder != null) {
                listView.removeItem(extraInsuranceHolder);
                extraInsuranceHolder = null;
            }
        }

        if (passengerManager.hasInsurance(section)) {
            ArrayList<InsuranceItem> insurances = passengerManager.getInsuranceList(section);
            PassengerInfo.PriceEntry priceEntry = passenger.getPriceEntry(section);

            if (section == "aai") {
                insuranceHolder = new PrimaryInsuranceHolder(insurances);
                // Restores the draft's earlier choice for this section.
                insuranceHolder.applySelection(priceEntry);
                // Selection changes come back to onSelected with the section name.
                insuranceHolder.setListener(this);
                listView.addItem(insuranceHolder);
            } else if (section == "fdi") {
                extraInsuranceHolder = new SecondaryInsuranceHolder(insurances);
                extraInsuranceHolder.applySelection(priceEntry);
                extraInsuranceHolder.setListener(this);
                listView.addItem(extraInsuranceHolder);
            }
        }
    }

    private void addFooter(int type) {
        View v = View.inflate(getActivity(), type, null);
        submitButton = (Button) v.findViewById(R.id.mSubmitBtn);
        // Full width, height fitted to the footer's content.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        footerRoot.addView(v);
    }

    /**
     * On code 11 the order's insurance is applied to the draft again, both sections are rebuilt,
     * and lastPrice is re-baselined so the next selection is compared with the new total.
     */
    public void onEventMainThread(CodeMessage codeMessage) {
        if (codeMessage.getCode() == 11) {
            OrderModel.applyInsuranceTo(passengerManager, passenger);
            refreshSection("aai");
            refreshSection("fdi");
            listView.rebuildItems();
            PassengerInfo p = buildPassengerForm();
            lastPrice = (int) p.getFeeInfo().getTotal();
        }
    }

    /**
     * Resends only when the last submit never got its reply, because the reply handler overwrites
     * the marker with "end".
     */
    private void submitPending() {
        if ("start".equals(cacheMap.get("submit"))) {
            submitPassenger();
        }
    }

    /**
     * Converts the draft to PlanePassenger2 and serialises it with Gson; "type" goes in the normal
     * params and the JSON goes under "content" in the second map.
     */
    private void submitPassenger() {
        PlanePassenger2 p = passenger.toPassenger();
        GenericRequestBean<PlanePassenger2> req = new GenericRequestBean<PlanePassenger2>();
        req.setValue(p);

        String content = new Gson().toJson(p, new TypeToken<PlanePassenger2>() {
        }.getType());
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", mode == 2 ? "add" : "edit");
        Map<String, String> fileParam = new HashMap<String, String>();
        fileParam.put("content", content);
        // The reply is posted as a PassengerOperationEvent and handled in onEventMainThread below.
        HttpExecutor.getInstance().postFormParams(getActivity(), "passengeroperation", param, fileParam, PassengerOperationEvent.class, null, this);
    }

    /**
     * Checks run in order: name, ID card, then birthday. A failed check returns at once, but
     * fields copied before it stay in the draft, and no request is sent.
     */
    public void onSubmitClick(View v) {
        if (!this.nameHolder.isAvailable()) {
            return;
        }

        passenger.setName(this.nameHolder.getName());
        passenger.setType((Integer) this.passengerTypeHolder.getData());
        passenger.setCardType((Integer) this.cardTypeHolder.getData());

        if (!this.idCardHolder.isAvailable()) {
            return;
        }

        passenger.setCardNum(this.idCardHolder.getIdNumber());

        // For card type 0, sex and birthday are not taken from the form; for any other card type
        // both are copied and the birthday must pass its check.
        if (passenger.getCardType() != 0) {
            passenger.setSex(genderHolder.getData());
            if (!this.birthdayHolder.isAvailable()) {
                return;
            }

            passenger.setBirthday(birthdayHolder.getData());
        }

        /*
         * 获取乘客选择的保险信息
         */
        if (insuranceHolder != null) {
            // Insurance choices are stored only for the sections that currently have a holder.
            InsuranceOptionHolder.Option o = insuranceHolder.getData();
            passenger.putPrice("aai", o.getInsurance(), o.getCount());
        }
        if (extraInsuranceHolder != null) {
            InsuranceOptionHolder.Option o = extraInsuranceHolder.getData();
            passenger.putPrice("fdi", o.getInsurance(), o.getCount());
        }

        // Progress message; the reply handler calls hideLoading.
        showMessage("正在提交乘机人信息");

        // The marker is set before sending, so if the fragment is recreated while waiting,
        // submitPending resends once.
        cacheMap.put("submit", "start");
        submitPassenger();
    }

    /**
     * Clears the marker first so a later restore will not resend. On apiCode 10000 the server's
     * passenger is merged into the draft and returned as the "passenger" extra with RESULT_OK.
     * Otherwise the server message is shown, or a fallback text if the message is null or empty.
     */
    public void onEventMainThread(PassengerOperationEvent event) {
        cacheMap.put("submit", "end");
        hideLoading();
        if (event.getApiCode() == 10000) {
            PlanePassenger2 p2 = event.getData();
            passenger.fromPassenger(p2);

            Intent data = new Intent();
            data.putExtra("passenger", passenger);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            String msg = event.getMsg();
            if (msg == null || msg.isEmpty()) {
                msg = "请求失败，请稍后重试";
            }
            ToastUtils.makeToast(msg).show();
        }
    }

    /**
     * Builds a scratch passenger holding only the selected type and insurance choices and prices
     * it from the order's price detail; the draft is not touched.
     */
    private PassengerInfo buildPassengerForm() {
        PassengerInfo p = new PassengerInfo();
        p.setType((Integer) passengerTypeHolder.getData());

        if (insuranceHolder != null) {
            InsuranceOptionHolder.Option o = insuranceHolder.getData();
            p.putPrice("aai", o.getInsurance(), o.getCount());
        }
        if (extraInsuranceHolder != null) {
            InsuranceOptionHolder.Option o = extraInsuranceHolder.getData();
            p.putPrice("fdi", o.getInsurance(), o.getCount());
        }

        OrderModel.applyPriceDetail(passengerManager.getPriceDetail(), p);
        return p;
    }

    @Override
    public void onSelected(String insuranceType) {
        PassengerInfo p = buildPassengerForm();
        int price = (int) p.getFeeInfo().getTotal();
        if (price > lastPrice) {
            if (p.getPriceCount(insuranceType) == 0) {
                ToastUtils
                        .makeToast("购买保险享优惠票价，您选择的保险为0份，机票价格会由¥" + lastPrice + "变动为￥" + price)
                        .show();
            } else {
                ToastUtils
                        .makeToast("购买保险享优惠票价，您选择的保险为" + (int) p.getPriceValue(insuranceType)
                                + "元1份，机票价格会由¥" + lastPrice + "变动为￥" + price).show();
            }
        }
        lastPrice = price;
    }

    /**
     * Delegates to onSubmitClick.
     */
    View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onSubmitClick(v);
        }
    };

    /**
     * Closes the screen without setting a result.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
}
