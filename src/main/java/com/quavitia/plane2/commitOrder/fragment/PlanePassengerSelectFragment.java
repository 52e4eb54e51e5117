/*
 * Lists passengers for the order, starting from the "queryPassengerList" argument. Entries already
 * among the order's segments start selected and carry over their insurance prices. Selecting a row
 * first checks per-passenger rules against the order's price detail. The header opens the add
 * screen and a row's select callback opens the edit screen; their results return through
 * onActivityResult. Submit enforces count, seat and child-per-adult limits, then returns the
 * selected passengers as "data" with RESULT_OK. selectedPassengers is the same list the adapter
 * shows, and it is saved across recreation.
 */
package com.quavitia.plane2.commitOrder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.commitOrder.PlanePassengerManagerActivity;
import com.quavitia.plane2.commitOrder.event.CodeMessage;
import com.quavitia.plane2.commitOrder.holder.AddPassengerHolder;
import com.quavitia.plane2.commitOrder.holder.PassengerLabelHolder;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerFormData;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlanePassengerSelectFragment extends BaseFragment implements AddPassengerHolder.OnAddPassengerListener,
        PassengerLabelHolder.OnSelectListener {

    /**
     * Header row whose add callback lands in onAddPassengerClick.
     */
    private AddPassengerHolder headerView;
    @InjectView(id = R.id.mListView)
    private ListView listView;
    @InjectView(id = R.id.mTitleView)
    private LinearLayout titleView;
    @InjectView(id = R.id.mBackBtn)
    private Button backButton;
    @InjectView(id = R.id.mSubmitBtn)
    private Button submitButton;

    /**
     * Same list object the adapter holds, so adapter edits also change what onSaveInstanceState
     * saves.
     */
    private ArrayList<PassengerInfo> selectedPassengers;
    private PassengerAdapter adapter;
    private OrderModel passengerManager;

    private String analyticsPage = "m.jipiao.passenger";

    @Override
    public void initContent(Bundle bundle) {
        setLayoutResId(R.layout.fragment_passenger_select);
    }

    @Override
    public void initData(Bundle bundle) {
        Bundle args = getArguments();
        passengerManager = OrderModel.getCached();
        // Without a cached order there are no rules or prices to check against, so the activity
        // closes.
        if (passengerManager == null) {
            getActivity().finish();
            return;
        }
        if (bundle != null) {
            selectedPassengers = (ArrayList<PassengerInfo>) bundle.getSerializable("passengerList");
        } else {
            // The segments list is passed in as the already-selected passengers.
            ArrayList<PassengerInfo> segs = passengerManager.getSegments();
            selectedPassengers = mergeSelected(segs,
                    (ArrayList<PassengerInfo>) args.getSerializable("queryPassengerList"));
        }

        headerView = new AddPassengerHolder();
        headerView.setListener(this);
        titleView.addView(headerView.getView());
        submitButton.setOnClickListener(submitClickListener);
        backButton.setOnClickListener(backClickListener);

        adapter = new PassengerAdapter(selectedPassengers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only an unselected passenger is checked before the tap goes through, so
                // deselecting is never blocked.
                PassengerInfo p = (PassengerInfo) adapter.getItem(position);
                if (!p.isSelected()) {
                    String[] flag = checkPassengerRule(p);
                    if (flag[0] != "1") {
                        ToastUtils.makeToast(flag[1]).show();
                        return;
                    }
                }
                // The row's PassengerLabelHolder is kept as the view tag by the adapter; its own
                // click listener performs the actual toggle.
                View.OnClickListener onItemClickListener = ((PassengerLabelHolder) view.getTag())
                        .getClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(view);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("passengerList", selectedPassengers);
    }

    /**
     * Marks entries of other that are equal to an entry in selected as selected and copies that
     * entry's price map. A null other gives an empty list and ignores selected; a null selected
     * returns other unchanged. Matching relies on PassengerInfo.equals through contains and
     * indexOf.
     */
    private ArrayList<PassengerInfo> mergeSelected(ArrayList<PassengerInfo> selected,
            ArrayList<PassengerInfo> other) {
        if (other == null) {
            other = new ArrayList<PassengerInfo>();
        } else if (selected != null) {
            for (PassengerInfo p : other) {
                if (selected.contains(p)) {
                    PassengerInfo sp = selected.get(selected.indexOf(p));
                    p.setPriceMap(sp.getPriceMap());
                    p.setSelected(true);
                }
            }
        }
        return other;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the CodeMessage event handled in onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        /*
         *  页面进入 上报
         */
        AnalystManager.trackPage(analyticsPage, "choose_person_in");
        super.onResume();
    }

    @Override
    public void onPause() {
        /*
         *  页面退出 上报
         */
        AnalystManager.trackPage(analyticsPage, "choose_person_exit");
        super.onPause();
    }

    @Override
    public void onAddPassengerClick() {
        // The added passenger comes back through onActivityResult.
        PlanePassengerManagerActivity.startAddPassenger(this);
    }

    @Override
    public void onSelected(PassengerInfo p) {
        // Called by a row holder; the edited passenger comes back through onActivityResult.
        PlanePassengerManagerActivity.startEditPassenger(this, p);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Request codes 1 and 3 carry a "passenger" extra and are handled alike; other codes
            // are ignored.
            switch (requestCode) {
            case 1:
            case 3:
                PassengerInfo pi = (PassengerInfo) data.getSerializableExtra("passenger");
                if (pi != null) {
                    // Stored unselected first: an equal entry is replaced in place, a new one goes
                    // to the top. It is then selected only if checkPassengerRule passes.
                    pi.setSelected(false);
                    adapter.updatePassenger(pi);
                    String[] flag = checkPassengerRule(pi);
                    if (flag[0] == "1") {
                        pi.setSelected(true);
                        adapter.updatePassenger(pi);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    public void onEventMainThread(CodeMessage codeMessage) {
        // On code 11, insurance is re-applied to every listed passenger and the same list is
        // handed back so the rows redraw.
        if (codeMessage.getCode() == 11) {
            OrderModel.applyInsuranceToAll(passengerManager, selectedPassengers);
            adapter.setPassengers(selectedPassengers);
        }
    }

    /**
     * Returns {flag, message}, where "1" means allowed. An order whose price detail reports age 1
     * rejects any card type other than 0. When isAgeValid is false, child passengers (type 1) are
     * rejected.
     */
    private String[] checkPassengerRule(PassengerInfo p) {
        String[] result = new String[2];
        PassengerFormData passengerForm = passengerManager.getPriceDetail();

        if (passengerForm.getAge() == 1 && p.getCardType() != 0) {
            result[0] = "0";
            result[1] = "非常抱歉，此航班舱位只出售给大陆人士，如果您是内宾，请使用身份证购票。";
        } else if (!passengerForm.isAgeValid() && p.getType() == 1) {
            result[0] = "0";
            result[1] = "暂不支持儿童票";
        } else {
            result[0] = "1";
            result[1] = "";
        }

        return result;
    }

    private String[] checkSubmitRule() {
        String[] result = new String[2];
        PassengerFormData passengerForm = passengerManager.getPriceDetail();

        int count = 0;
        int adult = 0;
        int child = 0;

        // passenger type 0 is an adult, 1 a child
        for (int i = 0; i < adapter.getCount(); i++) {
            PassengerInfo p = (PassengerInfo) adapter.getItem(i);
            if (p.isSelected()) {
                count++;
                if (p.getType() == 0) {
                    adult++;
                } else if (p.getType() == 1) {
                    child++;
                }
            }
        }

        // The 9-passenger cap is checked before the seat and child limits.
        if (count > 9) {
            result[0] = "0";
            result[1] = "同一订单仅支持9位乘客";
            return result;
        }

        int seatCount = passengerForm.getSeatCount();
        // A seatCount of 0 or less applies no seat limit.
        if (seatCount > 0 && count > seatCount) {
            result[0] = "0";
            result[1] = "抱歉，剩余座位数不足，最多可添加" + seatCount + "位乘机人";
        } else if (child > adult * 2) {
            result[0] = "0";
            result[1] = "抱歉，儿童必须在成人陪同下登机，每一位18周岁以上的成人乘客最多带两名儿童乘客登机。";
        } else {
            result[0] = "1";
            result[1] = "";
        }
        return result;
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String[] flag = checkSubmitRule();
            if (flag[0] != "1") {
                ToastUtils.makeToast(flag[1]).show();
                return;
            }
            ArrayList<PassengerInfo> selected = new ArrayList<PassengerInfo>();
            // Selected passengers are returned in list order.
            for (int i = 0; i < adapter.getCount(); i++) {
                PassengerInfo p = (PassengerInfo) adapter.getItem(i);
                if (p.isSelected()) {
                    selected.add(p);
                }
            }
            Intent data = new Intent();
            data.putExtra("data", selected);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    /**
     * Shows the shared passenger list; rows reuse a PassengerLabelHolder stored as the view tag.
     */
    class PassengerAdapter extends BaseAdapter {

        List<PassengerInfo> passengers;

        public PassengerAdapter(List<PassengerInfo> passengers) {
            this.passengers = passengers;
        }

        @Override
        public int getCount() {
            return passengers.size();
        }

        @Override
        public Object getItem(int position) {
            return passengers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            PassengerInfo p = passengers.get(position);
            PassengerLabelHolder holder;
            if (convertView == null) {
                // Each new row's holder gets the fragment as its listener and the order for its
                // display.
                holder = new PassengerLabelHolder(PlanePassengerSelectFragment.this, passengerManager);
                convertView = holder.getView();
            } else {
                holder = (PassengerLabelHolder) convertView.getTag();
            }
            holder.setData(p);
            return convertView;
        }

        /**
         * Replaces an equal entry at its current position, or inserts the passenger at the top
         * when none matches.
         */
        public void updatePassenger(PassengerInfo p) {
            int index = passengers.indexOf(p);
            if (index == -1) {
                index = 0;
            } else {
                passengers.remove(index);
            }
            passengers.add(index, p);
            notifyDataSetChanged();
        }

        /**
         * Replaces the backing list and redraws; callers here pass the same list again.
         */
        public void setPassengers(List<PassengerInfo> passengers) {
            this.passengers = passengers;
            notifyDataSetChanged();
        }
    }
}
