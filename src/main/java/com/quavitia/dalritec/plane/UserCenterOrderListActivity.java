/*
 * Lists the orders stored on the device and keeps a loading view in step with both the local read
 * and the background sync. The adapter reads the orders on a worker thread and posts the new list
 * back to the main thread, calling showLoading before the read and refreshState after it. Two
 * receivers, registered in onCreate and unregistered in onDestroy, react to sync start and end
 * broadcasts and to the re-search broadcast from the order detail screen. The sync starts on
 * resume, on new intents, on reload, and on create when the intent asks for it. The bound service
 * is asked whether a sync is still running.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.view.SclProgressBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.quavitia.dalritec.plane.bean.Order;
import java.util.ArrayList;
import unnamed.AccountDao;
import unnamed.AppUtils;


public class UserCenterOrderListActivity extends RootNextAnimActivity {
	
	private ListView listView;
	private OrderListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new OrderItemClickListener(this);
	private Button reloadButton;
	private RelativeLayout loadingLayout;
	private SclProgressBar progressBar;
	private View emptyView;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must pair, since
	 * unregistering a receiver that was never registered throws.
	 */
	private SyncStatusReceiver syncReceiver;
	private IntentFilter syncFilter;
	private ReSearchReceiver reSearchReceiver;
	private IntentFilter reSearchFilter;

	@Override
	protected String getPageName() {
		return "Q";
	}

	@Override
	protected void onQueryStart(String action) {
	}
	@Override
	protected void onQueryEnd(String action, String data) {
	}
	@Override
	protected void onQueryError(String action) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		syncReceiver =new SyncStatusReceiver(this);
		syncFilter = new IntentFilter();
		syncFilter.addAction("SyncService_START_Broadcast");
		syncFilter.addAction("SyncService_END_Broadcast");
		// Registered before the layout is set, but the callbacks run on the main thread after
		// onCreate returns, when the views exist.
		registerReceiver(syncReceiver, syncFilter);
		
		reSearchReceiver =new ReSearchReceiver(this);
		reSearchFilter = new IntentFilter();
		reSearchFilter.addAction("UserCenterOrderDetailActivity.BroadcastReSearch");
		registerReceiver(reSearchReceiver, reSearchFilter);

		setContentView(R.layout.usercenter_order_list_layout);
		
		reloadButton = (Button)findViewById(R.id.reload);
		loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		progressBar = (SclProgressBar)findViewById(R.id.progress_bar);
		
		Button backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(new OrderListBackListener(this));
		
		emptyView = findViewById(R.id.empty_view);
		listView = (ListView)findViewById(R.id.order_list);
		// The view fields are assigned above, before updateItems, because the load-start callback
		// calls showLoading at once on this thread.
		adapter = new OrderListAdapter(this);
		adapter.setLoadStartListener(new LoadStartListener(this));
		adapter.setLoadEndListener(new LoadEndListener(this));
		adapter.updateItems();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		reloadButton.setOnClickListener(new ReloadClickListener(this));
		
		// The "umpnotuse" extra asks for a sync right at creation; onResume starts one as well.
		if (getIntent().getBooleanExtra("umpnotuse", false)) {
			startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));
		}
		
		// SyncBindCallback runs once the service is bound and sets the loading view from it.
		bindSyncService(false, new SyncBindCallback(this));
	}
	
	private void showLoading() {
		emptyView.setVisibility(View.INVISIBLE);
		reloadButton.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.start();
	}
	private void refreshState() {
		try {
			// The loading view clears only when the local read has finished and either no service
			// is bound or it reports no running sync. For example, a read that ends during a sync
			// leaves the spinner up until the end broadcast triggers another read.
			if (!adapter.isDataLoading() && (syncService == null || (syncService != null && !syncService.isSyncRunning()))) {
				// The empty view shows only for an empty list, and the reload button comes back
				// once loading stops.
				emptyView.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
				reloadButton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				progressBar.stop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static OrderListAdapter getAdapter(UserCenterOrderListActivity activity) {
		return activity.adapter;
	}
	/**
	 * Static accessors for code that holds only an activity reference.
	 */
	public static void invokeShowLoading(UserCenterOrderListActivity activity) {
		activity.showLoading();
	}
	public static void invokeRefreshState(UserCenterOrderListActivity activity) {
		activity.refreshState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(syncReceiver);
		unregisterReceiver(reSearchReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen starts the sync; its start and end broadcasts drive the
		// loading view and a fresh read.
		startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(getPackageName()));
	}

	/** The orders kept on the phone (read off the main thread), newest first. */
	private static class OrderListAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Posts results to the main thread, where the adapter and the views may be touched.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private ArrayList<Order> items = new ArrayList<Order>();
		private Runnable loadStart;
		private Runnable loadEnd;
		/**
		 * Set true on the calling thread and false in the posted runnable, so it covers the whole
		 * read.
		 */
		private volatile boolean loading;

		OrderListAdapter(Context context) {
			this.context = context;
		}

		void setLoadStartListener(Runnable listener) {
			loadStart = listener;
		}

		void setLoadEndListener(Runnable listener) {
			loadEnd = listener;
		}

		boolean isDataLoading() {
			return loading;
		}

		/**
		 * Must be called on the main thread, since loadStart touches views at once. Overlapping
		 * calls each post their own result, and the last one to finish sets the items.
		 */
		void updateItems() {
			loading = true;
			if (loadStart != null) {
				loadStart.run();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					AccountDao dao = new AccountDao(context);
					dao.open();
					// The read and close run on the worker thread, off the main thread.
					final ArrayList<Order> orders = dao.getOrderList();
					dao.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The whole list is swapped on the main thread, so getCount and
							// getView never see a half-filled one.
							items = orders;
							loading = false;
							notifyDataSetChanged();
							if (loadEnd != null) {
								loadEnd.run();
							}
						}
					});
				}
			}).start();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Order getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews; a recycled view is reused only if it is one.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			// 12 dp converted to pixels for the screen's density.
			int pad = AppUtils.dp2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			Order o = items.get(position);
			row.setText(o.getFlightDepartArrive() + "  " + o.getFlightDate() + "  " + o.getFlightFn() + "\n订单号 "
					+ o.getOrderid() + "  ￥" + o.getOrderrealamount() + "  " + o.getOrderstatus());
			return row;
		}
	}

	private static class LoadStartListener implements Runnable {
		private final UserCenterOrderListActivity activity;

		LoadStartListener(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.showLoading();
		}
	}

	private static class LoadEndListener implements Runnable {
		private final UserCenterOrderListActivity activity;

		LoadEndListener(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.refreshState();
		}
	}

	/** Bound to the sync: a running sync keeps the loading shown. */
	private static class SyncBindCallback implements Runnable {
		private final UserCenterOrderListActivity activity;

		SyncBindCallback(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// A running sync keeps the loading view; otherwise refreshState decides from the
				// adapter's state.
				if (activity.syncService != null && activity.syncService.isSyncRunning()) {
					activity.showLoading();
				} else {
					activity.refreshState();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/** A sync began: loading; it ended: the orders are read again. */
	private static class SyncStatusReceiver extends BroadcastReceiver {
		private final UserCenterOrderListActivity activity;

		SyncStatusReceiver(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter lets in only the start and end actions, so any other action here is the
			// end, which rereads the orders.
			if ("SyncService_START_Broadcast".equals(intent.getAction())) {
				activity.showLoading();
			} else {
				activity.adapter.updateItems();
			}
		}
	}

	/** Searching again from an order closes the list. */
	private static class ReSearchReceiver extends BroadcastReceiver {
		private final UserCenterOrderListActivity activity;

		ReSearchReceiver(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	}

	/** Syncs and reads the orders again. */
	private static class ReloadClickListener implements View.OnClickListener {
		private final UserCenterOrderListActivity activity;

		ReloadClickListener(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Starts a sync and rereads the local store at once; the sync's end broadcast later
			// triggers another read.
			activity.startService(new Intent("com.quavitia.dalritec.plane.model.SyncService").setPackage(activity.getPackageName()));
			activity.adapter.updateItems();
		}
	}

	/** An order opens its detail. */
	private static class OrderItemClickListener implements AdapterView.OnItemClickListener {
		private final UserCenterOrderListActivity activity;

		OrderItemClickListener(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, UserCenterOrderDetailActivity.class);
			// The Order object goes to the detail screen under "order_params".
			intent.putExtra("order_params", activity.adapter.getItem(position));
			activity.startNextActivity(intent);
		}
	}

	private static class OrderListBackListener implements View.OnClickListener {
		private final UserCenterOrderListActivity activity;

		OrderListBackListener(UserCenterOrderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
