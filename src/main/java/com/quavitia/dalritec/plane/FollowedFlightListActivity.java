/*
 * Lists the flights that the first stored account follows, fetched with the "getfollowflightlist"
 * query. The user can open a flight or, in edit mode, stop following it with "unfollowflight".
 * Both queries report back through onQueryStart, onQueryEnd and onQueryError, which switch on the
 * api code to drive the header loading views and the two LoadingDialog fields. Unread notices are
 * files in the cache path named "stno_" plus a flight sid. The adapter marks rows that have such a
 * file, unfollowing deletes that flight's file, and a reload with no marked rows deletes every
 * such file. Flight-status broadcasts make the list redraw so the marks follow the files.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.view.SclProgressBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import unnamed.AccountDao;
import unnamed.AppUtils;
import unnamed.FlightStatusResponse;
import unnamed.LoadingDialog;
import unnamed.UnfollowResponse;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FollowedFlightListActivity extends RootNextAnimActivity {

	/* Flight status receiver */
	private FlightStatusReceiver statusReceiver =new FlightStatusReceiver(this);
	/**
	 * Filled and passed to registerReceiver in onCreate; the receiver it feeds is unregistered in
	 * onDestroy.
	 */
	private IntentFilter filter = new IntentFilter();
	
	/* Dialog */
	private LoadingDialog deleteDialog;
	private LoadingDialog loadingDialog;
	
	/* ListView content */
	private Button actionButton;
	private ListView listView;
	private RelativeLayout loadingLayout;
	private SclProgressBar progressBar;
	
	/* Deleted flight sid */
	private String pendingSid;
	/**
	 * Created in onCreate. The receiver checks it for null, but the listeners and query callbacks
	 * assume onCreate has already set it.
	 */
	private FollowedFlightAdapter adapter;
	
	/* Opens a followed flight, see [FollowedFlightItemClickListener] */
	private AdapterView.OnItemClickListener itemClickListener = new FollowedFlightItemClickListener(this);

	/**
	 * Static accessors let code holding the activity reach its private fields and methods; each
	 * reads or calls straight through with no checks.
	 */
	public static FollowedFlightAdapter getAdapter(FollowedFlightListActivity activity) {
		return activity.adapter;
	}
	
	public static void doUnfollowFlight(FollowedFlightListActivity activity, String sid) {
		activity.unfollowFlight(sid);
	}
	
	public static void doLoadFollowedFlights(FollowedFlightListActivity activity, boolean isLoadingDialog) {
		activity.loadFollowedFlights(isLoadingDialog);
	}
	
	public static ListView getListView(FollowedFlightListActivity activity) {
		return activity.listView;
	}
	
	public static Button getActionButton(FollowedFlightListActivity activity) {
		return activity.actionButton;
	}
	
	public static RelativeLayout getLoadingLayout(FollowedFlightListActivity activity) {
		return activity.loadingLayout;
	}
	
	public static SclProgressBar getProgressBar(FollowedFlightListActivity activity) {
		return activity.progressBar;
	}
	
	/**
	 * Query followed flight list.
	 *  
	 * @param isLoadingDialog
	 * 		whether to show a loading dialog
	 */
	private void loadFollowedFlights(boolean isLoadingDialog) {
		// The list is keyed by the user name of the first account in the local store, and the DAO
		// is opened only for this one read.
		AccountDao dao = new AccountDao(this);
		dao.open();
		Account account = dao.getFirstAccount();
		dao.close();
		// With this api code, onQueryStart hides the action button and starts the header progress
		// bar. The modal dialog is added only when asked for: an unfollow asks for it, the first
		// load from onCreate does not.
		startQuery("getfollowflightlist", "uname=?", new String[] { account.getUname() });
		if (isLoadingDialog) {
			// Cancelling this dialog goes to FollowedFlightLoadCancelListener, which clears the
			// field and cancels the query.
			loadingDialog = new LoadingDialog(this, "正在加载关注航班列表信息", new FollowedFlightLoadCancelListener(this));
			loadingDialog.show();
		}
	}
	
	/**
	 * When the adapter has no tip, delete the cached flight status files
	 * and broadcast a status update.
	 */
	private void clearCachedStatuses() {
		// isHasTip is true while any listed flight still has a stno_ file, so the sweep runs only
		// when no listed flight has one. Any stno_ file deleted here therefore belongs to a flight
		// outside the list.
		if (!adapter.isHasTip()) {
			FilenameFilter filter = new CachedStatusFileFilter(this);
			// File.list returns null when the path is not a readable directory; the empty array
			// keeps the loop from failing.
			String[] fileNames = new File(AppUtils.getCachePath()).list(filter);
			if (fileNames == null) {
				fileNames = new String[0];
			}
			for (String fileName : fileNames) {
				File file = new File(AppUtils.getCachePath(), fileName);
				if (file.exists()) {
					file.delete();
				}
			}
			// This broadcast also reaches the activity's own receiver, which redraws the rows.
			Intent i = new Intent("Update_Flight_Status_Notifition_Broadcast");
			sendBroadcast(i);
		}
	}
	
	/**
	 * Unfollow flight
	 * 
	 * @param sid
	 * 		The flight sid
	 */
	private void unfollowFlight(String sid) {
		// pendingSid records which flight is being removed, so that onQueryEnd can cancel its
		// notification and delete its cache file. A second unfollow before the first ends
		// overwrites it.
		startQuery("unfollowflight", "sid=?", new String[] { sid });
		pendingSid = sid;
		// Cancelling this dialog cancels the unfollow query through
		// FollowedFlightDeleteCancelListener.
		deleteDialog = new LoadingDialog(this, "正在删除", new FollowedFlightDeleteCancelListener(this));
		deleteDialog.show();
	}
	
	@Override
	protected void onQueryStart(String apiCode) {
		// Only the list query shows progress in the header; the unfollow query relies on the
		// delete dialog opened in unfollowFlight.
		if ("getfollowflightlist".equals(apiCode)) {
			actionButton.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			progressBar.start();
			
		} else if ("unfollowflight".equals(apiCode)) {
			
		}
	}
	
	@Override
	protected void onQueryEnd(String apiCode, String result) {
		if ("getfollowflightlist".equals(apiCode)) {
			// The header is restored and the list emptied before the result is parsed, so a failed
			// or empty reply leaves an empty list with the empty tip showing.
			listView.setSelection(0);
			actionButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			progressBar.stop();
			adapter.clear();

			FlightStatusResponse response = new FlightStatusResponse(result);
			// Rows are replaced only when the api code is "10000" and at least one status came
			// back; for example, three statuses give three rows and hide the tip. Both branches
			// then run the cache sweep, and the empty branch always passes its no-tip test.
			if ("10000".equals(response.getApiCode()) && response.getHangbanStatuses().size() > 0) {
				ArrayList<FlightStatus> statuses = response.getHangbanStatuses();
				adapter.setItems(statuses);
				clearCachedStatuses();
				
			} else {
				clearCachedStatuses();
			}
			RelativeLayout tip = (RelativeLayout) findViewById(R.id.followed_flights_empty_tip);
			tip.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
			
			// The field is nulled after cancelling so that a later callback or cancel listener
			// does not touch the closed dialog.
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
			
		} else if ("unfollowflight".equals(apiCode)) {
			UnfollowResponse response = new UnfollowResponse(result);
			// On success the list is reloaded with a dialog. The flight's notification is then
			// cancelled, using the sid parsed as an int as its id (sid "42" cancels notification
			// 42), and its stno_ file is deleted.
			if ("10000".equals(response.getApiCode())) {
				loadFollowedFlights(true);
				if (!AppUtils.isEmpty(pendingSid)) {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(Integer.parseInt(pendingSid));
				}
				File file = new File(AppUtils.getCachePath(), "stno_" + pendingSid);
				if (file.exists()) {
					file.delete();
				}

				// Other listeners of this action can refresh; this activity's receiver redraws its
				// rows as well.
				Intent i = new Intent("Update_Flight_Status_Notifition_Broadcast");
				sendBroadcast(i);
				
			} else {
				// A reply without "10000" only shows a message box; the list is not reloaded.
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("删除失败");
				dialog.setButton2("确定", new DeleteFailedOkListener(this));
				dialog.show();	
			}
			// The delete dialog is closed on both success and failure.
			if (deleteDialog != null) {
				deleteDialog.cancel();
				deleteDialog = null;
			}
		}
	}
	
	@Override
	protected void onQueryError(String apiCode) {
		// A query error only restores the header, and the list keeps the rows it showed before.
		if ("getfollowflightlist".equals(apiCode)) {
			listView.setSelection(0);
			actionButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			progressBar.stop();
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
			
		} else if ("unfollowflight".equals(apiCode)) {
			// An unfollow error closes the dialog without a message and leaves the list as it was.
			if (deleteDialog != null) {
				deleteDialog.cancel();
				deleteDialog = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 11869 is the request code FollowedFlightItemClickListener uses to open a flight. A
		// RESULT_OK reply carrying a "sid" extra drops that flight's rows locally, without a new
		// query.
		if (11869 == requestCode) {
			if (RESULT_OK == resultCode && data != null) {
				String sid = data.getStringExtra("sid");
				adapter.deleteItemWithSid(sid);
				
				RelativeLayout tip = (RelativeLayout) findViewById(R.id.followed_flights_empty_tip);
				tip.setVisibility(adapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Setup handler */
		handler = new Handler();
		
		/* Setup view */
		setContentView(R.layout.my_flights);
		
		/* Get flight status broadcast received */
		filter.addAction("New_Flight_Status_Notifition_Broadcast");
		// New notices and read notices both pass this filter, and the receiver treats them the
		// same way.
		filter.addAction("Update_Flight_Status_Notifition_Broadcast");
		registerReceiver(statusReceiver, filter);
		
		Button backButton = (Button) findViewById(R.id.followed_flights_back_button);
		backButton.setOnClickListener(new FollowedFlightBackListener(this));
		
		actionButton = (Button) findViewById(R.id.followed_flights_action_button);
		loadingLayout = (RelativeLayout) findViewById(R.id.followed_flights_loading_layout);
		progressBar = (SclProgressBar) findViewById(R.id.followed_flights_loading_progress_bar);
		listView = (ListView) findViewById(R.id.followed_flights_list);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new FollowedFlightAdapter(this);
		listView.setAdapter(adapter);
		
		actionButton.setOnClickListener(new FollowedFlightActionListener(this));
		// The first load runs without the modal dialog; the header progress bar alone shows it.
		loadFollowedFlights(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(statusReceiver);
	}

	/** Notices came or were read: the rows' "new" marks follow. */
	private static class FlightStatusReceiver extends BroadcastReceiver {
		private final FollowedFlightListActivity activity;

		FlightStatusReceiver(FollowedFlightListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The unread marks are read from disk in getView, so redrawing is enough and no query
			// is made.
			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}

	/** The followed flights; in edit mode a tap removes one, else opens it. */
	private static class FollowedFlightAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<FlightStatus> items = new ArrayList<FlightStatus>();
		private boolean editing;

		FollowedFlightAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Copies the statuses into the adapter's own list, so later changes to the caller's list
		 * are not seen.
		 */
		void setItems(ArrayList<FlightStatus> statuses) {
			items.clear();
			items.addAll(statuses);
			notifyDataSetChanged();
		}

		void clear() {
			items.clear();
			notifyDataSetChanged();
		}

		void deleteItemWithSid(String sid) {
			// Walks backwards so that removing an index does not shift the ones still to visit.
			// Every row with the sid is removed, not just the first.
			for (int i = items.size() - 1; i >= 0; i--) {
				if (items.get(i).sid.equals(sid)) {
					items.remove(i);
				}
			}
			notifyDataSetChanged();
		}

		boolean hasUnread(FlightStatus status) {
			// A row counts as unread while a file named stno_ plus its sid exists in the cache
			// path. The disk is checked on every call.
			return new File(AppUtils.getCachePath(), "stno_" + status.sid).exists();
		}

		/** Whether some flight has an unread notice. */
		boolean isHasTip() {
			for (FlightStatus status : items) {
				if (hasUnread(status)) {
					return true;
				}
			}
			return false;
		}

		boolean isEditing() {
			return editing;
		}

		/**
		 * Redraws so that every row gains or loses the delete prefix.
		 */
		void setEditing(boolean editing) {
			this.editing = editing;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FlightStatus getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a TextView, which is the only kind of row
			// this adapter makes.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			FlightStatus s = items.get(position);
			// The first line holds the optional delete prefix, the flight number, the date and the
			// new-notice mark. The second holds the cities and the status text from
			// AppUtils.checkHangbanStatus.
			row.setText((editing ? "删除  " : "") + s.flightNo + " " + s.date + (hasUnread(s) ? "  新动态" : "") + "\n"
					+ s.departCity + " - " + s.arriveCity + "    " + AppUtils.checkHangbanStatus(s.status));
			return row;
		}
	}

	/** A flight: opens its status (request 11869), or in edit mode stops following it. */
	private static class FollowedFlightItemClickListener implements AdapterView.OnItemClickListener {
		private final FollowedFlightListActivity activity;

		FollowedFlightItemClickListener(FollowedFlightListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final FlightStatus status = activity.adapter.getItem(position);
			// In edit mode a tap asks for confirmation, and only the positive button unfollows;
			// the negative button just closes the dialog.
			if (activity.adapter.isEditing()) {
				new AlertDialog.Builder(activity).setMessage("不再关注" + status.flightNo + "航班？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.unfollowFlight(status.sid);
							}
						})
						.setNegativeButton("取消", null).show();
				return;
			}
			// The detail screen gets the whole FlightStatus, its sid and a flag marking it as
			// opened from the followed list. Request code 11869 ties its result to
			// onActivityResult.
			Intent intent = new Intent(activity, FlightStatusDetailActivity.class);
			intent.putExtra("title", status.flightNo + "航班状态");
			intent.putExtra("isfollowdetail", true);
			intent.putExtra("sid", status.sid);
			intent.putExtra("hangbanstatus", status);
			activity.startNextActivityForResult(intent, 11869);
		}
	}

	/** Edit / done: switches the delete mode. */
	private static class FollowedFlightActionListener implements View.OnClickListener {
		private final FollowedFlightListActivity activity;

		FollowedFlightActionListener(FollowedFlightListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The label follows the mode: "完成" while editing, "编辑" otherwise.
			boolean editing = !activity.adapter.isEditing();
			activity.adapter.setEditing(editing);
			activity.actionButton.setText(editing ? "完成" : "编辑");
		}
	}

	private static class FollowedFlightBackListener implements View.OnClickListener {
		private final FollowedFlightListActivity activity;

		FollowedFlightBackListener(FollowedFlightListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * Ignores the activity it is given and only closes the failure message.
	 */
	private static class DeleteFailedOkListener implements DialogInterface.OnClickListener {
		DeleteFailedOkListener(FollowedFlightListActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	private static class FollowedFlightDeleteCancelListener implements DialogInterface.OnCancelListener {
		private final FollowedFlightListActivity activity;

		FollowedFlightDeleteCancelListener(FollowedFlightListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// The field is cleared before cancelling so that onQueryEnd and onQueryError skip this
			// dialog.
			activity.deleteDialog = null;
			activity.cancelQuery("unfollowflight");
		}
	}

	private static class FollowedFlightLoadCancelListener implements DialogInterface.OnCancelListener {
		private final FollowedFlightListActivity activity;

		FollowedFlightLoadCancelListener(FollowedFlightListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Same order as for the delete dialog: the field is cleared first, so the query
			// callbacks find it null.
			activity.loadingDialog = null;
			activity.cancelQuery("getfollowflightlist");
		}
	}

	/** The cached notices of followed flights. */
	private static class CachedStatusFileFilter implements FilenameFilter {
		CachedStatusFileFilter(FollowedFlightListActivity activity) {
		}

		@Override
		public boolean accept(File dir, String name) {
			// This is the same prefix that hasUnread and the unfollow path use, so the sweep in
			// clearCachedStatuses reaches every such file.
			return name.startsWith("stno_");
		}
	}
}
