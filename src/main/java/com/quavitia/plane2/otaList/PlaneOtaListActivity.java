/*
 * Base screen for a flight price list that reads the trip from the intent and keeps its load state
 * across recreation. On the first window focus it measures the title block and slides the progress
 * panel in. Only after that animation ends does it ask the subclass to request the list, and
 * changeLoadingToShowData then swaps the progress bar for the list. Item taps, and a price item
 * returned by the detail screen, both go to the subclass's handleClickListItem. Entry, exit, back,
 * swipes and bookings are logged as analytics events, and a FinishOTAActivityEvent posted on
 * EventBus can close the screen.
 */
package com.quavitia.plane2.otaList;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.plane2.eventbus.FinishOTAActivityEvent;
import com.quavitia.plane2.model.BasePriceItem;
import com.quavitia.plane2.model.PlaneRequestBase;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.common.ObeserverListView;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 机票的ota列表界面
 * 
 */
public abstract class PlaneOtaListActivity extends BaseActivity {
	/**
	 * Request code checked in onActivityResult; only results for this code are handled.
	 */
	public static final int OTA_DETAIL=1;
	
	protected PlaneRequestBase tripModel;
	protected ObeserverListView resultListView;
	protected String pagetype = "m.jipiao.resultdetail";

	/**
	 * Set once the first focus has triggered measuring and loading, so later focus changes or a
	 * restored instance do not reload.
	 */
	protected boolean doOnce=false;
	/**
	 * Height of the title block, measured after layout because it is zero before the window has
	 * focus.
	 */
	protected int blockHeight = 0;
	protected ArrayList<? extends BasePriceItem> otaList;
	private SwipeTracker mScrollEventHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		tripModel = (PlaneRequestBase) getIntent().getSerializableExtra("tripModel");
		// Restoring doOnce as true skips the loading animation and request on recreation, so the
		// list kept in otaList is reused instead.
		if(savedInstanceState!=null){
			doOnce=savedInstanceState.getBoolean("doOnce");
			blockHeight=savedInstanceState.getInt("blockHeight");
			otaList=(ArrayList<? extends BasePriceItem>) savedInstanceState.getSerializable("otaList");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("doOnce", doOnce);
		outState.putInt("blockHeight", blockHeight);
		outState.putSerializable("otaList", otaList);
	}

	@Override
	protected void onStart() {
		KxMobclickAgent.onEvent(pagetype, "resultdetail_in");
		// Clears gesture state left from before the screen was stopped.
		if(mScrollEventHelper != null)
			mScrollEventHelper.reset();
		super.onStart();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Heights are only valid once the window is focused and laid out, which is why measuring
		// and animation start here rather than in onCreate.
		if(hasFocus && ! doOnce){
			doOnce=true;
			computeViewLayout();
			loadingAnimation();
		}
	};

	@Override
	protected void onStop() {
		KxMobclickAgent.onEvent(pagetype, "resultdetail_exit");
		super.onStop();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the register in onCreate and stops events reaching a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		tripModel = null;
		otaList=null;
		mScrollEventHelper = null;
	}
	
	/**
	 * Called on the main thread for each posted FinishOTAActivityEvent; the screen closes only
	 * when the event's flag is set.
	 */
	public void onEventMainThread(FinishOTAActivityEvent event){
		if(event.isFinish)
			finish();
	}

	protected void initView() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backClick();
			}
		});
		
		resultListView = (ObeserverListView) findViewById(R.id.ota_list_view);
		resultListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onScrollEvent(event);
				// Returning false lets the list still handle the touch and scroll normally while
				// the gesture is only observed.
				return false;
			}
		});
		resultListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 第0项不是价格条目
						if (position != 0) {
							KxMobclickAgent.onEvent(pagetype,
									"reslutdetail_book");
							handleClickListItem(parent.getAdapter().getItem(
									position));
						}
					}
				});
	}
	/**
	 * Gets the adapter item, or a price model returned from the detail screen.
	 */
	abstract void handleClickListItem(Object item);

	private void backClick() {
		KxMobclickAgent.onEvent(pagetype, "resultdetail_return");
			finish();
	}
	
	public void onScrollEvent(MotionEvent event) {
		// Created lazily on the first touch, and after onDestroy nulls it.
		if(mScrollEventHelper == null)
			mScrollEventHelper = new SwipeTracker(this);
		int direction = mScrollEventHelper.detectDirection(event);
		// 0: 上滑, 1: 下滑
		switch (direction) {
		case 0:
			KxMobclickAgent.onEvent(pagetype, "resultdetail_slide_up");
			break;
		case 1:
			KxMobclickAgent.onEvent(pagetype, "resultdetail_slide_down");
			break;
		default:
			break;
		}
	}



	protected void loadingAnimation() {
		LinearLayout mProgressRoot = (LinearLayout) findViewById(R.id.mProgressRoot);
		// Animates from the panel's own height down to 0, so it slides up into place; for a 200px
		// panel it starts 200px lower.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mProgressRoot,
				"translationY", mProgressRoot.getHeight(), 0);
		animator.setDuration(500);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The list request waits for the slide to finish; a cancelled animation never
				// triggers it.
				requestOTAList();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}
	protected abstract void requestOTAList();

	protected void computeViewLayout() { // 根据列表头 计算 具体的布局内容
		View mBaseInfoRoot = findViewById(R.id.mTitleViewRoot);
		blockHeight = mBaseInfoRoot.getHeight();
	}

	protected void changeLoadingToShowData() {
		findViewById(R.id.mProgressBar).setVisibility(View.GONE); // 隐藏进度条
		// 显示当前的数据
		resultListView.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case OTA_DETAIL:
				if(resultCode == RESULT_OK){
					// Expects data to carry a priceModel extra whenever the result is OK.
					handleClickListItem(data.getSerializableExtra("priceModel"));
				}
				break;
			default:
				break;
		}
	}
}
