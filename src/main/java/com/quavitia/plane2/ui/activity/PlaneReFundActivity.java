/*
 * Lets the user pick passengers on the order held in PlaneOrderDetailActivity.currentOrder and ask
 * for their tickets to be refunded. onCreate builds the passenger list and wires the buttons. The
 * submit listener collects the checked passengers, checks the unchecked remainder with
 * PassengerRatioVerifier, registers with EventBus and posts the request. onEventMainThread takes
 * the RefundorderEvent reply, unregisters, and shows either the success panel or a toast. The
 * state field records that outcome, so exitPage logs a different analytics event after a success.
 */
package com.quavitia.plane2.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.RefundorderEvent;
import com.quavitia.plane2.module.verify.PassengerRatioVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.SinglePassengerDetailHolder;
import com.quavitia.plane2.ui.common.BoundScrollView;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import net.duohuo.dhroid.ioc.ann.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 航班-退票流程
 * 
 */
public class PlaneReFundActivity extends BaseActivity implements OnClickListener {

	/**
	 * Values for state: IDLE until a reply arrives, then SUCCESS or FAILURE.
	 */
	public static int STATE_SUCCESS = 1;
	public static int STATE_FAILURE = 2;
	public static int STATE_IDLE = 0;

	@InjectView(id = R.id.mTipsLabel)
	private TextView tipsLabel;

	private NewGetOrderDetailEvent.PlaneOrderDetail orderDetail;

	private SwipeTracker touchTracker;// 手势跟踪

	@InjectView(id = R.id.mListView)
	private ListView listView;

	@InjectView(id = R.id.mScrollView)
	private BoundScrollView scrollView;

	@InjectView(id = R.id.mBackBtn)
	private Button backButton;

	@InjectView(id = R.id.mSubmitBtn)
	private Button submitButton;

	@InjectView(id = R.id.mRefundInfo)
	private EditText remarkInput;

	@InjectView(id = R.id.mRefundSuccLabel)
	private RelativeLayout refundSuccessLayout;

	String pageName = "m.jipiao.orderrefund";// 用于页面统计重要步骤的别名

	private int state = STATE_IDLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity's override wraps the layout with the loading overlay and runs
		// InjectUtil.inject, so the @InjectView fields are non-null only after this call.
		setContentView(R.layout.activity_plane_refund);

		orderDetail = PlaneOrderDetailActivity.currentOrder;
		orderDetail.clearPassengerSelect();

