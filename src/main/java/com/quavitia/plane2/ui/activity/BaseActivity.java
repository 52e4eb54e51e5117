package com.quavitia.plane2.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavitia.framework.model.RequestStatusBean;
import com.quavitia.plane2.ui.activity.view.LoadingToastView;

import de.greenrobot.event.EventBus;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.duohuo.dhroid.ioc.InjectUtil;

/**
 * activity的父类。
 * 
 * 统一给页面包裹加载动画，处理请求状态回调。
 * 
 * 
 */
public class BaseActivity extends SwipeBackActivity {
	/**
	 * These hold the most recently created and most recently resumed instance of any subclass, or null once that instance is destroyed.
	 */
	public static BaseActivity resumedActivity = null;
	public static BaseActivity createdActivity = null;

	private ViewGroup contentView;

	private LoadingToastView statusOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.createdActivity = this;
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		Log.d("kx", "activity name ---" + getComponentName());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(wrapWithOverlay(view));
		InjectUtil.inject(this);
	}

	/**
	 * 给布局增加加载动画
	 */
	private View wrapWithOverlay(View view) {
		// The overlay is built here, so showLoading, hideLoading and the other overlay methods
		// need setContentView to have run first.
		statusOverlay = new LoadingToastView(this);
		statusOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		statusOverlay.setVisibility(View.GONE);
		RelativeLayout contentView = new RelativeLayout(this);
		contentView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView.addView(view);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the page, so in the RelativeLayout it draws on top. MATCH_PARENT makes it
		// cover the page, and it starts GONE.
		contentView.addView(statusOverlay);
		return contentView;
	}

	/**
	 * 此方法重写也是为了将页面 和 加载动画 封装在 RelativeLayout中
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent so the view can be put into the wrapper. Only this overload sets
		// the contentView field. The activity is the views' context, so the layouts'
		// android:onClick handlers (doPay, backClick...) and the activity theme reach them.
		contentView = (ViewGroup) View.inflate(this, layoutResID,
				null);
		super.setContentView(wrapWithOverlay(contentView));
		InjectUtil.inject(this);
	}

	@Override
	protected void onResume() {
		BaseActivity.resumedActivity = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (BaseActivity.resumedActivity == this) {
			BaseActivity.resumedActivity = null;
		}
		if (BaseActivity.createdActivity == this) {
			BaseActivity.createdActivity = null;
		}
		super.onDestroy();
	}

	public static BaseActivity getResumedActivity() {
		return BaseActivity.resumedActivity;
	}

	/**
	 * 请求成功的回调方法
	 * @param response 请求状态
	 */
	public void onRequestSuccess(Object response) {
	}

	/**
	 * 请求错误的回调方法
	 * @param response 请求状态
	 */
	public void onRequestError(Object response) {
	}

	public void resetOverlay() {
		statusOverlay.hide();
	}

	public void showLoading(String text) {
		statusOverlay.setContent(text);
		showOverlay();
	}

	/**
	 * 使加载动画显示
	 */
	public void showOverlay() {
		statusOverlay.showCommonStyle();
	}
	
	/**
	 * 使加载动画隐藏
	 */
	public void hideLoading() {
		statusOverlay.hide();
	}
	
	/**
	 * 获取加载动画的显示状态
	 * @return boolean 加载动画的显示状态  true : 显示  false : 隐藏
	 */
	public boolean isOverlayShowing() {
		return statusOverlay.isShowing();
	}

	/**
	 * Reacts only to statuses whose responseClass equals this activity's runtime class. Code 0
	 * counts as success, 1 and 2 as errors, and any other code is ignored.
	 */
	public void onEventMainThread(RequestStatusBean status) {
		if (status.responseClass.equals(getClass())) {
			switch (status.statusCode) {
			case 0:
				onRequestSuccess(status);
				break;
			case 1:
			case 2:
				onRequestError(status);
				break;
			}
		}
	}

	public static BaseActivity getCreatedActivity() {
		return createdActivity;
	}

}
