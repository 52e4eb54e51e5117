/*
 * Lets the user pick new outbound and return dates for some of the passengers on a round-trip
 * order, then submits a reschedule request. onCreate takes the order from a static field on
 * PlaneRoundOrderDetailActivity and clears its passenger selections. The adapter shows and toggles
 * each passenger through a holder. The date labels open a shared date selector, and its callback
 * writes back through setFlightDate, which keeps goDate and backDate as the hyphenated strings
 * that are later compared and sent. Submitting checks the dates and the selection, registers with
 * EventBus and posts the form; the reply reaches onEventMainThread, which unregisters and shows
 * either success or an error.
 */
package com.quavitia.plane2.ui.activity.round;

import android.app.Activity;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.ListViewUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlaneSelectedDate;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.RescheduleorderEvent;
import com.quavitia.plane2.module.verify.PassengerRatioVerifier;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.RoundPassengerDetailHolder;
import com.quavitia.plane2.ui.activity.round.dateselector.PlaneRoundDateSelector;
import com.quavitia.plane2.ui.common.BoundScrollView;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaneRoundReBookActivity extends BaseActivity {

    /**
     * Screen result states. Only onEventMainThread changes state, and backListener reads it to
     * choose which tracking tag to send.
     */
    private static int STATE_DEFAULT = 0;
    private static int STATE_SUCCESS = 1;
    private static int STATE_FAILED = 2;

    @InjectView(id = R.id.mScrollView)
    private BoundScrollView scrollView;

    @InjectView(id = R.id.mListView)
    private ListView listView;

    @InjectView(id = R.id.mRebookGoDateLabel)
    private TextView goDateLabel;
    @InjectView(id = R.id.mRebookBackDateLabel)
    private TextView backDateLabel;
    @InjectView(id = R.id.mRebookInfo)
    private EditText infoEdit;
    @InjectView(id = R.id.mSubmitBtn)
    private Button submitButton;
    @InjectView(id = R.id.mRebookSuccLabel)
    private RelativeLayout rebookSuccessLayout;

    @InjectView(id = R.id.mTipsLabel)
    private TextView tipsLabel;

    /**
     * Created lazily on the first touch in trackSlide and reused for later events, so one tracker
     * sees a whole gesture.
     */
    private SwipeTracker analystHelper;

    /**
     * Hyphen-separated year-month-day strings, set only through setFlightDate. They are compared
     * as plain strings, so their order matches date order only while both keep the same
     * zero-padded layout. They are also sent unchanged as the intention dates.
     */
    private String goDate;
    private String backDate;

    /**
     * Holds the same object as PlaneRoundOrderDetailActivity.currentOrder, not a copy, so checked
     * flags set on this screen live on that shared order.
     */
    private PlaneRoundOrderDetail orderDetail;

    @InjectView(id = R.id.mBackBtn)
    private Button backButton;

    private int state = STATE_DEFAULT;

    /**
     * Comes from getInstance, so other screens may share it. onCreate registers
     * dateSelectedListener as its callback.
     */
    private PlaneRoundDateSelector dateSelector = PlaneRoundDateSelector.getInstance();

    /**
     * Parses both stored dates before opening the outbound picker with the current range. If
     * either fails to parse, the click does nothing.
     */
    private View.OnClickListener goDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Date goDate, backDate;
            try {
                goDate = DateUtils.parseDate(PlaneRoundReBookActivity.this.goDate);
                backDate = DateUtils.parseDate(PlaneRoundReBookActivity.this.backDate);
            } catch (Exception e) {
                return;
            }
            PlaneSelectedDate goSelected = PlaneSelectedDate.newInstance(goDate);
            PlaneSelectedDate backSelected = PlaneSelectedDate.newInstance(backDate);
            dateSelector.openGoSelectDate(goSelected, backSelected);
        }
    };

    /**
     * Works like goDateClickListener but opens the return-leg picker and passes no prompt text.
     */
    private View.OnClickListener backDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Date goDate, backDate;
            try {
                goDate = DateUtils.parseDate(PlaneRoundReBookActivity.this.goDate);
                backDate = DateUtils.parseDate(PlaneRoundReBookActivity.this.backDate);
            } catch (Exception e) {
                return;
            }
            PlaneSelectedDate goSelected = PlaneSelectedDate.newInstance(goDate);
            PlaneSelectedDate backSelected = PlaneSelectedDate.newInstance(backDate);
            dateSelector.openBackSelectDate(goSelected, backSelected, null);
        }
    };

    /**
     * Treats a single chosen day as a new outbound date. If it sorts after the current backDate,
     * nothing is stored and the return picker reopens starting from that day. Otherwise the day
     * becomes goDate and the outbound picker closes. So this path never stores an outbound date
     * later than the return date.
     */
    private PlaneRoundDateSelector.DateSelectListener dateSelectedListener = new PlaneRoundDateSelector.DateSelectListener() {
        @Override
        public void onDateSelected(PlaneSelectedDate selectedDate) {
            String date = selectedDate.toString();
            if (date.compareTo(backDate) > 0) {
                dateSelector.openBackSelectDate(selectedDate, null, "请选择返程日期");
            } else {
                setFlightDate("go", date);
                dateSelector.closeGoSelectDate();
            }
        }

        // A range sets both legs at once, start as outbound and end as return. This path does not
        // compare the two.
        @Override
        public void onDateRangeSelected(PlaneSelectedDate startDate, PlaneSelectedDate endDate) {
            String goDate = startDate.toString();
            String backDate = endDate.toString();
            setFlightDate("go", goDate);
            setFlightDate("back", backDate);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_round_rebook);
        // The static order must be set before this screen starts; if it is null, the call on the
        // next line throws.
        orderDetail = PlaneRoundOrderDetailActivity.currentOrder;
        // Starts with nobody checked, so earlier selections on the shared order do not carry into
        // this request.
        orderDetail.clearPassengerSelect();

        scrollView.smoothScrollTo(0, 0);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are only watched for swipe tracking. Returning false leaves normal
                // scrolling to the scroll view.
                trackSlide(event);
                return false;
            }
        });

        listView.setAdapter(new PassengerAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries its holder as its tag. A row click is forwarded to that
                // holder's own listener, if it has one.
                RoundPassengerDetailHolder holder = (RoundPassengerDetailHolder) view.getTag();
                View.OnClickListener listener = holder.getClickListener();
                if (listener != null) listener.onClick(view);
            }
        });
        // The list sits inside a scroll view, so its height is set from its children after the
        // adapter is attached.
        ListViewUtils.setListViewHeightBasedOnChildren(listView);

        // Seeds both dates from the original flights. Submit compares against these same originals
        // to detect an unchanged request.
        setFlightDate("go", orderDetail.getForwardFlight().getFlightDate());
        setFlightDate("back", orderDetail.getBackwardFlight().getFlightDate());

        goDateLabel.setOnClickListener(goDateClickListener);
        backDateLabel.setOnClickListener(backDateClickListener);

        dateSelector.registerCallback(dateSelectedListener);

        infoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalystManager.trackPage("m.jipiao.orderchange", "change_why");
            }
        });
        submitButton.setOnClickListener(submitListener);
        backButton.setOnClickListener(backListener);
    }

    /**
     * Needs at least three hyphen-separated parts, otherwise the field and label stay untouched. A
     * year-month-day string splits into three parts, which are shown with year, month and day
     * suffixes. The type "go" sets the outbound leg; any other value sets the return leg.
     */
    private void setFlightDate(String type, String flightDate) {
        String[] temp = flightDate.split("-");
        if (temp.length < 3)
            return;

        if (type == "go") {
            this.goDate = flightDate;
            this.goDateLabel.setText(temp[0] + "年" + temp[1] + "月" + temp[2] + "日");
        } else {
            this.backDate = flightDate;
            this.backDateLabel.setText(temp[0] + "年" + temp[1] + "月" + temp[2] + "日");
        }
    }

    /**
     * The tracker's direction 0 is logged as an up swipe and 1 as a down swipe. Any other value
     * logs nothing.
     */
    public void trackSlide(MotionEvent event) {
        if (analystHelper == null)
            analystHelper = new SwipeTracker(this);
        int slideDirection = analystHelper.detectDirection(event);
        switch (slideDirection) {
        case 0:
            AnalystManager.trackPage("m.jipiao.orderchange", "change_slice_up");
            break;
        case 1:
            AnalystManager.trackPage("m.jipiao.orderchange", "change_slice_down");
            break;
        }
    }

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalystManager.trackPage("m.jipiao.orderchange", "change_apply");
            // Today's date formatted by DateUtils. The checks below compare strings, so this must
            // use the same layout as goDate and backDate.
            String today = DateUtils.formatDate(new Date());

            // Checks run in this order and stop at the first failure: outbound before today,
            // return before today, return before outbound, then both dates unchanged. A same-day
            // outbound and return passes the third check.
            if(today.compareTo(goDate) > 0) {
                ToastUtils.makeToast("出发日期只能改签今天以后的日期").show();
                return;
            }

            if(today.compareTo(backDate) > 0) {
                ToastUtils.makeToast("返程日期只能改签今天以后的日期").show();
                return;
            }

            if(backDate.compareTo(goDate) < 0) {
                ToastUtils.makeToast("返程日期只能在出发日期之后").show();
                return;
            }

            // Refused only when both legs equal the original flight dates; changing either leg is
            // enough to continue.
            if(goDate.equals(orderDetail.getForwardFlight().getFlightDate()) &&
                    backDate.equals(orderDetail.getBackwardFlight().getFlightDate())) {
                ToastUtils.makeToast("改签日期没有变化，不能改签").show();
                return;
            }

            RescheduleorderEvent.RescheduleorderRequest request = new RescheduleorderEvent.RescheduleorderRequest();
            ArrayList<RescheduleorderEvent.Passenger> passengerList = new ArrayList<>();
            ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> changePass = new ArrayList<>();
            ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> unchangePass = new ArrayList<>();

            request.setPassengers(passengerList);
            request.setOrdersn(orderDetail.getOrderId());

            // Each checked passenger becomes a request entry carrying both new dates. Every
            // passenger goes into exactly one of changePass or unchangePass.
            List<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> allPass = orderDetail.getPassengers();
            for (int p = 0; p < allPass.size(); p++) {
                PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger = allPass.get(p);
                if (passenger.isChecked()) {
                    RescheduleorderEvent.Passenger reqPass = new RescheduleorderEvent.Passenger();
                    reqPass.setPassenger_id(passenger.getPkid());
                    reqPass.setPassenger_name(passenger.getName());
                    reqPass.setIntention_date(goDate);
                    reqPass.setBintention_date(backDate);
                    passengerList.add(reqPass);
                    changePass.add(passenger);
                } else {
                    unchangePass.add(passenger);
                }
            }

            if (changePass.size() == 0) {
                ToastUtils.makeToast("请选择需要改签的乘机人").show();
                return;
            }

            //校验乘机已占比人数
            PassengerRatioVerifier verifier = new PassengerRatioVerifier();
            // The verifier runs on the group being changed and on the group left behind, so the
            // request is refused if either group fails. The first failing group's message is
            // shown.
            if (!verifier.validate(changePass)) {
                ToastUtils.makeToast(verifier.getErrorMessage()).show();
                return;
            }
            if (!verifier.validate(unchangePass)) {
                ToastUtils.makeToast(verifier.getErrorMessage()).show();
                return;
            }

            String info = infoEdit.getText().toString();
            request.setRemark_info(info);

            Map<String, String> params = new HashMap<String, String>();
            // The whole request is serialized by Gson into one JSON string under the "content"
            // form field.
            params.put("content", new Gson().toJson(request, RescheduleorderEvent.RescheduleorderRequest.class));
            // The guard keeps repeated taps before a reply from registering this activity twice;
            // onEventMainThread unregisters it again.
            if (!EventBus.getDefault().isRegistered(PlaneRoundReBookActivity.this)) {
                EventBus.getDefault().register(PlaneRoundReBookActivity.this);
            }
            // Posts to the "rescheduleorder" endpoint name and expects the reply as a
            // RescheduleorderEvent, which this activity receives through onEventMainThread.
            HttpExecutor.getInstance().postFormParams(PlaneRoundReBookActivity.this, "rescheduleorder",
                            null, params, RescheduleorderEvent.class, null, PlaneRoundReBookActivity.this);
        }
    };

    /**
     * Logs a different tag when leaving after a successful request, then closes the screen either
     * way.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(state == STATE_SUCCESS) {
                AnalystManager.trackPage("m.jipiao.orderchange", "change_success_return");
            } else {
                AnalystManager.trackPage("m.jipiao.orderchange", "change_return");
            }
            finish();
        }
    };

    /**
     * Unregisters first, so each submit handles a single reply. Api code 10000 takes the success
     * branch: RESULT_OK is set for the caller, the tips text is filled from the order's agent and
     * contact, and the success layout is shown. Any other code records failure and shows the
     * server message, or a default message when that is empty.
     */
    public void onEventMainThread(RescheduleorderEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (event.getApiCode() == 10000) {
            setResult(Activity.RESULT_OK, null);
            state = STATE_SUCCESS;
            tipsLabel.setText("[" + orderDetail.getOta().getName() + "代理商]受理后，" + orderDetail.getContact().getName() + "的手机" + orderDetail.getContact().getPhonenum() + "会收到改签处理短信，请保持手机开启状态。");
            rebookSuccessLayout.setVisibility(View.VISIBLE);
        } else {
            state = STATE_FAILED;
            String errMsg = "抱歉，申请改签失败，如有任何问题请拨打代理商电话。";
            if (!TextUtils.isEmpty(event.getMsg())) {
                errMsg = event.getMsg();
            }
            ToastUtils.makeToast(errMsg).show();
        }
    }

    /**
     * Reads the order's passenger list fresh on every call, so rows reflect the checked flags on
     * the shared order. A null list counts as zero rows.
     */
    class PassengerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            List<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> ps = orderDetail.getPassengers();
            return ps == null ? 0 : ps.size();
        }

        @Override
        public Object getItem(int position) {
            return orderDetail.getPassengers().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows. The recycled branch reads the holder back from the view's tag, so the
            // view a new holder builds must carry that holder as its tag.
            RoundPassengerDetailHolder holder = null;
            if (convertView == null) {
                holder = new RoundPassengerDetailHolder();
                convertView = holder.getView();
            } else {
                holder = (RoundPassengerDetailHolder) convertView.getTag();
            }
            holder.setData(orderDetail.getPassengers().get(position));

            return convertView;
        }
    }
}
