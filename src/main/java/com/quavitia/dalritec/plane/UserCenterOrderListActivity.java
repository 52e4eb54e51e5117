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

import unnamed.OrderListBackListener;
import unnamed.LoadStartListener;
import unnamed.LoadEndListener;
import unnamed.ReloadClickListener;
import unnamed.SyncBindCallback;
import unnamed.OrderItemClickListener;
import unnamed.SyncStatusReceiver;
import unnamed.ReSearchReceiver;
import unnamed.OrderListAdapter;

public class UserCenterOrderListActivity extends RootNextAnimActivity {
	
	private ListView listView;
	private OrderListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new OrderItemClickListener(this);
	private Button reloadButton;
	private RelativeLayout loadingLayout;
	private SclProgressBar progressBar;
	private View emptyView;
	private SyncStatusReceiver syncReceiver;
	private IntentFilter syncFilter;
	private ReSearchReceiver reSearchReceiver;
	private IntentFilter reSearchFilter;

	@Override
	protected String getPageName() {
		return "Q";
	}

	@Override
	protected void onQueryStart(String arg0) {
	}
	@Override
	protected void onQueryEnd(String arg0, String arg1) {
	}
	@Override
	protected void onQueryError(String arg0) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		syncReceiver = new SyncStatusReceiver(this, null);
		syncFilter = new IntentFilter();
		syncFilter.addAction("SyncService_START_Broadcast");
		syncFilter.addAction("SyncService_END_Broadcast");
		registerReceiver(syncReceiver, syncFilter);
		
		reSearchReceiver = new ReSearchReceiver(this, null);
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
		adapter = new OrderListAdapter(this);
		adapter.setLoadStartListener(new LoadStartListener(this));
		adapter.setLoadEndListener(new LoadEndListener(this));
		adapter.updateItems();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		reloadButton.setOnClickListener(new ReloadClickListener(this));
		
		if (getIntent().getBooleanExtra("umpnotuse", false)) {
			startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
		}
		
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
			if (!adapter.isDataLoading() && (syncService == null || (syncService != null && !syncService.isSyncRunning()))) {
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
		startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
	}
	
}
