/*
 * Lets the user choose passengers on a round-trip order and submit a refund request for them.
 * onCreate takes the order from PlaneRoundOrderDetailActivity's static field, clears selections
 * and shows the passengers through the adapter. Submit builds the request from the checked
 * passengers, checks both the refunded and the remaining groups, registers with EventBus and posts
 * the form. onEventMainThread then unregisters and shows success or an error, and backListener
 * uses the recorded state when logging the exit.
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
import com.quavitia.framework.utils.ListViewUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.RefundorderEvent;
import com.quavitia.plane2.module.verify.PassengerRatioVerifier;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.RoundPassengerDetailHolder;
import com.quavitia.plane2.ui.common.BoundScrollView;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaneRoundReFundActivity extends BaseActivity {

    /**
     * Result states. Only onEventMainThread changes state, and backListener reads it to choose its
     * tracking tag.
     */
    private static int STATE_DEFAULT = 0;
    private static int STATE_SUCCESS = 1;
    private static int STATE_FAILED = 2;

    @InjectView(id = R.id.mSubmitBtn)
    private Button submitButton;
    @InjectView(id = R.id.mRefundSuccLabel)
    private RelativeLayout refundSuccessLayout;

    @InjectView(id = R.id.mTipsLabel)
    private TextView tipsLabel;

    /**
     * Created lazily on the first touch and reused, so one tracker follows a whole gesture.
     */
    private SwipeTracker analystHelper;

    /**
     * The same object as PlaneRoundOrderDetailActivity.currentOrder, so checked flags set here are
     * stored on that shared order.
     */
    PlaneRoundOrderDetail orderDetail;

    @InjectView(id = R.id.mBackBtn)
    private Button backButton;

    @InjectView(id = R.id.mScrollView)
    private BoundScrollView scrollView;

    @InjectView(id = R.id.mListView)
    private ListView listView;

    @InjectView(id = R.id.mRefundInfo)
    private EditText refundInfoEdit;

    private int state = STATE_DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_round_refund);
        // The static order must be set before this screen opens; if it is null, the next line
        // throws.
        orderDetail = PlaneRoundOrderDetailActivity.currentOrder;
        // Clears earlier selections on the shared order, so no passenger starts checked.
        orderDetail.clearPassengerSelect();

        scrollView.smoothScrollTo(0, 0);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only observes touches for tracking; returning false leaves scrolling to the
                // scroll view.
                trackSlide(event);
                return false;
            }
        });

        listView.setAdapter(new PassengerAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row's tag holds its holder, and the click goes to the holder's listener when
                // one exists.
                RoundPassengerDetailHolder holder = (RoundPassengerDetailHolder) view.getTag();
                View.OnClickListener listener = holder.getClickListener();
                if (listener != null) listener.onClick(view);
            }
        });
        // Sets the list's height from its children after the adapter is attached, because the list
        // sits inside a scroll view.
        ListViewUtils.setListViewHeightBasedOnChildren(listView);

        refundInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalystManager.trackPage("m.jipiao.orderrefund", "recede_why");
            }
        });
        submitButton.setOnClickListener(submitListener);
        backButton.setOnClickListener(backListener);
    }

    /**
     * The tracker's direction 0 is logged as an up swipe and 1 as a down swipe; other values log
     * nothing.
     */
    public void trackSlide(MotionEvent event) {
        if (analystHelper == null)
            analystHelper = new SwipeTracker(this);
        int slideDirection = analystHelper.detectDirection(event);
        switch (slideDirection) {
            case 0:
                AnalystManager.trackPage("m.jipiao.orderrefund", "recede_slice_up");
                break;
            case 1:
                AnalystManager.trackPage("m.jipiao.orderrefund", "recede_slice_down");
                break;
        }
    }

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike rescheduling, there are no date checks; only the passenger selection and the
            // ratio checks below gate the request.
            AnalystManager.trackPage("m.jipiao.orderrefund", "recede_apply");
            RefundorderEvent.RefundOrderRequest request = new RefundorderEvent.RefundOrderRequest();
            ArrayList<RefundorderEvent.Passenger> passengerList = new ArrayList<>();
            ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> refundPass = new ArrayList<>();
            ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> unrefundPass = new ArrayList<>();

            request.setPassengers(passengerList);
            request.setOrdersn(orderDetail.getOrderId());

            List<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> allPass = orderDetail.getPassengers();
            // Each checked passenger adds an id and name entry to the request. Every passenger
            // lands in exactly one of refundPass or unrefundPass.
            for (int p = 0; p < allPass.size(); p++) {
                PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger = allPass.get(p);
                if (passenger.isChecked()) {
                    RefundorderEvent.Passenger reqPass = new RefundorderEvent.Passenger();
                    reqPass.setPassenger_id(passenger.getPkid());
                    reqPass.setPassenger_name(passenger.getName());
                    passengerList.add(reqPass);
                    refundPass.add(passenger);
                } else {
                    unrefundPass.add(passenger);
                }
            }

            // Nothing checked means no request. passengerList and refundPass always grow together,
            // so either size works here.
            if (passengerList.size() == 0) {
                ToastUtils.makeToast("请选择需要退票的乘机人").show();
                return;
            }

            //校验乘机已占比人数
            PassengerRatioVerifier verifier = new PassengerRatioVerifier();
            // Both the refunded and the remaining groups must pass. The first failure shows its
            // message and stops the submit.
            if (!verifier.validate(refundPass)) {
                ToastUtils.makeToast(verifier.getErrorMessage()).show();
                return;
            }
            if (!verifier.validate(unrefundPass)) {
                ToastUtils.makeToast(verifier.getErrorMessage()).show();
                return;
            }

            String info = refundInfoEdit.getText().toString();
            request.setRemark_info(info);

            Map<String, String> params = new HashMap<String, String>();
            // The request is serialized by Gson as one JSON string under the "content" form field.
            params.put("content", new Gson().toJson(request, RefundorderEvent.RefundOrderRequest.class));
            // The guard keeps repeated taps before a reply from registering twice; the reply
            // handler unregisters.
            if (!EventBus.getDefault().isRegistered(PlaneRoundReFundActivity.this)) {
                EventBus.getDefault().register(PlaneRoundReFundActivity.this);
            }
            // Posts to the "refundorder" endpoint name and expects a RefundorderEvent reply, which
            // onEventMainThread receives.
            HttpExecutor.getInstance().postFormParams(PlaneRoundReFundActivity.this, "refundorder",
                            null, params, RefundorderEvent.class, null, PlaneRoundReFundActivity.this);
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(state == STATE_SUCCESS) {
                AnalystManager.trackPage("m.jipiao.orderrefund", "recede_success_return");
            } else {
                AnalystManager.trackPage("m.jipiao.orderrefund", "recede_return");
            }
            finish();
        }
    };

    /**
     * Unregisters first, so each submit handles one reply. Api code 10000 sets RESULT_OK, records
     * success, fills the tips from the order's agent and contact, and shows the success layout.
     * Any other code records failure and shows the server message, or a default message when that
     * is empty.
     */
    public void onEventMainThread(RefundorderEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (event.getApiCode() == 10000) {
            setResult(Activity.RESULT_OK, null);
            state = STATE_SUCCESS;
            tipsLabel.setText("航班起飞前30分钟申请退票时，可自动完成退保。["+orderDetail.getOta().getName()+"代理商]受理后，"+orderDetail.getContact().getName()+"的手机"+orderDetail.getContact().getPhonenum()+"会收到退票处理短信，请保持手机开启状态。");
            refundSuccessLayout.setVisibility(View.VISIBLE);
        } else {
            state = STATE_FAILED;
            String errMsg = "抱歉，申请退票失败，如有任何问题请拨打代理商电话。";
            if (!TextUtils.isEmpty(event.getMsg())) {
                errMsg = event.getMsg();
            }
            ToastUtils.makeToast(errMsg).show();
        }
    }

    /**
     * Reads the passenger list from the shared order on each call; a null list gives zero rows.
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
            // The recycled branch reads the holder from the view's tag, so the view a new holder
            // builds must carry that holder as its tag.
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
