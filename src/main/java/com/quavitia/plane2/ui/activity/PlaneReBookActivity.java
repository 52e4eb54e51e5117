/*
 * Lets the user apply to change the flight date for chosen passengers of the order held in
 * PlaneOrderDetailActivity.currentOrder. The list shows that order's passengers; their checked
 * flags are cleared on entry and toggled through the row holders. The date label mirrors
 * selectedDate, which a date picker edits. On submit the code checks the date, splits passengers
 * into checked and unchecked, validates both groups and posts a JSON rescheduleorder request,
 * registering on EventBus just before. onEventMainThread unregisters, shows the outcome and
 * records it in currentState for goBack's tracking.
 */
package com.quavitia.plane2.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.ListViewUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.RescheduleorderEvent;
import com.quavitia.plane2.module.verify.PassengerRatioVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.SinglePassengerDetailHolder;
import com.quavitia.plane2.ui.common.BoundScrollView;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneReBookActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * currentState moves from STATE_PENDING to STATE_SUCCESS or STATE_FAILED only in
	 * onEventMainThread; goBack reads it to choose its tracking label.
	 */
	public static int STATE_SUCCESS = 1;
	public static int STATE_FAILED = 2;
	public static int STATE_PENDING = 0;

	@InjectView(id = R.id.mListView)
	private ListView passengerList;

	@InjectView(id = R.id.mScrollView)
	private BoundScrollView scrollView;
	@InjectView(id = R.id.mBackBtn)
	private Button backButton;
	@InjectView(id = R.id.mSubmitBtn)
	private Button submitButton;
	@InjectView(id = R.id.mRefundInfo)
	private EditText refundInfo;
	@InjectView(id = R.id.mRebookDateLabel)
	private TextView rebookDateLabel;
	@InjectView(id = R.id.mRebookSuccLabel)
	private RelativeLayout successLabel;
	@InjectView(id = R.id.mTipsLabel)
	private TextView tipsLabel;
	private int currentState = STATE_PENDING;
	private NewGetOrderDetailEvent.PlaneOrderDetail orderDetail;
	/**
	 * Holds year-month-day text split on '-'. updateDate and the picker set it; the submit check
	 * and each passenger's intention date read it.
	 */
	private String selectedDate;
	private SwipeTracker sliceDetector;
	String pageTag = "m.jipiao.orderchange";

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalystManager.trackPage(pageTag, "change_apply");
			String now = DateUtils.formatDate(new Date());
			// This is a plain string comparison. It follows date order only while both strings
			// share the zero-padded year-month-day layout the picker writes. Today itself passes,
			// since compareTo gives 0.
			if (now.compareTo(selectedDate) > 0) {
				ToastUtils.makeToast("只能改签今天以后的日期").show();
				return;
			}

			RescheduleorderEvent.RescheduleorderRequest request = new RescheduleorderEvent.RescheduleorderRequest();

			List<NewGetOrderDetailEvent.Passenger> checkedPassengers = new ArrayList<NewGetOrderDetailEvent.Passenger>();
			List<NewGetOrderDetailEvent.Passenger> freshPassengers = new ArrayList<NewGetOrderDetailEvent.Passenger>();
			List<RescheduleorderEvent.Passenger> passengers = new ArrayList<RescheduleorderEvent.Passenger>();
			request.setPassengers(passengers);
			request.setOrdersn(orderDetail.getOrderid());

			List<com.quavitia.plane2.eventbus.NewGetOrderDetailEvent.Passenger> orderPassengers = orderDetail.getPassengerinfo();
			for (int i = 0; i < orderPassengers.size(); i++) {
				com.quavitia.plane2.eventbus.NewGetOrderDetailEvent.Passenger orderPassenger = orderPassengers.get(i);
				// Checked passengers go into the request with the chosen date; unchecked ones are
				// collected as freshPassengers.
				if (orderPassenger.isChecked()) {
					RescheduleorderEvent.Passenger passenger = new RescheduleorderEvent.Passenger();
					passenger.setPassenger_id(orderPassenger.getPkid());
					passenger.setPassenger_name(orderPassenger.getName());
					passenger.setIntention_date(selectedDate);
					passengers.add(passenger);
					checkedPassengers.add(orderPassenger);
				} else {
					freshPassengers.add(orderPassenger);
				}
			}
			// With no passenger checked, submission stops here, before any validation or request.
			if (checkedPassengers.size() == 0) {
				ToastUtils.makeToast("请选择需要改签的乘机人").show();
				return;
			} else {
				PassengerRatioVerifier verifier = new PassengerRatioVerifier();
				// One verifier judges both the group being changed and the group that stays. If
				// either fails, its message is shown and submission stops.
				if (!verifier.validate(checkedPassengers)) {
					ToastUtils.makeToast(verifier.getErrorMessage()).show();
					return;
				}
				if (!verifier.validate(freshPassengers)) {
					ToastUtils.makeToast(verifier.getErrorMessage()).show();
					return;
				}
			}

			request.setRemark_info(refundInfo.getText().toString());

			Map<String, String> params = new HashMap<String, String>();
			// The whole request is serialised with Gson and sent as a single form field named
			// content.
			String content = new com.google.gson.Gson().toJson(request, RescheduleorderEvent.RescheduleorderRequest.class);
			params.put("content", content);

			// Registration happens on each submit and is undone in onEventMainThread; the check
			// keeps a repeated tap from registering this activity twice.
			if (!EventBus.getDefault().isRegistered(PlaneReBookActivity.this)) {
				EventBus.getDefault().register(PlaneReBookActivity.this);
			}
			HttpExecutor.getInstance().postFormParams(PlaneReBookActivity.this, "rescheduleorder", null, params, RescheduleorderEvent.class, null,
					PlaneReBookActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_rebook);
		// Reads the order object held by PlaneOrderDetailActivity, which must already be set.
		// Clearing selections means ticks from an earlier visit do not carry over.
		orderDetail = PlaneOrderDetailActivity.currentOrder;
		orderDetail.clearPassengerSelect();
		passengerList.setAdapter(new PassengerAdapter());
		submitButton.setOnClickListener(submitClickListener);
		backButton.setOnClickListener(backClickListener);
		rebookDateLabel.setOnClickListener(this);
		scrollView.smoothScrollTo(0, 0);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				trackSlice(event);
				// Returning false leaves the touch to the scroll view, so tracking never blocks
				// scrolling.
				return false;
			}
		});

		passengerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Relies on each row's tag holding its SinglePassengerDetailHolder, which getView
				// also reads when recycling. A tap anywhere on a row runs that holder's listener.
				SinglePassengerDetailHolder holder = (SinglePassengerDetailHolder) view.getTag();
				View.OnClickListener listener = holder.getClickListener();
				if (listener != null) {
					listener.onClick(view);
				}
			}
		});

		// The list sits inside a scroll view, so its height is set from all of its rows.
		ListViewUtils.setListViewHeightBasedOnChildren(passengerList);

		refundInfo.setOnClickListener(this);

		String now = DateUtils.formatDate(new Date());
		// Seeds selectedDate with today, so submit has a date even if the picker is never opened.
		updateDate(now);
	}

	public void trackSlice(MotionEvent event) {
		if (sliceDetector == null) {
			sliceDetector = new SwipeTracker(this);
		}
		// Direction 0 is logged as up and 1 as down; any other result is ignored.
		switch (sliceDetector.detectDirection(event)) {
		case 0:
			AnalystManager.trackPage(pageTag, "change_slice_up");
			break;
		case 1:
			AnalystManager.trackPage(pageTag, "change_slice_down");
			break;
		default:
			break;
		}
	}

	class PassengerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			List<NewGetOrderDetailEvent.Passenger> passengerinfo = orderDetail.getPassengerinfo();
			// A null passenger list counts as empty here, but getItem and getView assume it is
			// non-null.
			return passengerinfo == null ? 0 : passengerinfo.size();
		}

		@Override
		public Object getItem(int position) {
			return orderDetail.getPassengerinfo().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SinglePassengerDetailHolder holder = null;
			if (convertView == null) {
				holder = new SinglePassengerDetailHolder();
				convertView = holder.getView();
			} else {
				holder = (SinglePassengerDetailHolder) convertView.getTag();
			}
			// A recycled row is rebound to the passenger at this position.
			holder.setData(orderDetail.getPassengerinfo().get(position));
			return convertView;
		}

	}

	private void updateDate(String dateText) {
		// Text with fewer than three '-' parts is ignored, leaving selectedDate and the label
		// unchanged. For example, text y-m-d is shown as y年m月d日.
		String[] yyyyMMdd = dateText.split("-");
		if (yyyyMMdd.length >= 3) {
			selectedDate = dateText;
			rebookDateLabel.setText(yyyyMMdd[0] + "年" + yyyyMMdd[1] + "月" + yyyyMMdd[2] + "日");
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(RescheduleorderEvent event) {
		// Unregistering on the first response means the next submit registers again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// API code 10000 is treated as success. RESULT_OK is set for the caller, and the notice
		// names the agent and the contact's phone number.
		if (event.getApiCode() == 10000) {
			setResult(RESULT_OK, null);
			currentState = STATE_SUCCESS;
			tipsLabel.setText("[" + orderDetail.getOtainfo().getName() + "代理商]受理后，" + orderDetail.getContactsinfo().getName() + "的手机"
					+ orderDetail.getContactsinfo().getPhonenum() + "会收到改签处理短信，请保持手机开启状态。");
			successLabel.setVisibility(View.VISIBLE);
		} else {
			currentState = STATE_FAILED;
			// An empty server message falls back to a fixed apology text.
			ToastUtils.makeToast(TextUtils.isEmpty(event.getMsg()) ? "抱歉，申请改签失败，如有任何问题请拨打代理商电话。" : event.getMsg()).show();
		}
	}

	/**
	 * 选择改签日期
	 * 
	 * @see R.id.mRebookDateLabel
	 */
	@SuppressWarnings("deprecation")
	public void showSelectBirthdayDialog(View v) {
		AnalystManager.trackPage(pageTag, "change_date");
		// No dialog opens while selectedDate is null.
		if (selectedDate != null) {
			String[] yyyyMMdd = selectedDate.split("-");
			int yyyy = 1986;
			int MM = 5 - 1;
			int dd = 1;
			// Only exactly three parts replace the fixed fallback date. DatePickerDialog takes a
			// zero-based month, hence the minus one.
			if (yyyyMMdd.length == 3) {
				yyyy = StringUtils.parseIntSafe(yyyyMMdd[0]);
				MM = StringUtils.parseIntSafe(yyyyMMdd[1]) - 1;
				dd = StringUtils.parseIntSafe(yyyyMMdd[2]);
			}
			DatePickerDialog picker = new DatePickerDialog(AppContextUtils.getCurrentContext(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The month is shifted back to one-based; month and day are zero-padded to two digits.
					selectedDate = String.format(java.util.Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
					updateDate(selectedDate);
				}
			}, yyyy, MM, dd);

			picker.show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mRebookDateLabel:
			showSelectBirthdayDialog(view);
			break;
		case R.id.mRefundInfo:
			// Tapping the remarks field is only tracked; editing works as usual.
			AnalystManager.trackPage(pageTag, "change_why");
			break;
		default:
		}
	}

	@Override
	public void onBackPressed() {
		// System back and the back button share goBack, so both are tracked the same way.
		goBack();
	};

	private void goBack() {
		// No result is set here; a success already called setResult in onEventMainThread.
		if (currentState == STATE_SUCCESS) {
			AnalystManager.trackPage(pageTag, "change_success_return");
		} else {
			AnalystManager.trackPage(pageTag, "change_return");
		}
		this.finish();
	}
}
