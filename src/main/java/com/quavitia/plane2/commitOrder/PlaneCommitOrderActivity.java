/*
 * Runs the flight order form: it loads the order, shows its prices and runs two price checks
 * before it opens a cashier screen. onCreate takes the order from OrderModel (global, or restored
 * after recreation), adds the form and price fragments, and attaches two listeners to a
 * price-check controller chosen by orderType. Gaining window focus calls doBusiness. doBusiness is
 * a step machine whose current step is stored in cacheMap under "business" and advanced by an
 * animation, an HTTP event and the subclass. Price-check results update the check states on
 * orderModel, are broadcast as PlaneOrderModelChangeEvent types 11, 12 and 22, and on a passing
 * second check lead to the cashier.
 */
package com.quavitia.plane2.commitOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.commitOrder.event.PlaneOrderModelChangeEvent;
import com.quavitia.plane2.commitOrder.fragment.PlaneCommitOrderFragment;
import com.quavitia.plane2.commitOrder.fragment.PlaneCommitPriceAndButtonFragment;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.GetOTADetailSimplifyEvent;
import com.quavitia.plane2.model.InsuranceModel;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PriceDetailModel;
import com.quavitia.plane2.module.checkprice.CheckPriceModuleController;
import com.quavitia.plane2.module.checkprice.ICheckPriceListener;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceType;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.plane2.ui.activity.dialog.ConfirmDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.round.PlaneRoundCashierActivity;
import com.quavitia.plane2.ui.common.ObservableScrollView;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the header, the cached-order request and both price-check requests and their
 * success handlers; this class owns the step order and what happens after each check.
 */
public abstract class PlaneCommitOrderActivity extends BaseActivity {

	/**
	 * Used as the key into cashierActivityMap, where only ONEWAY and ROUND have an entry, and
	 * passed to getCheckPriceController in onCreate.
	 */
	protected TripType orderType;//当前订单类型
	/**
	 * Holds the "business" step and is written to the instance state, so a recreated activity
	 * resumes at the step it had reached.
	 */
	protected HashMap<String,String> cacheMap;
	protected OrderModel orderModel;

	protected String pagetype = "m.jipiao.form";
	/**
	 * Set on the first focus gain and cleared in onStop, so doBusiness runs again when the screen
	 * returns; the animation step and step "20" run only while it is true.
	 */
	protected boolean isShown = false;
	
	
	//管理验证访问请求
	protected CheckPriceModuleController checkPriceController;
	protected TextView mTipsBtnLabel;
	protected ViewGroup mBlockRoot;
	protected ObservableScrollView scrollView;
	
	
	public static final int REQUEST_ADD_PASSENGER = 1;
	public static final int REQUEST_SELECT_PASSENGER = 2;
	public static final int REQUEST_EDIT_PASSENGER = 3;
	public static final int REQUEST_SELECT_CANTACT = 4;
	public static final int REQUEST_SELECT_CANTACT_FROM_PHONE = 5;
	public static final int REQUEST_SELECT_ADDRESS = 6;
	public static final int REQUEST_ADD_ADDRESS = 7;
	public static final int REQUEST_EDIT_ADDRESS = 8;
	
	/**
	 * Maps a trip type to the cashier activity class that startCashierActivity launches for it.
	 */
	private Map<TripType,Class<?>> cashierActivityMap = new HashMap<TripType, Class<?>>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The restored cacheMap and OrderModel.reCreateRestore pair with what onSaveInstanceState
		// stores through outState and reCreateSave.
		if(savedInstanceState != null ){
			cacheMap = (HashMap<String, String>) savedInstanceState.getSerializable("cacheMap");
			orderModel = OrderModel.reCreateRestore();
		}else{
			cacheMap = new HashMap<String, String>();
			orderModel = OrderModel.getGlobal();
		}

