/*
 * Shows a list of discounted flight days passed in through the launching intent, and searches the
 * flights for whichever day the user taps. A tap stores the day in selectedDiscount and starts the
 * "getflightwiththreecode" query, and the inherited query callbacks then drive a loading dialog.
 * On a non-empty successful result the activity opens FlightListActivity with the cities and the
 * date; otherwise it shows a no-flights alert and may log an analytics event. progressDialog marks
 * a query as still live: both result callbacks act only while it is non-null, and cancelling the
 * dialog clears it. A separate sort screen, returning through onActivityResult, reorders the
 * adapter.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.FlightDiscount;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.CitiesDatabaseHelper;
import unnamed.DiscountFlightAdapter;
import unnamed.FlightListResponse;
import unnamed.LoadingDialog;
import android.content.DialogInterface;

public class FlightDiscountListActivity extends RootNextAnimActivity {
	/**
	 * SearchClickListener starts the sort screen with this code, and onActivityResult acts only
	 * when the returning request code matches it.
	 */
	private static final int REQUEST_SORT_CODE = 20869;

	private ArrayList<FlightDiscount> discounts;
	private DiscountFlightAdapter adapter;
	/**
	 * The day the user last tapped, set before its query starts so that onQueryEnd can rebuild the
	 * same date; while it is null, onQueryEnd falls back to the current time.
	 */
	private FlightDiscount selectedDiscount;

	private View.OnClickListener clickListener = new SearchClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	/**
	 * Non-null only while a query's loading dialog is showing; once it is cleared by cancel or
	 * completion, later results are not turned into navigation or alerts.
	 */
	private LoadingDialog progressDialog;
	private ListView listView;

	private String departCity = "";
	private String arriveCity = "";
	/**
	 * Date string of the last search, kept only for the failure analytics event.
	 */
	private String queryDate = "";

	// Accessors used by the listener classes in the unnamed package.
	public static FlightDiscount setSelectedDiscount(FlightDiscountListActivity activity, FlightDiscount discount) {
		activity.selectedDiscount = discount;
		return discount;
	}

	public static DiscountFlightAdapter getAdapter(FlightDiscountListActivity activity) {
		return activity.adapter;
	}

	public static FlightDiscount getSelectedDiscount(FlightDiscountListActivity activity) {
		return activity.selectedDiscount;
	}

	public static void searchFlights(FlightDiscountListActivity activity, FlightDiscount discount) {
		activity.searchDiscountFlights(discount);
	}

	@Override
	protected void onQueryStart(String serviceName) {
		// Reacts only to this service, and not while the activity is paused, so a paused screen
		// shows no dialog.
		if ("getflightwiththreecode".equals(serviceName) && !paused) {
			AppUtils.updateLastFlightListResult(queryHelper, serviceName);
			progressDialog = new LoadingDialog(this, "正在加载航班信息",
					new LoadingCancelListener(this));
			progressDialog.show();
		}
	}

	@Override
	protected void onQueryEnd(String serviceName, String json_text) {
		if ("getflightwiththreecode".equals(serviceName) && !paused) {
			AppUtils.updateLastFlightListResult(queryHelper, serviceName);
			boolean isRealTimeByUser = AppUtils.backPriceMode;
			Calendar yDate = AppUtils.getEast8CalendarTimeIs0();
			// Calendar.MONTH is zero-based, so one is added; for example, a month index of 4 is
			// reported as month 5.
			yDate.setTimeInMillis(selectedDiscount==null?System.currentTimeMillis():selectedDiscount.date);
			AppUtils.updateQushiPriceResultItem(isRealTimeByUser,
					yDate.get(Calendar.YEAR),
					yDate.get(Calendar.MONTH) + 1,
					yDate.get(Calendar.DAY_OF_MONTH));
			if (progressDialog != null) {
				FlightListResponse flightResp = new FlightListResponse(
						json_text);
				// Success needs both the API code "10000" and at least one flight; an empty list
				// with a success code still leads to the no-flights alert.
				if ("10000".equals(flightResp.getApiCode())
						&& flightResp.getFlightList().size() > 0) {
					yDate = AppUtils.getEast8CalendarTimeIs0();
					yDate.setTimeInMillis(selectedDiscount==null?System.currentTimeMillis():selectedDiscount.date);
					// Month and day are not zero-padded, so a single-digit day appears as one
					// digit in the "year-month-day" string sent to the next screen.
					String date = yDate.get(Calendar.YEAR) + "-"
							+ (yDate.get(Calendar.MONTH) + 1) + "-"
							+ yDate.get(Calendar.DAY_OF_MONTH);
					AppUtils.clearSaveFlightListQueryParams(this);
					Intent intent = new Intent(this, FlightListActivity.class);
					intent.putExtra("depart", departCity);
					intent.putExtra("arrive", arriveCity);
					intent.putExtra("date", date);
					startNextActivity(intent);
				} else {
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setMessage("没有搜索到符合您的搜索条件的航班");
					dialog.setButton("确定", new NoFlightResultDialogListener(this));
					dialog.show();
					if(AppUtils.flightViewTracking) {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("depart", departCity);
						param.put("arrive", arriveCity);
						param.put("date", queryDate);
						MobclickAgent.onEvent(this, "flight_view_fail", param);
					}
				}
			}
			// Runs after either branch, so the loading dialog is closed whether the screen
			// navigated away or showed the alert.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onQueryError(String serviceName) {
		if ("getflightwiththreecode".equals(serviceName) && !paused) {
			// If the user already cancelled the loading dialog, progressDialog is null and the
			// error passes silently.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("没有搜索到符合您的搜索条件的航班");
				dialog.setButton("确定", new QueryFailedDialogListener(this));
				dialog.show();
				if(AppUtils.flightViewTracking) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("depart", departCity);
					param.put("arrive", arriveCity);
					param.put("date", queryDate);
					MobclickAgent.onEvent(this, "flight_view_fail", param);
				}
			}
		}
	}

	/**
	 * A null day does nothing. backPriceMode is switched off here, and onQueryEnd later reads it
	 * when it updates the trend price item.
	 */
	private void searchDiscountFlights(FlightDiscount fd) {
		if (fd != null) {
			AppUtils.backPriceMode = false;
			CitiesDatabaseHelper cdh = CitiesDatabaseHelper
					.getCitiesDatabaseHelper(this);
			// City codes are looked up by the display names received in onCreate.
			String departCode = cdh.getCodeByName(departCity);
			String arriveCode = cdh.getCodeByName(arriveCity);

			Calendar yDate = AppUtils.getEast8CalendarTimeIs0();
			yDate.setTimeInMillis(fd.date);
			String date = yDate.get(Calendar.YEAR) + "-"
					+ (yDate.get(Calendar.MONTH) + 1) + "-"
					+ yDate.get(Calendar.DAY_OF_MONTH);
			queryDate = date;
			// The order of the values must match the three placeholders: depart code, arrive code,
			// then date.
			startQuery("getflightwiththreecode", "depart=?&arrive=?&date=?",
					new String[] { departCode, arriveCode, date });
		}
	}

	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (REQUEST_SORT_CODE == reqCode && Activity.RESULT_OK == resultCode
				&& data != null) {
			// If the sort screen sets no sort type, 0 is used.
			int sortType = data.getIntExtra("sort_type", 0);
			adapter.sort(sortType);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		discounts = getIntent().getParcelableArrayListExtra("flight_discount_list");

		setContentView(R.layout.discount_list);
		departCity = getIntent().getStringExtra("depart");
		arriveCity = getIntent().getStringExtra("arrive");

		TextView tv = (TextView) findViewById(R.id.textView_depart);
		tv.setText(departCity);
		tv = (TextView) findViewById(R.id.textView_arrive);
		tv.setText(arriveCity);

		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new BackClickListener(this));

		discounts = getIntent().getParcelableArrayListExtra("flight_discount_list");
		listView = (ListView) findViewById(R.id.listView_discount);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new DiscountFlightAdapter(this);
		listView.setAdapter(adapter);
		// The adapter owns ordering from here on, so sorting and item lookup both go through it
		// rather than through discounts.
		adapter.setItems(discounts);

		Button btn = (Button) findViewById(R.id.btn_query);
		btn.setOnClickListener(clickListener);
	}

	private static class BackClickListener implements View.OnClickListener {
		private final FlightDiscountListActivity activity;

		BackClickListener(FlightDiscountListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Opens the sort choice (request 20869). */
	private static class SearchClickListener implements View.OnClickListener {
		private final FlightDiscountListActivity activity;

		SearchClickListener(FlightDiscountListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, FlightListSortActivity.class);
			// Passes the current sort type so the sort screen can start from it.
			intent.putExtra("sort_type", activity.adapter.getSortType());
			activity.startInputActivityForResult(intent, REQUEST_SORT_CODE);
		}
	}

	/** A bargain day: its flights are searched. */
	private static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final FlightDiscountListActivity activity;

		ItemClickListener(FlightDiscountListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FlightDiscount discount = activity.adapter.getItem(position);
			// The day must be stored before the search starts, because onQueryEnd reads
			// selectedDiscount to build the date it passes on.
			activity.selectedDiscount = discount;
			activity.searchDiscountFlights(discount);
		}
	}

	private static class LoadingCancelListener implements DialogInterface.OnCancelListener {
		private final FlightDiscountListActivity activity;

		LoadingCancelListener(FlightDiscountListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Clearing the field first means that a response arriving after the cancel fails the
			// progressDialog check in onQueryEnd and onQueryError, so it opens no screen and no
			// alert.
			activity.progressDialog = null;
			activity.cancelQuery("getflightwiththreecode");
		}
	}

	private static class NoFlightResultDialogListener implements DialogInterface.OnClickListener {
		/**
		 * The activity argument is not kept; the button only dismisses the alert and leaves the
		 * user on the list.
		 */
		NoFlightResultDialogListener(FlightDiscountListActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	private static class QueryFailedDialogListener implements DialogInterface.OnClickListener {
		/**
		 * As with the no-result alert, the button only closes the dialog, so the user can tap
		 * another day and try again.
		 */
		QueryFailedDialogListener(FlightDiscountListActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
