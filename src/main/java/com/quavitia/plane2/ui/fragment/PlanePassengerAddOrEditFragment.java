/*
 * A fragment showing a form to add or edit one flight passenger, which checks the entered fields
 * and posts the passenger to the server. initData chooses add or edit mode from the "data"
 * argument and builds seven row holders. It links the type and card-type rows to the rows that
 * depend on them, fills every row from the passenger and adds them to the list. submitClick reads
 * the rows back in a fixed order and stops at the first failed check, then applies age rules
 * against the flight date and posts the passenger as JSON together with the mode. The reply
 * arrives through EventBus in onEventMainThread, which either returns the saved passenger to the
 * activity or shows the server message.
 */
package com.quavitia.plane2.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.bean.request.GenericRequestBean;
import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane.view.PlaneInputMethodView;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.eventbus.PassengerOperationEvent;
import com.quavitia.plane2.module.checkprice.Plane1stCheckPriceModule;
import com.quavitia.plane2.module.checkprice.PlaneOrderManager;
import com.quavitia.plane2.ui.activity.PlaneCommitOrderActivity;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.plane2.ui.activity.dialog.PlaneInsuranceDialogActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerBrithDayLabelHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerCardNumEditorHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerCardTypeLabelHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerInsuranceLabelHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerNameEditorHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerSexLabelHolder;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerTypeLabelHolder;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlanePassengerAddOrEditFragment extends BaseFragment {
    /**
     * In edit mode this is the object taken from the arguments, so submitClick writes the form
     * values straight into it; in add mode it starts as a new PlanePassenger2.
     */
    private PlanePassenger2 passenger;

    private static final String MODE_ADD = "add";
    private static final String MODE_EDIT = "edit";
    /**
     * Sent to the server as the "type" form parameter, so it must be set by initData before any
     * submit.
     */
    private String MODE = MODE_ADD;

    @InjectView(id = R.id.mFooterRoot)
    private RelativeLayout mFooterRoot;
    @InjectView(id = R.id.mList)
    private RawGroupView mList;

    /**
     * Not injected like the other views; setContentFootView assigns it, because the button lives
     * in the footer layout that is inflated at runtime.
     */
    private Button mSubmitBtn;

    @InjectView(id = R.id.mTitleLabel)
    private TextView mTitleLabel;

    @InjectView(id = R.id.mTipsLabel)
    private TextView mTipsLabel;

    @InjectView(id = R.id.mBackBtn)
    private Button mBacKBtn;// 返回或取消按钮

    private PlaneInputMethodView customInputMethodView;
    View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            submitClick(v);
        }
    };

    private PlanePassengerNameEditorHolder planePassengerNameEditorHolder;
    private PlanePassengerTypeLabelHolder planePassengerTypeLabelHolder;
    private PlanePassengerCardTypeLabelHolder planePassengerCardTypeLabelHolder;
    private PlanePassengerCardNumEditorHolder planePassengerCardNumEditorHolder;
    private PlanePassengerBrithDayLabelHolder planePassengerBrithDayLabelHolder;
    private PlanePassengerSexLabelHolder planePassengerSexLabelHolder;

    private PlanePassengerInsuranceLabelHolder planePassengerInsuranceLabelHolder;
    /**
     * Forwards a row tap to the click listener of the holder at that position, so each holder
     * decides its own action; a holder that returns no listener makes its row ignore taps.
     */
    private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                View.OnClickListener listener = ((AbsHolder) parent.getAdapter().getItem(position))
                        .getOnClickListener();
                if (listener != null) {
                    listener.onClick(view);
                }

            }
        };

    @Override
    public void initContent(Bundle bundle) {
        setLayoutResId(R.layout.fragment_plane_passenger_addoredit);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registered before any request is sent, so the PassengerOperationEvent reply can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        setContentFootView(R.layout.view_plane_passenger_footer);
        // Fills the @InjectView fields; the title, tips, list and back-button calls below depend
        // on it.
        InjectUtil.inject(this);
        Bundle bundle = getArguments();
        // The mere presence of a "data" argument selects edit mode; its value is then cast to
        // PlanePassenger2.
        if (bundle != null && bundle.get("data") != null) {
            MODE = MODE_EDIT;
            mTitleLabel.setText("编辑乘机人");
            passenger = (PlanePassenger2)bundle.get("data");
        } else {
            mTitleLabel.setText("新增乘机人");
            MODE = MODE_ADD;
            passenger = new PlanePassenger2();
        }
        // The insurance tips link is wired only when the check-price module mode is at least 12
        // and a first check-price result exists; otherwise the label is hidden.
        if (Plane1stCheckPriceModule.getInstance().getMode() >= 12 && PlaneOrderManager.getInstance().getPlane1stCheckPrice() != null) {
            final Plane1stCheckPrice.Plane1stInsurance insurance = PlaneOrderManager.getInstance().getPlane1stCheckPrice().getOta().getInsurance();
            mTipsLabel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UIUtils.getContext(), PlaneInsuranceDialogActivity.class);
                    // The four %s slots in tips receive the insurance name, description, limit and
                    // amount in that order, so the last two appear as the per-unit coverage and
                    // premium figures.
                    String tips = String.format(PlanePassengerAddOrEditFragment.tips, insurance.getName(), insurance.getDescription(), insurance.getLimit(), insurance.getAmount());
                    KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype, "formpage_add_insuranceDescription");
                    intent.putExtra("toast_text",tips);
                    UIUtils.getForegroundActivity().startActivity(intent);
                }
            });
        } else {
            mTipsLabel.setVisibility(View.GONE);
        }

        planePassengerNameEditorHolder = new PlanePassengerNameEditorHolder();
        planePassengerTypeLabelHolder = new PlanePassengerTypeLabelHolder();
        planePassengerCardTypeLabelHolder = new PlanePassengerCardTypeLabelHolder();
        planePassengerCardNumEditorHolder = new PlanePassengerCardNumEditorHolder();
        planePassengerBrithDayLabelHolder = new PlanePassengerBrithDayLabelHolder();
        planePassengerSexLabelHolder = new PlanePassengerSexLabelHolder();
        planePassengerInsuranceLabelHolder = new PlanePassengerInsuranceLabelHolder();

        // Changing the passenger type notifies the birthday and insurance rows, and changing the
        // card type notifies the card-number, birthday and sex rows, so dependent rows can adjust.
        planePassengerTypeLabelHolder
                .addTypeChangeListener(planePassengerBrithDayLabelHolder);
        planePassengerTypeLabelHolder
        .addTypeChangeListener(planePassengerInsuranceLabelHolder);

        planePassengerCardTypeLabelHolder
                .addCardTypeChangeListener(planePassengerCardNumEditorHolder);
        planePassengerCardTypeLabelHolder
                .addCardTypeChangeListener(planePassengerBrithDayLabelHolder);
        planePassengerCardTypeLabelHolder
                .addCardTypeChangeListener(planePassengerSexLabelHolder);

        // Rows are seeded before they are added to the list; in add mode the values come from a
        // fresh PlanePassenger2.
        planePassengerNameEditorHolder.setData(passenger.getName());
        planePassengerTypeLabelHolder.setData(passenger.getType());
        planePassengerCardTypeLabelHolder.setData(passenger.getCardtype());
        planePassengerCardNumEditorHolder.setData(passenger.getCardnum());
        planePassengerInsuranceLabelHolder.setData(passenger.getInsurancecount());
        planePassengerSexLabelHolder.setData(passenger.getSex());
        planePassengerBrithDayLabelHolder.setData(passenger.getBirthday());


        // The order of addRawHolder sets the order on screen, so sex is shown before birthday even
        // though the birthday holder is created first.
        mList.addRawHolder(planePassengerNameEditorHolder);
        mList.addRawHolder(planePassengerTypeLabelHolder);
        mList.addRawHolder(planePassengerCardTypeLabelHolder);
        mList.addRawHolder(planePassengerCardNumEditorHolder);
        mList.addRawHolder(planePassengerSexLabelHolder);
        mList.addRawHolder(planePassengerBrithDayLabelHolder);
        mList.addRawHolder(planePassengerInsuranceLabelHolder);

        mList.notifyDataChange();

        mSubmitBtn.setOnClickListener(submitListener);
        mBacKBtn.setOnClickListener(backClickListener);
    }

    private void setContentFootView(int resId) {
        View footView = View.inflate(getActivity(), resId, null);
        mSubmitBtn = (Button)footView.findViewById(R.id.mSubmitBtn);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the footer spans the root
        // and keeps its own height.
        footView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        mFooterRoot.addView(footView);
    }

    public void submitClick(View v) {
        // Only the three validated rows are reset, which clears the state left by the previous
        // submit before they are checked again.
        planePassengerNameEditorHolder.reset();
        planePassengerCardNumEditorHolder.reset();
        planePassengerBrithDayLabelHolder.reset();

        // Each refreshData call returns false when its row is invalid; the nested ifs make
        // submission end silently at the first failing row, so later rows are not read.
        if (planePassengerNameEditorHolder.refreshData()) {
            passenger.setName(planePassengerNameEditorHolder.getData());
            passenger.setType(planePassengerTypeLabelHolder.getData());
            passenger.setCardtype(planePassengerCardTypeLabelHolder.getData());
            if (planePassengerCardNumEditorHolder.refreshData()) {
                passenger.setCardnum(planePassengerCardNumEditorHolder.getData());
                // 证件类型不为0时需要性别和出生日期
                if (passenger.getCardtype() != 0) {
                    // When the card type is 0, the sex and birthday already held on the passenger
                    // are left as they are.
                    passenger.setSex(planePassengerSexLabelHolder.getData());
                    if (!planePassengerBrithDayLabelHolder.refreshData()) {
                        return;
                    }
                    passenger.setBirthday(planePassengerBrithDayLabelHolder.getData());
                }

                // The age checks measure age on the flight date of
                // PlaneCommitOrderActivity.flight. For example, an adult (type 0) who is 11 on
                // that date is rejected, and the toast gives the flight date minus 12 years as the
                // latest allowed birth date. A child (type 1) who is already 12 is rejected with
                // the same date as the exclusive lower bound.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date flightDate = sdf.parse(PlaneCommitOrderActivity.flight.getDate());
                    if (passenger.getType() == 0 && passenger.getAge(flightDate) < 12) {// 成人须在起飞日年满12周岁
                        Calendar startCalendar = Calendar.getInstance();
                        startCalendar.setTime(flightDate);
                        startCalendar.add(Calendar.YEAR, -12);
                        ToastUtils.makeToast(
                                "成人的出生年月必须在" + sdf.format(startCalendar.getTime()) + "(含)之前").show();
                        return;
                    } else if (passenger.getType() == 1 && passenger.getAge(flightDate) >= 12) {
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.setTime(flightDate);
                        endCalendar.add(Calendar.YEAR, -12);
                        ToastUtils.makeToast(
                                "儿童的出生年月必须在" + sdf.format(endCalendar.getTime()) + "之后").show();
                    return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // This check calls getAge() without the flight date, unlike the two checks above;
                // under 2 the submission ends with a toast.
                if (passenger.getAge() < 2) {
                    String text = passenger.getName() + "的年龄在2周岁以下，飞途手机客户端不支持婴儿票购买";
                    ToastUtils.makeToast(text).show();
                } else {
                    // The insurance count is read only here, after every check has passed.
                    passenger.setInsurancecount(planePassengerInsuranceLabelHolder.getData());
                    GenericRequestBean<PlanePassenger2> postBean = new GenericRequestBean<PlanePassenger2>();

                    postBean.setValue(passenger);
                    showMessage("正在提交乘机人信息");

                    Gson g = new Gson();
                    // The passenger goes out as JSON in the "content" form field, with MODE in
                    // "type"; the reply is expected as a PassengerOperationEvent, which is handled
                    // in onEventMainThread.
                    String content = g.toJson(passenger, new TypeToken<PlanePassenger2>() {
                    }.getType());
                    Map<String, String> param = new HashMap<>();
                    param.put("type", MODE);
                    Map<String, String> entity = new HashMap<>();
                    entity.put("content", content);

                    HttpExecutor.getInstance().postFormParams(getActivity(),
                            "passengeroperation", param, entity, PassengerOperationEvent.class, null, this);
                }
            }
        }
    }

    /**
     * Runs on the main thread via EventBus and hides the loading indicator in both outcomes. An
     * API code of 10000 takes the success branch: the local insurance count is copied onto the
     * returned passenger, which goes back as "data" with RESULT_OK before the activity closes. Any
     * other code shows the server message if it is non-empty and keeps the form open.
     */
    public void onEventMainThread(PassengerOperationEvent object) {
        hideLoading();
        if (object.getApiCode() == 10000) {
            Intent intent = new Intent();
            object.getData().setInsurancecount(passenger.getInsurancecount());
            intent.putExtra("data", object.getData());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            if (!TextUtils.isEmpty(object.getMsg())) {
                ToastUtils.makeToast(object.getMsg()).show();
            }
        }

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the activity without calling setResult, unlike a successful submit.
            getActivity().finish();

        }
    };

    @Override
    public void onResume() {
        // Paired with the exit event in onPause, so each visible period of the form is logged
        // under pagetype.
        KxMobclickAgent.onEvent(pagetype, "add_person_in");
        super.onResume();

    }

    /**
     * An instance field initialized at construction, so it is already set when onResume first logs
     * with it.
     */
    private String pagetype = "m.jipiao.passenger";

    @Override
    public void onPause() {
        KxMobclickAgent.onEvent(pagetype, "add_person_exit");
        super.onPause();
    }





    /**
     * A format string with four %s placeholders, filled in the tips click handler set up in
     * initData.
     */
    public static final String tips = "1、请您根据需求选择保险，如不需要保险，请选择0份。选择保险后，退保需申请退票。在航班起飞前30分申请退票时，才可退保。\n\n2、购买保险选择投保，表示确认投保人、乘机人（即被保险人）同意购买且认可保险金额，并已阅读%s（%s）的全部内容，了解并接受条款中责任免除、退保等在内的重要事项。保额：%s元/份，保险费：%s元/份。\n\n3、在您提交订单并成功付款后，会由保险公司发送投保成功的短信至您的手机，请注意查收。";
}
