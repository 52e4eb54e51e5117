/*
 * Shows the live status of one flight and lets the user follow or unfollow it, shaking a message
 * icon while new status messages exist. handleIntent takes the flight id from a deep-link URI's
 * sid query parameter, which forces follow-detail mode, or else from Intent extras. It fills the
 * header from a passed FlightStatus when there is one and hands status and sid to
 * FlightStatusDetailModel. When the model has no status, loadFlight asks it for follow details,
 * and onActModelReady redraws header, times and follow button from what the model holds. A
 * per-flight cache file supplies the message text and new-message flag and is deleted once the
 * message list is opened.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.AirlineCache;
import com.quavitia.model.plane.FlightStatusDetailModel;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlaneFlightStatusDetailActivity extends BaseActivity {

	private RelativeLayout followTipLayout;
	private KxTitleView titleView;
	private String sid;
	private TextView nameView;
	private TextView nameView2;
	private TextView stateView;
	private TextView pdtView;
	private TextView patView;
	private TextView rdtPlanView;
	private TextView ratPlanView;
	private TextView rdtView;
	private TextView ratView;
	private TextView departAirlineView;
	private TextView arriveAirlineView;
	/**
	 * Non-null only while the shake animation is scheduled.
	 */
	private Timer refreshTimer;
	/**
	 * True when opened by URI or with the isfollowdetail extra; changes how the follow button
	 * behaves and makes refreshHeader take the new-message flag from the cache file.
	 */
	private boolean isFollowDetail;
	/**
	 * Set by loadFlight from sid; finish broadcasts it in preference to the status's own sid.
	 */
	private String flightSid;
	/**
	 * Whether the cache file for the last id handleIntent resolved exists.
	 */
	private boolean hasStatusFile;
	/**
	 * Trimmed text of that cache file; a failed read leaves the previous value, and an empty value
	 * makes the message button fall back to the default label.
	 */
	private String cachedMessage = "";
	
	@Override
	protected KxActModel createActModel() {
		return new FlightStatusDetailModel(application);
	}
	
	@Override
	public void onActModelReady(KxActModel model) {
		// Redraws in the order header, times, button, because refreshHeader may overwrite
		// hasNewMessage, which refreshFollowButton then reads.
		super.onActModelReady(model);
		
		refreshHeader();
		refreshTimes();
		refreshFollowButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are bound before super.onCreate; button listeners and intent handling come after
		// it.
		setContentView(R.layout.activity_plane_flight_status_detail);

		titleView = (KxTitleView)findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBackgroundColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setLeftButtonOnClickListener(closeListener);
		
		nameView = (TextView)findViewById(R.id.TextViewName);
		nameView2 = (TextView)findViewById(R.id.TextViewName2);
		stateView = (TextView)findViewById(R.id.TextViewState);
		pdtView = (TextView)findViewById(R.id.TextViewPDT);
		patView = (TextView)findViewById(R.id.TextViewPAT);
		rdtPlanView = (TextView)findViewById(R.id.TextViewRDT_);
		ratPlanView = (TextView)findViewById(R.id.TextViewRAT_);
		rdtView = (TextView)findViewById(R.id.TextViewRDT);
		ratView = (TextView)findViewById(R.id.TextViewRAT);
		departAirlineView = (TextView)findViewById(R.id.TextViewDepartAirline);
		arriveAirlineView = (TextView)findViewById(R.id.TextViewArriveAirline);
		
		followTipLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutFollowTip);
		
		super.onCreate(savedInstanceState);
		
		((Button)findViewById(R.id.ButtonMessageList)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessageList();
			}
		});
		
		Button followButton = (Button)findViewById(R.id.ButtonFollow);
		followButton.setOnClickListener(followListener);
		
		((Button)findViewById(R.id.ButtonCancel)).setOnClickListener(cancelListener);
		((Button)findViewById(R.id.ButtonOK)).setOnClickListener(okListener);
		
		handleIntent(getIntent());
		
		if (((FlightStatusDetailModel)getActModel()).getFlightStatus() == null) {
			loadFlight();
		}
		
		// When the activity is recreated from saved state it closes at once instead of showing the
		// restored screen; finish still sends the unfollow broadcast if the model holds an
		// unfollowed status.
		if (savedInstanceState != null) {
			finish();
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A new Intent for the running activity goes through the same handling as in onCreate and
		// reloads only when it supplied no status.
		super.onNewIntent(intent);
		
		handleIntent(intent);
		
		if (((FlightStatusDetailModel)getActModel()).getFlightStatus() == null) {
			loadFlight();
		}
		
	}
	
	@Override
	protected View createLoadView() {
		// Closing the loading view cancels all three model requests (follow detail, follow,
		// unfollow) before hiding it and leaving the screen.
		PlaneLoadView load = new PlaneLoadView(this, "正在加载中");
		load.setCloseClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlightStatusDetailModel statusDetailModel = (FlightStatusDetailModel)getActModel();
				statusDetailModel.cancelFollowDetail();
				statusDetailModel.cancelFollow();
				statusDetailModel.cancelUnfollow();
				
				hideLoading();
				finish();
			}
		});
		return load;
	}
	
	/**
	 * A query start shows the loading view and onQueryResult hides it again.
	 */
	@Override
	public void onStringEvent(String event) {
		super.onStringEvent(event);
		showLoading();
	}
	
	@Override
	public void onQueryResult(QueryResponse queryResponse) {
		super.onQueryResult(queryResponse);
		
		hideLoading();
	}
	
	private void handleIntent(Intent intent) {
		// A sid query parameter on the data URI takes priority and always turns on follow mode;
		// only when it is empty are title, isfollowdetail and sid read from the extras.
		String uri = null;
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				uri = data.getQueryParameter("sid");
			}
		}
		
		boolean follow = false;
		if (StringUtils.isEmpty(uri)) {
			titleView.setTitle(intent.getStringExtra("title"));
			follow = intent.getBooleanExtra("isfollowdetail", false);
			uri = intent.getStringExtra("sid");
		} else {
			follow = true;
		}
		
		// messageFileFor returns null for an id that would not stay a plain file name, in which
		// case no read is tried.
		File messageFile = messageFileFor(uri);
		hasStatusFile = messageFile != null && messageFile.exists();
		//获取缓存的消息
		FileInputStream input = null;
		if (messageFile != null) {
			try {
				input = new FileInputStream(messageFile);
				// A single read of at most 10240 bytes, decoded with the default charset; trim
				// also strips the zero bytes left in the unused tail of the buffer. Exceptions are
				// swallowed, leaving cachedMessage as it was.
				byte[] buf = new byte[10240];
				input.read(buf);
				input.close();
				cachedMessage = new String(buf).trim();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		
		isFollowDetail = follow;
		sid = uri;
		
		// A FlightStatus passed as hangbanstatus fills the header at once and repeats the file
		// lookup keyed by its own sid, overriding hasStatusFile and cachedMessage from the step
		// above.
		FlightStatus status = intent.getParcelableExtra("hangbanstatus");
		if (status != null) {
			nameView.setText(status.flightNumber + " " + (StringUtils.isEmpty(status.planeType) ? "" : status.planeType));
			nameView2.setText(AirlineCache.getInstance(application).getShortNameByCode(status.companyCode));
			stateView.setText(StringUtils.normalizeStatus(status.status));
			stateView.setBackgroundColor(StringUtils.statusColor(status.status));
			pdtView.setText(status.planDepartTime);
			patView.setText(status.planArriveTime);
			departAirlineView.setText(status.departAirline);
			arriveAirlineView.setText(status.arriveAirline);
			
			File msgFile = messageFileFor(status.sid);
			hasStatusFile = msgFile != null && msgFile.exists();
			
			FileInputStream in = null;
			if (msgFile != null) {
				try {
					in = new FileInputStream(msgFile);
					byte[] buf = new byte[10240];
					in.read(buf);
					in.close();
					cachedMessage = new String(buf).trim();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// With a status the model gets it and its sid, and times and button are drawn now; without
		// one the model is cleared but keeps the intent's sid, so the callers go on to loadFlight.
		if (status != null) {
			FlightStatusDetailModel statusDetailModel = (FlightStatusDetailModel)getActModel();
			statusDetailModel.setFlightStatus(status);
			statusDetailModel.setSid(status.sid);
			refreshTimes();
			refreshFollowButton();
		} else {
			FlightStatusDetailModel statusDetailModel = (FlightStatusDetailModel)getActModel();
			statusDetailModel.setFlightStatus(null);
			statusDetailModel.setSid(sid);
		}
	}

	private void refreshHeader() {
		FlightStatus status = ((FlightStatusDetailModel)getActModel()).getFlightStatus(); 
		if (status != null) {
			// In follow mode the new-message flag comes from whether the cache file exists,
			// replacing the status's own value.
			if (isFollowDetail) {
				status.hasNewMessage = hasStatusFile;
			}
			titleView.setTitle(status.flightNumber + "航班状态");
			nameView.setText(status.flightNumber + " " + (StringUtils.isEmpty(status.planeType) ? "" : status.planeType));
			nameView2.setText(AirlineCache.getInstance(application).getShortNameByCode(status.companyCode));
			stateView.setText(StringUtils.normalizeStatus(status.status));
			stateView.setBackgroundColor(StringUtils.statusColor(status.status));
			pdtView.setText(status.planDepartTime);
			patView.setText(status.planArriveTime);
			departAirlineView.setText(status.departAirline);
			arriveAirlineView.setText(status.arriveAirline);
		}
	}
	
	private void refreshTimes() {
		FlightStatus status = ((FlightStatusDetailModel)getActModel()).getFlightStatus(); 
		if (status != null) {
			TextView pdtPlanView = (TextView)findViewById(R.id.TextViewPDT_);
			TextView patPlanView = (TextView)findViewById(R.id.TextViewPAT_);
			pdtPlanView.setText("计划起飞");
			patPlanView.setText("计划到达");
			
			// The status string picks the times: departed shows actual departure and predicted
			// arrival, arrived shows both actual times, and anything else shows both predicted
			// times.
			if ("起飞".equals(status.status)) {
				rdtPlanView.setText("实际起飞");
				ratPlanView.setText("预计到达");
				rdtView.setText(status.actualDepartTime);
				ratView.setText(status.predictedArriveTime);
			} else if ("到达".equals(status.status)) {
				rdtPlanView.setText("实际起飞");
				ratPlanView.setText("实际到达");
				rdtView.setText(status.actualDepartTime);
				ratView.setText(status.actualArriveTime);
			} else {
				rdtPlanView.setText("预计起飞");
				ratPlanView.setText("预计到达");
				rdtView.setText(status.predictedDepartTime);
				ratView.setText(status.predictedArriveTime);
			}
		}
	}
	
	private void loadFlight() {
		// Does nothing without a sid; flightSid is stored even outside follow mode, where no load
		// starts, so finish can broadcast it.
		if (!StringUtils.isEmpty(sid)) {
			flightSid = sid;
			if (isFollowDetail) {
				FlightStatusDetailModel statusDetailModel = (FlightStatusDetailModel)getActModel();
				statusDetailModel.setSid(flightSid); 
				statusDetailModel.loadFollowDetail();
			}
		}
	}
	
	private void followFlight() {
		AnalystManager.trackPage("jipiao.flightstatus.flightdetail", "click_follow2flight");
		FlightStatusDetailModel statusDetailModel = (FlightStatusDetailModel)getActModel();
		statusDetailModel.followFlight();
	}
	
	private void unfollowFlight() {
		AnalystManager.trackPage("jipiao.flightstatus.flightdetail", "click_unfollow2flight");
		FlightStatusDetailModel statusDetailModel = (FlightStatusDetailModel)getActModel();
		statusDetailModel.unfollowFlight();
	}
	
	@Override
	public void onDestroy() {
		// Cancels the shake timer so it stops posting work for a destroyed activity.
		super.onDestroy();
		stopMessageBlink();
	}
	
	@Override
	public void finish() {
		FlightStatus fs = ((FlightStatusDetailModel)getActModel()).getFlightStatus();
		// Leaving with a status that is not followed broadcasts flightSid, or the status's sid when
		// loadFlight never stored one.
		if (fs != null && !fs.followed) {
			Intent intent = new Intent("UnFollow_Flight_Status_Broadcast");
			intent.putExtra("sid", flightSid != null ? flightSid : fs.sid);
			sendBroadcast(intent);
		}
		super.finish();
	}
	
	private void refreshFollowButton() {
		FlightStatus status = ((FlightStatusDetailModel)getActModel()).getFlightStatus();
		// The message area shows only when the status has at least one message; status.messages is
		// read without a null check.
		boolean rl04visible = status != null && status.messages.size() > 0;
		((RelativeLayout)findViewById(R.id.RelativeLayout04)).setVisibility(rl04visible ? View.VISIBLE : View.GONE);
		boolean hasMessage = status != null ? status.hasNewMessage : false;
		
		// With a new message the button shows the cached text, or the default label when that is
		// empty, and the icon starts shaking; otherwise shaking stops.
		if (hasMessage) {
			String text = StringUtils.isEmpty(cachedMessage) ? getString(R.string.flight_status_detail_msg_label) : cachedMessage;
			((Button)findViewById(R.id.ButtonMessageList)).setText(text);
			startMessageBlink();
		} else {
			stopMessageBlink();
		}
		Button followButton = ((Button)findViewById(R.id.ButtonFollow));
		boolean followed = status != null ? status.followed : false;
		// A flight counts as followable only when the status allows it and it is neither arrived
		// nor cancelled; a followed flight shows the unfollow label, and any other case makes the
		// button invisible but keeps its space.
		boolean followable = status != null && status.followable && !"到达".equals(status.status) && !"取消".equals(status.status); 
		if (followed) {
			followButton.setVisibility(View.VISIBLE);
			followButton.setText("取消关注");
			followButton.setBackgroundResource(R.drawable.plane_btnbg2);
		} else if (followable) {
			followButton.setVisibility(View.VISIBLE);
			followButton.setText("关注此航班");
			followButton.setBackgroundResource(R.drawable.btn_plane_search);
		} else {
			followButton.setVisibility(View.INVISIBLE);
			followButton.setText("");
			followButton.setBackgroundResource(R.drawable.btn_plane_search);
		}
	}
	
	private void startMessageBlink() {
		// The guard keeps at most one timer; its task runs on the Timer thread and posts to the
		// icon view so the animation starts on the UI thread, first after 2000 ms and then every
		// 5000 ms.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					findViewById(R.id.ImageViewMsgIcon).post(new Runnable() {
						@Override
						public void run() {
							// A 10-pixel horizontal move over 600 ms with CycleInterpolator(3)
							// gives three back-and-forth shakes per run.
							TranslateAnimation shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
							shakeAnimation.setDuration(600); //震动时间
		
							//循环显示次数
							shakeAnimation.setInterpolator(new CycleInterpolator(3));
							findViewById(R.id.ImageViewMsgIcon).startAnimation(shakeAnimation);
						}
					});
				}
			}, 2000, 5000);
		}
	}
	
	private void stopMessageBlink() {
		if (refreshTimer != null) {
			// Nulling the field lets a later startMessageBlink create a fresh timer, since a
			// cancelled Timer cannot schedule again.
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	private void openMessageList() {
		// Passes the message list on, then clears the new-message flag and redraws so the shaking
		// stops; deleting the cache file keeps a later handleIntent from marking new messages, and
		// the broadcast asks for the notification to be updated.
		FlightStatus status = ((FlightStatusDetailModel)getActModel()).getFlightStatus();
		Intent intent = new Intent(this, PlaneFlightStatusMessageListActivity.class);
		if (status != null) {
			intent.putExtra("message_list", status.getMessageList());
		}
		startActivity(intent);
		if (status != null) {
			status.hasNewMessage = false;
		}
		refreshFollowButton();
		//删除缓存的消息
		File messageFile = messageFileFor(status.sid);
		if (messageFile != null && messageFile.exists())
			messageFile.delete();
		//发送广播，是更新通知栏
		Intent updateIntent = new Intent("Update_Flight_Status_Notifition_Broadcast");
		sendBroadcast(updateIntent);
	}
	
	private static File messageFileFor(String id) {
		// Example: id "123" gives stno_123; an id such as "a/b" makes getName return "b", which
		// differs from stno_a/b, so null is returned; a null id gives stno_null.
		String name = "stno_" + id;
		File file = new File(FlightStatusDetailModel.getCacheDir(), name);
		return file.getName().equals(name) ? file : null;
	}
	
	private void showFollowTip() {
		followTipLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideFollowTip() {
		followTipLayout.setVisibility(View.INVISIBLE);
	}
	
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener followListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No status means no action. In follow mode a followed or non-followable flight shows
			// the tip and only a followable, unfollowed one is followed; outside follow mode a
			// non-followable flight does nothing, and a follow is also logged as an event.
			FlightStatus status = ((FlightStatusDetailModel)getActModel()).getFlightStatus();
			if (status == null) {
			} else if (isFollowDetail) {
				boolean followed = status.followed;
				boolean followable = status.followable; 
				if (followed) {
					showFollowTip();
				} else if (followable) {
					followFlight();
				} else {
					showFollowTip();
				}
				
			} else {
				boolean followed = status.followed;
				boolean followable = status.followable; 
				if (followed) {
					showFollowTip();
				} else if (followable) {
					followFlight();
					com.umeng.analytics.MobclickAgent.onEvent(PlaneFlightStatusDetailActivity.this, "guanzhu_button");
				}
			}
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unfollowing comes from the tip's cancel button and also closes the tip, whereas
			// okListener only closes it.
			unfollowFlight();
			hideFollowTip();
		}
	};
	
	private View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideFollowTip();
		}
	};
	
	/**
	 * Page entry and exit are reported on start and stop, so each pair brackets one visible
	 * period.
	 */
	protected void onStart() {
		AnalystManager.validatePageEntry(this, "jipiao.flightstatus.flightdetail");
		super.onStart();
	};
	
	protected void onStop() {
		AnalystManager.validatePageExit(this, "jipiao.flightstatus.flightdetail");
		super.onStop();
	};
	
}
