/*
 * Shows one flight's status and lets the user follow it or stop following it. The data comes
 * either as a FlightStatus parcel in the intent or, for a followed flight, from a
 * "getfollowflightdetail" query keyed by sid. Both paths fill the same views and then call
 * showPlanLabels and refreshFollowState. Query callbacks from the base class drive three loading
 * dialogs, one per query name, and each follow change is broadcast so list screens can update. A
 * per-sid cache file holds text for unread notices, a new-notice broadcast triggers a refetch, and
 * while notices are unread a timer blinks the notice button.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.FlightStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

import unnamed.AccountDao;
import unnamed.AppUtils;
import unnamed.FollowResponse;
import unnamed.LoadingDialog;
import unnamed.StatusDetailResponse;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;

public class FlightStatusDetailActivity extends RootNextAnimActivity {
	private TextView titleView;
	private TextView flightNoView, dateView, statusView;
	private TextView departAirportView, arriveAirportView;
	private TextView departLabelView, arriveLabelView;
	private TextView departTimeView, arriveTimeView;
	private TextView departTerminalView, arriveTerminalView;
	
	private Timer refreshTimer;
	
	private RelativeLayout loadingLayout;
	
	/**
	 * Text read from the sid's cache file. It labels the notice button while notices are unread,
	 * and when it is empty the default string is used instead.
	 */
	private String cachedResponse = "";
	
	/**
	 * True when the screen was opened for a followed flight. Only then does requestDetailBySid
	 * query the server, and a fetched status is then marked followed and followable.
	 */
	private boolean isFollowDetail;
	
	private FlightStatus flightStatus;
	/**
	 * Whether the cache file existed at the last load. In follow mode it becomes hasUnread of a
	 * freshly fetched status.
	 */
	private boolean cacheExists;
	/**
	 * The sid taken from the intent, used by requestDetailBySid. flightStatus.sid can later differ
	 * from it after a follow or unfollow.
	 */
	private String sid;
	
	private StatusReceiver statusReceiver =new StatusReceiver(this);
	private IntentFilter statusFilter = new IntentFilter();
	
	private LoadingDialog loadingDialog;
	private LoadingDialog followDialog;
	private LoadingDialog unfollowDialog;
	
	/**
	 * The last sid queried or confirmed by the server. finish returns it when the flight ends up
	 * not followed.
	 */
	private String currentSid;
	
	// Accessors used by the listener classes.
	public static void requestDetail(FlightStatusDetailActivity activity) {
		activity.requestDetailBySid();
	}
	
	public static void openMessages(FlightStatusDetailActivity activity) {
		activity.openMessageList();
	}
	
	public static FlightStatus getFlightStatus(FlightStatusDetailActivity activity) {
		return activity.flightStatus;
	}
	
	public static boolean isFollowDetail(FlightStatusDetailActivity activity) {
		return activity.isFollowDetail;
	}
	
	public static void showLoading(FlightStatusDetailActivity activity) {
		activity.showLoadingLayout();
	}
	
	public static void follow(FlightStatusDetailActivity activity) {
		activity.sendFollowRequest();
	}
	
	public static void unfollow(FlightStatusDetailActivity activity) {
		activity.sendUnfollowRequest();
	}
	
	public static void hideLoading(FlightStatusDetailActivity activity) {
		activity.hideLoadingLayout();
	}
	
	/**
	 * Builds "stno_" plus the sid under the app cache path. A name holding '/' or the platform
	 * separator gives null, and every caller then skips the file step instead of touching a path
	 * outside the cache folder.
	 */
	private static File cacheFileFor(String sid) {
		String name = "stno_" + sid;
		if(name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
			return null;
		}
		return new File(AppUtils.getCachePath(), name);
	}
	
	/**
	 * A "sid" query parameter on the data URI wins and forces follow mode. Without it, the title,
	 * the follow flag and the sid come from the extras of the given intent.
	 */
	private void loadIntentData(Intent intent) {
		String sid = null;
		
		if(intent != null) {
			final Uri uri = intent.getData();
			if(uri != null) {
				sid = uri.getQueryParameter("sid");
			}
		}
		
		boolean isFollow = false;
		// When the data URI carries a sid, neither the title nor the extras' follow flag and sid
		// are read, so the title keeps its previous text.
		if(AppUtils.isEmpty(sid)) {
			titleView.setText(intent.getStringExtra("title"));
			isFollow = intent.getBooleanExtra("isfollowdetail", false);
			sid = intent.getStringExtra("sid");
		} else {
			isFollow = true;
		}
		
		// If the file is missing, the exception is caught and cachedResponse stays empty.
		cachedResponse = "";
		File cacheFile = cacheFileFor(sid);
		// Existence is checked before reading, so this flag reflects the file even if the read
		// below fails.
		cacheExists = cacheFile != null && cacheFile.exists();
		if(cacheFile != null) {
			try {
				byte[] buffer = new byte[10240];
				FileInputStream fis = new FileInputStream(cacheFile);
				fis.read(buffer);
				fis.close();
				cachedResponse = new String(buffer).trim();
			}catch(FileNotFoundException e) {
				e.printStackTrace();
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		isFollowDetail = isFollow;
		
		this.sid = sid;
		
		// The parcel is read on both paths, so a parcel wins over any fetched status and
		// suppresses the query in onCreate and onNewIntent.
		flightStatus = intent.getParcelableExtra("hangbanstatus");
		
		if(flightStatus != null) {
			flightNoView.setText(flightStatus.flightNo + " " + (AppUtils.isEmpty(flightStatus.airline) ? "" : flightStatus.airline));
			dateView.setText(AppUtils.checkStatusDateLong(flightStatus.date));
			statusView.setText(AppUtils.checkHangbanStatus(flightStatus.status));
			
			statusView.setBackgroundColor(AppUtils.getHangbanStatusColor(flightStatus.status));
			
			departAirportView.setText(flightStatus.departAirport);
			arriveAirportView.setText(flightStatus.arriveAirport);
			
			departTerminalView.setText(flightStatus.departTerminal);
			arriveTerminalView.setText(flightStatus.arriveTerminal);
			
			// With a parcel, the cache is looked up again by the parcel's own sid, replacing the
			// flag and text derived from the intent sid above.
			cacheFile = cacheFileFor(flightStatus.sid);
			cacheExists = cacheFile != null && cacheFile.exists();
			cachedResponse = "";
			if(cacheFile != null) {
				try {
					byte[] buffer = new byte[10240];
					FileInputStream fis = new FileInputStream(cacheFile);
					fis.read(buffer);
					fis.close();
					cachedResponse = new String(buffer).trim();
				}catch(FileNotFoundException e) {
					e.printStackTrace();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
			
			showPlanLabels();
			
			refreshFollowState();
		}
	}
	
	/**
	 * The two plan labels are fixed. The other label pair and the times depend on status: "起飞"
	 * shows actual departure and estimated arrival, "到达" shows both actual times, and any other
	 * value, null included, shows both estimated times.
	 */
	private void showPlanLabels() {
		if(flightStatus != null) {
			TextView label = (TextView)findViewById(R.id.flight_status_depart_plan_label);
			label.setText("计划起飞");
			
			label = (TextView)findViewById(R.id.flight_status_arrive_plan_label);
			label.setText("计划到达");
			
			if("起飞".equals((flightStatus.status))) {
				departLabelView.setText("实际起飞");
				arriveLabelView.setText("预计到达");
				
				departTimeView.setText(flightStatus.actualDepartTime);
				arriveTimeView.setText(flightStatus.estimatedArriveTime);
			} else if("到达".equals((flightStatus.status))) {
				departLabelView.setText("实际起飞");
				arriveLabelView.setText("实际到达");
				
				departTimeView.setText(flightStatus.actualDepartTime);
				arriveTimeView.setText(flightStatus.actualArriveTime);
			} else {
				departLabelView.setText("预计起飞");
				arriveLabelView.setText("预计到达");
				
				departTimeView.setText(flightStatus.estimatedDepartTime);
				arriveTimeView.setText(flightStatus.estimatedArriveTime);
			}
		}
	}
	
	/**
	 * Does nothing without a sid. With a sid but outside follow mode, it only records currentSid
	 * and sends no query.
	 */
	private void requestDetailBySid() {
		if(!AppUtils.isEmpty(sid)) {
			currentSid = sid;
			if(isFollowDetail) {
				startQuery("getfollowflightdetail", "sid=?", new String[]{sid});
			}
		}
	}
	
	/**
	 * The first stored account supplies uname, and FollowToggleListener checks that an account
	 * exists before calling this. The string array lists one value per ? in the template, in the
	 * same order.
	 */
	private void sendFollowRequest() {
		if(flightStatus != null) {
			AccountDao accountDao = new AccountDao(this);
			accountDao.open();
			Account account = accountDao.getFirstAccount();
			accountDao.close();
			startQuery("followflight", "uname=?&depart=?&arrive=?&date=?&fn=?", new String[]{account.getUname(), flightStatus.departCity, flightStatus.arriveCity, flightStatus.date, flightStatus.flightNo});
		}
	}
	
	private void sendUnfollowRequest() {
		if(flightStatus != null) {
			startQuery("unfollowflight", "sid=?", new String[]{flightStatus.sid});			
		}
	}
	
	/**
	 * Derives three parts of the screen from current state: the message row shows only when
	 * messages exist, the notice button gets text and blinking while hasUnread, and the follow
	 * button gets its mode.
	 */
	private void refreshFollowState() {
		boolean hasMessage = false;
		
		if(flightStatus != null) {
			hasMessage = flightStatus.messages.size() > 0;
		}
		
		RelativeLayout messageLayout = (RelativeLayout)findViewById(R.id.flight_status_message_layout);
		messageLayout.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
		
		if(flightStatus != null && flightStatus.hasUnread) { 
			String messageText = AppUtils.isEmpty(cachedResponse) ? getString(R.string.default_unread_msg) : cachedResponse;
			
			Button messageBtn = (Button)findViewById(R.id.flight_status_message_btn);
			messageBtn.setText(messageText);
			startRefreshTimer();
		} else {
			stopRefreshTimer();
		}
		
		boolean isFollowed = false;
		boolean canFollow = false;
		
		Button followBtn = (Button)findViewById(R.id.flight_status_follow_btn);
		
		if(flightStatus != null) {
			isFollowed = flightStatus.followed;
			// A followable flight whose status is "到达" or "取消" gets no follow button. A followed
			// flight keeps its unfollow button whatever its status.
			if(flightStatus.canFollow && !"到达".equals(flightStatus.status) && !"取消".equals(flightStatus.status)) {
				canFollow = true;
			}
		}
		
		if(isFollowed) {
			followBtn.setVisibility(View.VISIBLE);
			followBtn.setText("取消关注");
			followBtn.setBackgroundResource(R.drawable.unfollow_flight_selector);
		} else if(canFollow) {
			followBtn.setVisibility(View.VISIBLE);
			followBtn.setText("关注此航班");
			followBtn.setBackgroundResource(R.drawable.follow_flight_selector);
		} else {
			// INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
			// message row.
			followBtn.setVisibility(View.INVISIBLE);
			followBtn.setText("");
			followBtn.setBackgroundResource(R.drawable.follow_flight_selector);
		}
	}
	
	private void startRefreshTimer() {
		// The null check keeps a single timer running. The first blink comes 2 s after start and
		// then one every 5 s.
		if(refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTimerTask(this), 2000L, 5000L);
		}
	}
	
	private void stopRefreshTimer() {
		if(refreshTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// startRefreshTimer creates a fresh one.
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	/**
	 * Marks notices as read. It clears hasUnread so refreshFollowState stops the blinking, deletes
	 * the sid's cache file so a later load sees nothing unread, and broadcasts so other receivers
	 * can refresh their notices.
	 */
	private void openMessageList() {
		Intent intent = new Intent(this, FlightStatusMessageListActivity.class);
		if(flightStatus != null) {
			intent.putExtra("message_list", flightStatus.getMessageArrayString());
		}
		
		startNextActivity(intent);
		
		if(flightStatus != null) {
			flightStatus.hasUnread = false;
		}
		
		refreshFollowState();
		
		File cacheFile = cacheFileFor(flightStatus.sid);
		if(cacheFile != null && cacheFile.exists()) {
			cacheFile.delete();
		}
		
		Intent intent2 = new Intent("Update_Flight_Status_Notifition_Broadcast");
		sendBroadcast(intent2);
	}
	
	private void showLoadingLayout() {
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingLayout() {
		loadingLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Built once per activity when the fields initialise, and attached to their buttons in
	 * onCreate.
	 */
	private View.OnClickListener followToggleListener = new FollowToggleListener(this);
	private View.OnClickListener showLayoutListener = new ShowLayoutListener(this);
	private View.OnClickListener hideLayoutListener = new HideLayoutListener(this);
	
	@Override
	protected void onQueryStart(String queryName) {
		// Only the detail dialog gets a cancel listener, and that listener also cancels the query.
		// The follow and unfollow texts read flightStatus.flightNo, which is safe because those
		// queries are only sent when flightStatus is set.
		if("getfollowflightdetail".equals(queryName)) {
			loadingDialog = new LoadingDialog(this, "正在加载关注航班详情信息", new LoadingCancelListener(this));
			loadingDialog.show();
		} else if("followflight".equals(queryName)) {
			followDialog = new LoadingDialog(this, "正在关注" + flightStatus.flightNo + "航班", null);
			followDialog.show();
		} else if("unfollowflight".equals(queryName)) {
			unfollowDialog = new LoadingDialog(this, "正在取消关注" + flightStatus.flightNo + "航班", null);
			unfollowDialog.show();
		}
	}

	@Override
	protected void onQueryEnd(String queryName, String response) {
		if("getfollowflightdetail".equals(queryName)) {
			StatusDetailResponse statusResponse = new StatusDetailResponse(response);
			// "10000" is the success code compared by all three handlers. A response with that
			// code but an empty status list still goes to the retry dialog.
			if("10000".equals(statusResponse.getApiCode()) && statusResponse.getHangbanStatuses().size() > 0) {
				flightStatus = statusResponse.getHangbanStatuses().get(0);

				// In follow mode the fetched flight is marked followed and followable. Its unread
				// state comes from whether the cache file existed at load time.
				if(isFollowDetail) {
					flightStatus.hasUnread = cacheExists;
					flightStatus.followed = true;
					flightStatus.canFollow = true;
				}
				
				titleView.setText(flightStatus.flightNo + "航班状态");
				flightNoView.setText(flightStatus.flightNo + " " + (AppUtils.isEmpty(flightStatus.airline) ? "" : flightStatus.airline));
				dateView.setText(AppUtils.checkStatusDateLong(flightStatus.date));
				statusView.setText(AppUtils.checkHangbanStatus(flightStatus.status));
				
				statusView.setBackgroundColor(AppUtils.getHangbanStatusColor(flightStatus.status));
				
				departAirportView.setText(flightStatus.departAirport);
				arriveAirportView.setText(flightStatus.arriveAirport);
				
				departTerminalView.setText(flightStatus.departTerminal);
				arriveTerminalView.setText(flightStatus.arriveTerminal);
				
				showPlanLabels();
				
				refreshFollowState();
				
				if(flightStatus != null && !AppUtils.isEmpty(flightStatus.sid)) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Integer.parseInt needs a sid made of digits within int range. Any other
					// non-empty sid throws NumberFormatException here.
					notificationManager.cancel(Integer.parseInt(flightStatus.sid));
				}
			} else {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage("没有查询到此航班航信息");
				// Retry reruns requestDetailBySid. The cancel button only dismisses the dialog,
				// leaving the screen as it was.
				dlg.setButton("再试一次", new FollowRetryListener(this));
				dlg.setButton2("取消", new FollowCancelListener(this));
				dlg.show();
			}
			
			// The loading dialog closes on success and failure alike. If the user cancelled it
			// first, LoadingCancelListener has already cleared the field.
			if(loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		} else if("followflight".equals(queryName)) {
			if(flightStatus != null) {
				FollowResponse followResponse = new FollowResponse(response);
				// A follow counts only with code 10000 and a non-empty sid from the server.
				// followed is flipped rather than set, so it depends on the state before the tap.
				if("10000".equals(followResponse.getApiCode()) && !AppUtils.isEmpty(followResponse.getSid())) {
					flightStatus.sid = followResponse.getSid();
					flightStatus.followed = !flightStatus.followed;
					
					if(!AppUtils.isEmpty((flightStatus.sid))) {
						currentSid = flightStatus.sid;
					}
					
					refreshFollowState();
					
					// Read by FlightStatusListActivity to update its rows. The departure city goes
					// under the key ending in DETAIL.
					Intent intent = new Intent("UPDATE_STATUS_BROADCAST");
					intent.putExtra("UPDATE_STATUS_BROADCAST_FN", flightStatus.flightNo);
					intent.putExtra("UPDATE_STATUS_BROADCAST_DETAIL", flightStatus.departCity);
					intent.putExtra("UPDATE_STATUS_BROADCAST_ARRIVE", flightStatus.arriveCity);
					intent.putExtra("UPDATE_STATUS_BROADCAST_SID", flightStatus.sid);
					intent.putExtra("UPDATE_STATUS_BROADCAST_FOLLOWED", flightStatus.followed);
					sendBroadcast(intent);
				} else {
					AlertDialog dlg = new AlertDialog.Builder(this).create();
					String msg = followResponse.getMsg();
					// The server's message is shown when present, otherwise a default text.
					msg = AppUtils.isEmpty(msg) ? "没有关注成功" : msg;
					dlg.setMessage(msg);
					dlg.setButton("确定", new FollowFailedOkListener(this));
					dlg.show();
				}
			}
			
			if(followDialog != null) {
				followDialog.cancel();
				followDialog = null;
			}
		} else if("unfollowflight".equals(queryName)) {
			if(flightStatus != null) {
				FollowResponse followResponse = new FollowResponse(response);
				if("10000".equals(followResponse.getApiCode())) {
					// The notification and cache file are cleared while flightStatus.sid still
					// holds the old sid, because the sid is replaced from the response below.
					if(!AppUtils.isEmpty(flightStatus.sid)) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(Integer.parseInt(flightStatus.sid));
					}
					
					File cacheFile = cacheFileFor(flightStatus.sid);
					if(cacheFile != null && cacheFile.exists()) {
						cacheFile.delete();
					}
					
					Intent refreshIntent = new Intent("Update_Flight_Status_Notifition_Broadcast");
					sendBroadcast(refreshIntent);
					
					// The response sid may be empty. currentSid then keeps its previous value, so
					// finish still returns the old sid.
					flightStatus.sid = followResponse.getSid();
					flightStatus.followed = !flightStatus.followed;
					
					if(!AppUtils.isEmpty((flightStatus.sid))) {
						currentSid = flightStatus.sid;
					}
					
					refreshFollowState();
					
					Intent intent = new Intent("UPDATE_STATUS_BROADCAST");
					intent.putExtra("UPDATE_STATUS_BROADCAST_FN", flightStatus.flightNo);
					intent.putExtra("UPDATE_STATUS_BROADCAST_DETAIL", flightStatus.departCity);
					intent.putExtra("UPDATE_STATUS_BROADCAST_ARRIVE", flightStatus.arriveCity);
					intent.putExtra("UPDATE_STATUS_BROADCAST_SID", flightStatus.sid);
					intent.putExtra("UPDATE_STATUS_BROADCAST_FOLLOWED", flightStatus.followed);
					sendBroadcast(intent);
				} else {
					AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.setMessage("取消关注失败");
					// Retry resends the unfollow with flightStatus.sid, which the failure path
					// leaves unchanged.
					dlg.setButton("再试一次", new UnfollowRetryListener(this));
					dlg.setButton2("取消", new UnfollowCancelListener(this));
					dlg.show();
				}
			}
			
			if(unfollowDialog != null) {
				unfollowDialog.cancel();
				unfollowDialog = null;
			}
		}
	}

	@Override
	protected void onQueryError(String queryName) {
		// A failed query only closes its matching dialog. No message is shown and no state
		// changes.
		if("getfollowflightdetail".equals(queryName)) {
			if(loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		} else if("followflight".equals(queryName)) {
			if(followDialog != null) {
				followDialog.cancel();
				followDialog = null;
			}
		} else if("unfollowflight".equals(queryName)) {
			if(unfollowDialog != null) {
				unfollowDialog.cancel();
				unfollowDialog = null;
			}
		}
	}

	/**
	 * Only a loaded, not-followed flight sets RESULT_OK with currentSid. For example, a followed
	 * flight fetched by sid X sets currentSid to X. An unfollow answered with an empty sid then
	 * leaves followed false and currentSid X, so leaving returns "sid"=X.
	 */
	@Override
	public void finish() {
		if(flightStatus != null && !flightStatus.followed) {
			Intent intent = new Intent();
			intent.putExtra("sid", currentSid);

			setResult(Activity.RESULT_OK, intent);
		}
		
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, so new-notice broadcasts trigger
		// refetches for the activity's whole life.
		statusFilter.addAction("New_Flight_Status_Notifition_Broadcast");
		registerReceiver(statusReceiver, statusFilter);
		
		setContentView(R.layout.flight_status_detail);
		
		// Every view field must be looked up before loadIntentData, which writes into them.
		titleView = (TextView)findViewById(R.id.flight_status_title);
		
		Button back = (Button)findViewById(R.id.status_back_btn);
		back.setOnClickListener(new StatusBackClickListener(this));
		
		flightNoView = (TextView)findViewById(R.id.flight_status_flight_no);
		dateView = (TextView)findViewById(R.id.flight_status_date);
		statusView = (TextView)findViewById(R.id.flight_status_status);
		
		departAirportView = (TextView)findViewById(R.id.flight_status_depart_city);
		arriveAirportView = (TextView)findViewById(R.id.flight_status_arrive_city);
		
		departLabelView = (TextView)findViewById(R.id.flight_status_depart_label);
		arriveLabelView = (TextView)findViewById(R.id.flight_status_arrive_label);
		
		departTimeView = (TextView)findViewById(R.id.flight_status_depart_time);
		arriveTimeView = (TextView)findViewById(R.id.flight_status_arrive_time);
		
		departTerminalView = (TextView)findViewById(R.id.flight_status_depart_terminal);
		arriveTerminalView = (TextView)findViewById(R.id.flight_status_arrive_terminal);
		
		loadingLayout = (RelativeLayout)findViewById(R.id.flight_status_detail_loading_layout);
		
		Button messageBtn = (Button)findViewById(R.id.flight_status_message_btn);
		messageBtn.setOnClickListener(new ReloadClickListener(this));
		
		Button followBtn = (Button)findViewById(R.id.flight_status_follow_btn);
		followBtn.setOnClickListener(followToggleListener);
		
		Button showBtn = (Button)findViewById(R.id.btn_show);
		showBtn.setOnClickListener(showLayoutListener);
		
		Button hideBtn = (Button)findViewById(R.id.btn_hide);
		hideBtn.setOnClickListener(hideLayoutListener);
		
		loadIntentData(getIntent());
		
		// A parcel means the caller already had the status, so no query is made. Without one, the
		// sid path may fetch it.
		if(flightStatus == null) {
			requestDetailBySid();
		}
		
		// After re-creation from saved state the screen closes instead of restoring, passing
		// through the overridden finish.
		if(savedInstanceState != null) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stopping the timer keeps its task from posting blinks to a destroyed activity.
		stopRefreshTimer();
		unregisterReceiver(statusReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The running screen reloads from the new intent. flightStatus becomes that intent's
		// parcel, possibly null, and the sid path then fetches it.
		loadIntentData(intent);
		
		if(flightStatus == null) {
			requestDetailBySid();
		}
	}

	/** Closes a follow or unfollow failure. */
	private static class DismissListener implements DialogInterface.OnClickListener {
		/**
		 * The activity argument is accepted but not stored; dismissing the dialog is the whole
		 * action.
		 */
		DismissListener(FlightStatusDetailActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * This subclass, like the two below, only gives the dismissal a name for its own dialog
	 * button.
	 */
	private static class FollowCancelListener extends DismissListener {
		FollowCancelListener(FlightStatusDetailActivity activity) {
			super(activity);
		}
	}

	private static class UnfollowCancelListener extends DismissListener {
		UnfollowCancelListener(FlightStatusDetailActivity activity) {
			super(activity);
		}
	}

	private static class FollowFailedOkListener extends DismissListener {
		FollowFailedOkListener(FlightStatusDetailActivity activity) {
			super(activity);
		}
	}

	private static class FollowRetryListener implements DialogInterface.OnClickListener {
		private final FlightStatusDetailActivity activity;

		FollowRetryListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reruns the detail query; it is attached to the detail-not-found dialog.
			activity.requestDetailBySid();
		}
	}

	private static class UnfollowRetryListener implements DialogInterface.OnClickListener {
		private final FlightStatusDetailActivity activity;

		UnfollowRetryListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.sendUnfollowRequest();
		}
	}

	/** Follows the flight (after logging in: a follow belongs to an account) or stops following it. */
	private static class FollowToggleListener implements View.OnClickListener {
		private final FlightStatusDetailActivity activity;

		FollowToggleListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.flightStatus == null) {
				return;
			}
			if (activity.flightStatus.followed) {
				activity.sendUnfollowRequest();
				return;
			}
			AccountDao dao = new AccountDao(activity);
			dao.open();
			// Login is checked here because sendFollowRequest reads the first account's uname.
			boolean loggedIn = dao.getFirstAccount() != null;
			dao.close();
			if (loggedIn) {
				activity.sendFollowRequest();
			} else {
				activity.startNextActivity(new Intent(activity, UserCenterLoginActivity.class));
			}
		}
	}

	/** Shows the loading cover. */
	private static class ShowLayoutListener implements View.OnClickListener {
		private final FlightStatusDetailActivity activity;

		ShowLayoutListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showLoadingLayout();
		}
	}

	/** Hides the loading cover. */
	private static class HideLayoutListener implements View.OnClickListener {
		private final FlightStatusDetailActivity activity;

		HideLayoutListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideLoadingLayout();
		}
	}

	/** Cancelling the detail's wait cancels its query. */
	private static class LoadingCancelListener implements DialogInterface.OnCancelListener {
		private final FlightStatusDetailActivity activity;

		LoadingCancelListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Clearing the field first means onQueryEnd and onQueryError find no dialog left to
			// cancel.
			activity.loadingDialog = null;
			activity.cancelQuery("getfollowflightdetail");
		}
	}

	/** While notices are unread, the notice button blinks. */
	private static class RefreshTimerTask extends java.util.TimerTask {
		private final FlightStatusDetailActivity activity;

		RefreshTimerTask(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Timer tasks run on the timer's own thread, so the view change is posted to the UI
			// thread. Each run flips the selected state, giving one on-off cycle every 10 s.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View button = activity.findViewById(R.id.flight_status_message_btn);
					if (button != null) {
						button.setSelected(!button.isSelected());
					}
				}
			});
		}
	}

	/** The notice button opens the flight's notices. */
	private static class ReloadClickListener implements View.OnClickListener {
		private final FlightStatusDetailActivity activity;

		ReloadClickListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openMessageList();
		}
	}

	private static class StatusBackClickListener implements View.OnClickListener {
		private final FlightStatusDetailActivity activity;

		StatusBackClickListener(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Back goes through the overridden finish, so the sid result is set there.
			activity.finish();
		}
	}

	/** A new notice of a followed flight: the detail is fetched again. */
	private static class StatusReceiver extends BroadcastReceiver {
		private final FlightStatusDetailActivity activity;

		StatusReceiver(FlightStatusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every new-notice broadcast calls this, but requestDetailBySid sends nothing unless
			// the screen is in follow mode with a sid.
			activity.requestDetailBySid();
		}
	}
}
