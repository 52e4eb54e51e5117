/*
 * Return-date calendar built on PlaneSelectDateActivity. When a date is picked, the listener
 * broadcasts it through the model together with the intent's "SelectedFlag". For flag 3 it then
 * opens the flight list with departure and arrival swapped and closes; for any other flag it
 * closes itself after a short delay. The flight-list callbacks close the screen on result code
 * "10000" and post a "no flights" toast on "10001". The loading view's close button cancels a
 * pending flight query when a presenter exists, then finishes.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.plane.PlaneFlightListModel;
import com.quavitia.model.plane.PlaneSelectDateModel;
import com.quavitia.model.plane.bean.CardExpiry;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlaneBackSelectDateActivity extends PlaneSelectDateActivity implements
		PlaneFlightListModel.FlightListListener {

	private final int requestCode = 0;
	/**
	 * Null-checked before use in the load view's close handler.
	 */
	private PlaneFlightListModel presenter;

	/**
	 * Lets onFlightsLoaded post the "no flights" toast as message 0 instead of showing it
	 * directly; any other message code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(PlaneBackSelectDateActivity.this, "没有相关航班信息！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on super.onCreate having already set up the inherited titleView.
		titleView.setTitle("选择返程日期");
	}

	@Override
	protected DateSelectListener createDateSelectListener() {
		DateSelectListener listener = new PlaneSelectDateActivity.DateSelectListener() {

			@Override
			public void onDateSelected(int beginYear, int beginMonth, int beginDay, int endYear, int endMonth,
					int endDay) {
				computeScrollOffset();

				PlaneSelectDateModel model = (PlaneSelectDateModel) getModel();
				// A single-date pick broadcasts three ints (year, month, day); a range broadcasts
				// six (begin then end). Both carry the same flag from the starting intent,
				// defaulting to 0.
				if (singleSelect) {
					model.broadcastSelectedDate(new int[] { beginYear, beginMonth, beginDay }, getIntent().getIntExtra(
							"PlaneSelectDateActivity.SelectedFlag", 0));
				} else {
					model.broadcastSelectedDate(new int[] { beginYear, beginMonth, beginDay, endYear, endMonth, endDay }, getIntent()
							.getIntExtra("PlaneSelectDateActivity.SelectedFlag", 0));
				}

				if (getIntent().getIntExtra("PlaneSelectDateActivity.SelectedFlag", 0) == 3) {

					Intent nextIntent = new Intent(PlaneBackSelectDateActivity.this, PlaneFlightListActivity.class);
					// Month and day are not zero-padded, so single-digit values produce one-digit
					// fields in the "date" extra.
					String date = String.format("%d-%d-%d", beginYear, beginMonth, beginDay);
					nextIntent.putExtra("date", date);
					// 返程：出发地与到达地互换
					nextIntent.putExtra("depart",
							getIntent().getSerializableExtra("PlaneSelectDateActivity.SelectedArrive"));
					nextIntent.putExtra("arrive",
							getIntent().getSerializableExtra("PlaneSelectDateActivity.SelectedDepart"));
					startActivity(nextIntent);
					// Finishing right after starting the list removes this calendar from the back
					// stack.
					finish();

					AnalystManager.trackPage("jipiao.bookflight.returncalender", "select_date2searchreturnflight");

				} else {
					// Flags other than 3 close the screen after 150 ms, with finish called on the
					// Timer thread; cancelling inside the task stops the Timer once it has run.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							finish();
							timer.cancel();
						}
					}, 150);
				}
			}
		};
		return listener;
	}

	@Override
	public void onPriceCalendarLoaded(String reqCode, ArrayList<CardExpiry> dates, ArrayList<CardExpiry> prices) {
	}

	@Override
	public void onOtaLoaded(String reqCode, ArrayList<PlaneTicketInfo> tickets) {
	}

	@Override
	public void onFlightsLoaded(String reqCode, ArrayList<PlaneFlightInfo> flights) {
		hideLoading();
		// Only these two codes are handled; any other code just hides the loading view.
		if ("10000".equals(reqCode)) { // 当前查询有结果
			finish();
		} else if ("10001".equals(reqCode)) { // 当前查询没有结果
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onLoadFailed() {
	}

	@Override
	public void onOtaError() {
	}

	@Override
	public void onFlightListError() {
		// A flight-list error only hides the loading view and leaves the calendar open.
		hideLoading();
	}

	@Override
	protected View createLoadView() {
		PlaneLoadView loadView = new PlaneLoadView(this, "正在加载中");
		loadView.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (presenter != null) {
					presenter.cancelFlightList();
				}
				hideLoading();
				AnalystManager.trackPage("jipiao.bookflight.returncalender", "cancle_returnflight");
				finish();
			}
		});
		return loadView;
	}

}