		// super.onCreate must run even when there is no order, because Android rejects an onCreate
		// that skips it; the activity then closes at once.
		if(orderModel == null){
			super.onCreate(savedInstanceState);
			finish();
		}else{
			super.onCreate(savedInstanceState);
			
			// Registration lets the onEventMainThread methods receive events; onDestroy
			// unregisters it.
			EventBus.getDefault().register(this);
			setSwipeBackEnable(false);
			
			// After recreation the fragment manager restores both fragments on its own, so adding
			// them here again would create duplicates.
			if (savedInstanceState == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				Fragment commitOrderFragment = new PlaneCommitOrderFragment();
			
				transaction.add(R.id.fragment_fill_order, commitOrderFragment);
				transaction.add(R.id.mOrderPriceRoot,new PlaneCommitPriceAndButtonFragment());
				transaction.commit();
			}
			
			// FIRST results go to PlaneFirstCheckPriceListener and SECOND results to
			// PlaneSecondCheckPriceListener.
			checkPriceController = CheckPriceModuleController.getCheckPriceController(orderType, true);
			checkPriceController.addCheckPriceListener(PlaneCheckPriceType.FIRST, new PlaneFirstCheckPriceListener());
			checkPriceController.addCheckPriceListener(PlaneCheckPriceType.SECOND, new PlaneSecondCheckPriceListener());
			
			cashierActivityMap.put(TripType.ONEWAY, PlaneOrderCashierActivity.class);
			cashierActivityMap.put(TripType.ROUND, PlaneRoundCashierActivity.class);
			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cacheMap", cacheMap);
		orderModel.reCreateSave();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		KxMobclickAgent.onEvent(pagetype, "formpage_in");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Only the first focus gain after start or onStop starts the flow, so focus changes from
		// dialogs do not restart it.
		if(hasFocus && !isShown  ){
			isShown = true;
			doBusiness();
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		    
		KxMobclickAgent.onEvent(pagetype, "formpage_exit");
		isShown = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		
		// Drops the shared order so later screens cannot pick up this form's data.
		OrderModel.removeGlobal();
		
		this.orderModel = null;
		this.cacheMap = null;
		this.checkPriceController = null;
		this.cashierActivityMap = null;
	}
	
	/**
	 * 初始化布局各个控件
	 */
	protected void initView(){
		scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
		mBlockRoot = (ViewGroup) findViewById(R.id.mBlockll);
		mTipsBtnLabel = (TextView) findViewById(R.id.mTipsBtnLabel);
		
		findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backClick();
			}
		});
		
		// Scrolling to the top or bottom swaps the tip label between the two expand texts; both
		// callbacks return false.
		scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
				
			}
			
			@Override
			public boolean onSmoothToTop() {
				mTipsBtnLabel.setText(getResources().getString(R.string.text_commit_order_expand_child_price));
				return false;
			}
			
			@Override
			public boolean onSmoothToBottom() {
				mTipsBtnLabel.setText(getResources().getString(R.string.text_commit_order_expand_up_child_price));
				return false;
			}
		});
	}
	
	/**
	 * cacheMap缓存流程变量，doBusiness方法判断流程步骤
	 */
	protected void doBusiness(){
		
		// Step trace: null starts the slide-in animation, whose end stores "1"; "1" requests the
		// quote detail, and its event stores "11" or "12"; "11" asks the subclass for cached order
		// info. This class never stores "20" itself, and "end" makes every later call do nothing.
		Object step = cacheMap.get("business");
		if("end".equals(step))
			return ;
		
		else if(isShown && step == null)
			loadingAnimation();
		
		else if("1".equals(step))
			loadOTADetailAndInsurance();
		
		else if("11".equals(step))
			requestCachedOrderInfo();
		
		else if("12".equals(step)){
			// The step stays "12", so the toast shows again each time the screen regains focus
			// after onStop.
			ToastUtils.makeToast("获取报价信息失败，请重试").show();
			
		}else if(isShown && "20".equals(step)){
			EventBus.getDefault().post(new PlaneOrderModelChangeEvent(0));
			refreshOTAView();
			computeViewLayout();
			changeLoadingToFillOrder();
			cacheMap.put("business", "end");
			requestFirstCheckPrice();
		}
	}
	
	/**
	 * 绘制动画 并请求orderMode详情
	 */
	private void loadingAnimation() {
		LinearLayout mProgressRoot = (LinearLayout) this.findViewById(R.id.mProgressRoot);

		// Slides the progress block from its own height down to 0 over 500 ms. Only the end of the
		// animation advances the step, so a cancelled animation leaves the flow at null.
		ObjectAnimator layoutAnimator = ObjectAnimator.ofFloat(mProgressRoot, "translationY", new float[] { 
				mProgressRoot.getHeight(),0 });
		layoutAnimator.setDuration(500);
		layoutAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				cacheMap.put("business", "1");
				doBusiness();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		layoutAnimator.start();
	}
	
	/**
	 * 加载当前OrderModel的报价详情及保险信息
	 */
	public void loadOTADetailAndInsurance(){
		Map<String,String> requestParams = new HashMap<String, String>();
		// The quote is named by the sign from the OTA model; the result arrives as a sticky
		// GetOTADetailSimplifyEvent.
		requestParams.put("sign", orderModel.getOtaModel().getSign());
		requestParams.put("w4i", "1");
		HttpExecutor.getInstance().getSticky(getApplicationContext(), 
				"getOTADetailsimplify",
				requestParams, 
				GetOTADetailSimplifyEvent.class, null, this);
	}

	/**
	 * 请求详情后的返回调用
	 * @param event
	 */
	public void onEventMainThread(GetOTADetailSimplifyEvent event){
		// Only apiCode 10000 counts as success and merges the data into orderModel; any other code
		// moves to step "12".
		if(event.getApiCode() == 10000){
			orderModel.updateEventData(event.getData());
			cacheMap.put("business", "11");
			doBusiness();
		}else{
			cacheMap.put("business", "12");
			doBusiness();
		}
			
	}
	
	/**
	 * 更新报价价格视图
	 */
	protected void refreshOTAView(){
		
		PriceDetailModel priceModel = orderModel.getPriceModel();
		

		// With no default "aai" insurance, the insurance labels stay empty.
		InsuranceModel insModel = orderModel.computeDefaultInsByType("aai");
		String insuranceText = "";
		if(insModel != null)
			insuranceText = "保险￥" + (int)insModel.getPrice()+ "(可选)";
		// Each fee is cut to an int before adding: a fuel tax of 50.9 and an airport fee of 50.5
		// show as 100, not 101.
		int tmp = (int)priceModel.getAdultFuelTax() + (int) priceModel.getAdultAirportFee();
		
		((TextView)findViewById(R.id.mAdultLabel)).setText("成人票￥"+((int)priceModel.getAdultComboPrice()));
		((TextView)findViewById(R.id.mAdultFeeLabel)).setText("机建燃油￥"+tmp);
		((TextView)findViewById(R.id.mAdultInsuranceLabel)).setText(insuranceText);
		
		// The child row shows only the child fuel tax as its fee. Without child tickets the row is
		// hidden and the tip label gets the refund-rule text.
		if(priceModel.isSaleChildTicket()){
			((TextView)findViewById(R.id.mChildLabel)).setText("儿童票￥"+(int)priceModel.getChildComboPrice());
			((TextView)findViewById(R.id.mChildFeeLabel)).setText("机建燃油￥"+(int)priceModel.getChildFuelTax());
			((TextView)findViewById(R.id.mChildInsuranceLabel)).setText(insuranceText);
		}else{
			findViewById(R.id.mChildInfo).setVisibility(View.GONE);
			mTipsBtnLabel.setText("展开退改签规则");
		}
		((TextView)findViewById(R.id.mTipsLabel)).setText(priceModel.getReviseRule());
		refreshHeadView();
	}
	
	private void computeViewLayout(){
		final LinearLayout mBaseInfoRoot = (LinearLayout) findViewById(R.id.mTitleViewRoot);
		final LinearLayout mCoveredRoot = (LinearLayout) findViewById(R.id.mCoveredRoot);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mOrderPriceRoot);
		
		// The scroll range stops short of the bottom bar: a covered height of 1200 px, a bottom
		// dimension of 150 px and a 40 px label give a maxY of 1010.
		int bottomHeight = this.getResources().getDimensionPixelSize(R.dimen.commit_order_bottom_height)+mTipsBtnLabel.getHeight();
		scrollView.smoothScrollTo(0, 0);
		scrollView.setMaxY(mCoveredRoot.getMeasuredHeight() -  bottomHeight);
		// The block view takes the height of the title area.
		mBlockRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mBaseInfoRoot.getHeight()));
	}
	
	/**
	 * Called at the end of refreshOTAView, after the price labels are filled.
	 */
	protected abstract void refreshHeadView();
	
	private void changeLoadingToFillOrder(){
		findViewById(R.id.mProgressRoot).setVisibility(View.GONE);
		findViewById(R.id.mAdultInfo).setVisibility(View.VISIBLE);
		findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		
		findViewById(R.id.mOrderPriceRoot).setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		backClick();
	}
	public void backClick(){
		KxMobclickAgent.onEvent(pagetype, "formpage_return");
		
		// The positive button closes the form and drops the order; the negative one only closes
		// the dialog.
		ConfirmDialogs.ConfirmAction call = new ConfirmDialogs.ConfirmAction("返回", "继续填写"){
			@Override
			public void onPositive(Dialog dialog) {
				finish();
			}
			
			@Override
			public void onNegative(Dialog dialog) {
				dialog.dismiss();
			}
		};
		ConfirmDialogs.createConfirmDialog("订单还没提交，返回将放弃填写",call).show();

		
	}
	
	
	
	/**
	 * 请求缓存订单信息接口
	 */
	protected abstract void requestCachedOrderInfo();
	
	
	public void onEventMainThread(PlaneOrderModelChangeEvent event){
		// Type 10 starts the first price check and type 20 the second; the other types, posted by
		// this class, are not handled here.
		if(event.getType() == 10){
			requestFirstCheckPrice();
		}else if(event.getType() == 20){
			requestSecondCheckPrice();
		}
	}
	
	/**
	 * 请求验证价格一
	 */
	protected abstract void requestFirstCheckPrice();
	/**
	 * 请求验价成功之后返回事件
	 * @param data
	 */
	protected abstract void onFirstCheckPriceSuccess(Object data);
	
	
	
	
	/**
	 * 请求验证价格接口2
	 */
	protected abstract void requestSecondCheckPrice();
	/**
	 * 请求验价2成功之后返回事件
	 * @param data
	 */
	protected abstract void onSecondCheckPriceSuccess(Object data);
	
	
	/**
	 * 第一次验价过程状态回调
	 */
	private class PlaneFirstCheckPriceListener implements ICheckPriceListener{
		@Override
		public void onCheckPriceStart() {
			// Check states used here: 2 while running, 3 when finished, 4 when failed.
			orderModel.setFirstCheckState(2);
		}

		@Override
		public void onCheckPriceChanged(Object data) {
			// A changed price is handled exactly like a success. If the second check state is
			// already 1, the second check starts right away.
			orderModel.setFirstCheckState(3);
			onFirstCheckPriceSuccess(data);
			EventBus.getDefault().post(new PlaneOrderModelChangeEvent(11));
			if(orderModel.getSecondCheckState() == 1)
				requestSecondCheckPrice();
		}

		@Override
		public void onCheckPriceSuccess(Object data) {
			orderModel.setFirstCheckState(3);
			onFirstCheckPriceSuccess(data);
			EventBus.getDefault().post(new PlaneOrderModelChangeEvent(11));
			if(orderModel.getSecondCheckState() == 1)
				requestSecondCheckPrice();
		}

		@Override
		public void onCheckPriceFailed(String errorMsg) {
			orderModel.setFirstCheckState(4);
			// The failure message travels with event type 12 for other subscribers to show.
			EventBus.getDefault().post(new PlaneOrderModelChangeEvent(12,errorMsg));
		}
	}
	
	/**
	 * 第二次验价过程状态回调
	 */
	private class PlaneSecondCheckPriceListener implements ICheckPriceListener{

		@Override
		public void onCheckPriceStart() {
			orderModel.setSecondCheckState(2);
		}

		@Override
		public void onCheckPriceChanged(Object data) {
			orderModel.setSecondCheckState(3);
			// The order is written to the cache before the dialog, so both choices leave the cache
			// already written.
			orderModel.writeCache(PlaneCommitOrderActivity.this);
			onSecondCheckPriceSuccess(data);
			
			String msg = orderModel.getSecondCheckPriceModel().getMsg();
			// A null or empty server message falls back to the built-in prompt.
			if(msg == null || msg.isEmpty())
				msg = "验价发生变化，是否继续预订？";

			AlertDialog dlg = new AlertDialog.Builder(PlaneCommitOrderActivity.this).create();
			// Not cancelable, so the user must choose to search again or go on booking.
			dlg.setCancelable(false);
			dlg.setMessage(msg);
			dlg.setButton(AlertDialog.BUTTON_POSITIVE, "重新搜索", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					reSearch();
				}
			});	
			dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "继续预订", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startCashierActivity();
				}
			});	
			dlg.show();
		}

		@Override
		public void onCheckPriceSuccess(Object data) {
			orderModel.setSecondCheckState(3);
			orderModel.writeCache(PlaneCommitOrderActivity.this);
			onSecondCheckPriceSuccess(data);
			startCashierActivity();
		}

		@Override
		public void onCheckPriceFailed(String errorMsg) {
			// Failure is reported as event type 22 with the message; nothing opens.
			orderModel.setSecondCheckState(4);
			EventBus.getDefault().post(new PlaneOrderModelChangeEvent(22,errorMsg));
		}
	}
	/**
	 * Searching again just closes the form and returns to the previous screen.
	 */
	private void reSearch(){
		finish();
	}
	private void startCashierActivity(){
		
		Bundle paramMap = new Bundle();
		paramMap.putString("orderId", orderModel.getNo());
		// A trip type with no entry in the map gives a null class here.
		Intent intent = new Intent(this, cashierActivityMap.get(orderType));
		intent.putExtra("activityParam",paramMap);
		this.startActivity(intent);
		// The form closes so the cashier is not above it on the back stack.
		finish();
	}
}