		listView.setAdapter(new PassengerAdapter());
		submitButton.setOnClickListener(submitListener);
		backButton.setOnClickListener(backListener);
		scrollView.smoothScrollTo(0, 0);
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouch(event);
				// Returning false leaves the event to the scroll view, so scrolling still works
				// and the touch is only observed for analytics.
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's tag is its SinglePassengerDetailHolder, which the adapter relies on as
				// well; the click is passed to the listener the holder supplies and ignored when
				// it has none.
				OnClickListener listener = ((SinglePassengerDetailHolder) view
						.getTag()).getClickListener();
				if (listener != null) {
					listener.onClick(view);
				}
			}
		});
		// Runs after setAdapter so the passenger rows already exist when the list height is set
		// from them.
		ListViewUtils.setListViewHeightBasedOnChildren(listView);
		remarkInput.setOnClickListener(this);
	}

	public void handleTouch(MotionEvent event) {
		// Created on the first touch and reused for every later event.
		if (touchTracker == null) {
			touchTracker = new SwipeTracker(this);
		}
		// Results other than 0 and 1 log nothing.
		switch (touchTracker.detectDirection(event)) {
		case 0:// 上滑
			AnalystManager.trackPage(pageName, "recede_slice_up");
			break;
		case 1:// 下滑
			AnalystManager.trackPage(pageName, "recede_slice_down");
			break;
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitPage();
		}
	};

	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AnalystManager.trackPage(pageName, "recede_apply");

			RefundorderEvent.RefundOrderRequest requestData = new RefundorderEvent.RefundOrderRequest();

			ArrayList<RefundorderEvent.Passenger> postData = new ArrayList<RefundorderEvent.Passenger>();
			List<NewGetOrderDetailEvent.Passenger> selectedPassengers = new ArrayList<NewGetOrderDetailEvent.Passenger>();
			List<NewGetOrderDetailEvent.Passenger> discardPassengers = new ArrayList<NewGetOrderDetailEvent.Passenger>();
			requestData.setPassengers(postData);
			requestData.setOrdersn(PlaneOrderDetailActivity.currentOrder
					.getOrderid());
			List<NewGetOrderDetailEvent.Passenger> ppList = orderDetail
					.getPassengerinfo();
			// Checked passengers are sent as id plus name, and unchecked ones stay on the order;
			// for example, three passengers with one checked give one entry in postData and two in
			// discardPassengers.
			for (int i = 0; i < ppList.size(); i++) {
				NewGetOrderDetailEvent.Passenger p = ppList.get(i);
				if (p.isChecked()) {
					RefundorderEvent.Passenger p2 = new RefundorderEvent.Passenger();
					p2.setPassenger_id(p.getPkid());
					p2.setPassenger_name(p.getName());
					postData.add(p2);
					selectedPassengers.add(p);
				} else {
					discardPassengers.add(p);
				}
			}
			if (selectedPassengers.size() == 0) {
				ToastUtils.makeToast("请选择需要退票的乘机人").show();
			} else {
				// The verifier judges the passengers left behind, not the selected ones, and its
				// own message is shown when it rejects them.
				PassengerRatioVerifier verifier = new PassengerRatioVerifier();
				// 验证剩下的乘机人是否应该退票
				if (!verifier.validate(discardPassengers)) {
					ToastUtils.makeToast(verifier.getErrorMessage()).show();
				} else {
					requestData.setRemark_info(remarkInput.getText().toString());
					Map<String, String> args = new HashMap<String, String>();
					// The whole request travels as one JSON string in the form field content.
					args.put("content",
							new Gson().toJson(requestData,
									RefundorderEvent.RefundOrderRequest.class));
					// Registered just before posting so the RefundorderEvent handler below gets
					// the reply; the check prevents a second registration, which EventBus refuses
					// with an exception.
					if (!EventBus.getDefault().isRegistered(PlaneReFundActivity.this)) {
						EventBus.getDefault().register(PlaneReFundActivity.this);
					}
					HttpExecutor.getInstance().postFormParams(
							PlaneReFundActivity.this, "refundorder", null,
							args, RefundorderEvent.class, null,
							PlaneReFundActivity.this);
				}
			}

		}
	};

	class PassengerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			List<NewGetOrderDetailEvent.Passenger> plist = orderDetail
					.getPassengerinfo();
			// A null passenger list shows as an empty list instead of failing.
			return plist == null ? 0 : plist.size();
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
		public View getView(int index, View convertView, ViewGroup parent) {
			SinglePassengerDetailHolder holder;
			// New rows get a holder whose view carries it as its tag; recycled rows read the
			// holder back from the tag and only rebind the data.
			if (convertView == null) {
				holder = new SinglePassengerDetailHolder();
				convertView = holder.getView();
			} else {
				holder = (SinglePassengerDetailHolder) convertView.getTag();
			}
			holder.setData(orderDetail.getPassengerinfo().get(index));
			return convertView;
		}

	}

	public void onEventMainThread(RefundorderEvent event) {
		// Unregisters on the first reply, so no further replies are handled until the next submit
		// registers again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// 10000 is the success code: the caller receives RESULT_OK, and the tip is built from the
		// agency name and the contact's name and phone.
		if (event.getApiCode() == 10000) {
			setResult(RESULT_OK, null);
			state = STATE_SUCCESS;
			tipsLabel.setText("航班起飞前30分钟申请退票时，可自动完成退保。["
					+ orderDetail.getOtainfo().getName() + "代理商]受理后，"
					+ orderDetail.getContactsinfo().getName() + "的手机"
					+ orderDetail.getContactsinfo().getPhonenum()
					+ "会收到退票处理短信，请保持手机开启状态。");
			refundSuccessLayout.setVisibility(View.VISIBLE);
		} else {
			// The server message is shown, or a fixed apology when it is empty.
			state = STATE_FAILURE;
			ToastUtils.makeToast(
					TextUtils.isEmpty(event.getMsg()) ? "抱歉，申请退票失败，如有任何问题请拨打代理商电话。"
							: event.getMsg()).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mRefundInfo:
			AnalystManager.trackPage(pageName, "recede_why");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	private void exitPage() {
		// Idle and failure both log recede_return; only a successful reply changes the event.
		if (state == STATE_SUCCESS) {
			AnalystManager.trackPage(pageName, "recede_success_return");
		} else {
			AnalystManager.trackPage(pageName, "recede_return");
		}
		finish();
	}
}
