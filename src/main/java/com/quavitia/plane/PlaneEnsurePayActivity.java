/*
 * Confirms a flight-order payment. On open it starts one of three payment routes, chosen by the
 * intent's pay-way extra. The Alipay-app route binds the Alipay service, waits on a worker thread
 * for the binder, calls Pay and posts the result string to resultHandler on the main thread. The
 * web and bank routes open screens for result with request code 1908, and onActivityResult reads
 * what they return. Either way the raw result goes to the status model through pushPayResult, with
 * the order id from the application's shared search params. The user then reports success or
 * failure, which starts a status check whose PayStatusCallback methods pick the next screen.
 */
package com.quavitia.plane;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.quavitia.alipay.android.sdk.AlipayLogger;
import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneOrderDetailModel;
import com.quavitia.model.plane.PlanePayStatusModel;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import org.json.JSONObject;

public class PlaneEnsurePayActivity extends BaseActivity implements OnClickListener,PlanePayStatusModel.PayStatusCallback{
	// 支付任务的状态
		protected final int payMessageWhat = 111111;
		/**
		 * Monitor shared by onServiceConnected and the payAsync worker thread, which waits on it
		 * until the Alipay service interface arrives, at most 30 s.
		 */
		protected Integer lock = 0;

		/**
		 * Alipay service interface, written by onServiceConnected under lock. payAsync binds the
		 * service only while this is null.
		 */
		protected IAlixPay alixPay = null;
		/**
		 * Set by payAsync and cleared by the worker thread once Pay returns or fails, so a second
		 * payAsync call meanwhile returns false.
		 */
		protected boolean payInProgress = false;
		/**
		 * Completes the bind started in payAsync: setting alixPay and calling notify under lock
		 * releases the worker thread waiting for it.
		 */
		protected ServiceConnection serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// wake up the binding thread
				synchronized (lock) {
					alixPay = IAlixPay.Stub.asInterface(service);
					lock.notify();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// called by the Android system only when the service connection
				// is severed
				alixPay = null;
			}
		};

		/**
		 * Registered with the Alipay service for the length of one Pay call. It starts whatever
		 * activity the service asks for from this activity and only logs payEnd, because the
		 * result arrives as the return value of Pay.
		 */
		private IRemoteServiceCallback remoteCallback = new IRemoteServiceCallback.Stub() {
			@Override
			public void startActivity(String packageName, String className,
					int callingPid, Bundle bundle) {
				Intent intent = new Intent(Intent.ACTION_MAIN, null);

				// A null bundle from the service is replaced with an empty one, so the caller's
				// pid can always be added before the target class is set.
				if (bundle == null)
					bundle = new Bundle();

				try {
					bundle.putInt("CallingPid", callingPid);
					intent.putExtras(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}

				intent.setClassName(packageName, className);

				PlaneEnsurePayActivity.this.startActivity(intent); 
			}

			@Override
			public boolean isHideLoadingScreen() {
				return false;
			}

			@Override
			public void payEnd(boolean success, String result) {
				Log.i("CommitOrderDetailActivity",
						"alipayQianbaoPay payEnd : arg0 = " + success + "; arg1 = "
								+ result + "  ************************");
			}
		};
		
	/**
	 * Order from the application's shared search params. Its id goes with every pushPayResult, and
	 * its pay info or web pay URL is the input of the chosen route.
	 */
	private PlaneOrder payInfo;
	/**
	 * Route selector: 1906 (the default when the extra is missing) pays through the Alipay app,
	 * 1908 opens web pay and 1910 opens bank selection. Any other value starts no payment.
	 */
	private int payWay = 1906;
	/**
	 * Last report button pressed, 0 until one is. onStatusChecked reads it to choose between
	 * reloading the order and showing the failure screen.
	 */
	private int selectedButtonId;
	
	@Override
	protected KxActModel createPresenter() {
		return new PlanePayStatusModel(application);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Views and click listeners are wired before super.onCreate. The model is taken from
    	// getActModel only after it, and gets this activity as listener before any payment starts.
    	setContentView(R.layout.activity_plane_ensure_pay);
		MobclickAgent.onEvent(PlaneEnsurePayActivity.this,
				"pay_confirmation_access");
    	Button backButton = (Button) this.findViewById(R.id.back);
    	backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	selectedButtonId = 0;
    	Button sucessPayButton = (Button)this.findViewById(R.id.sucess_pay_button);
    	Button failedButton = (Button) this.findViewById(R.id.failed_pay_button);
    	
    	sucessPayButton.setOnClickListener(this);
    	failedButton.setOnClickListener(this);
        
        super.onCreate(savedInstanceState);
        
        PlanePayStatusModel model = (PlanePayStatusModel)getActModel();
        model.setDownloadListener(this);
       
        payInfo = ((MainApplication)application).getSearchParams();
        payWay = getIntent().getIntExtra("PlaneEnsurePayActivity.PayOrderWay", 1906);
        // Example: an intent without the extra keeps 1906 and, with the Alipay app installed,
        // hands payInfo's pay info to payAsync.
        if (payWay == 1906) {
			payWithInfo(payInfo.getPayInfo());
		} else if(payWay == 1908){
			openWebPay(payInfo.getWebPayUrl());
		}else if (payWay == 1910) {
			openSelectBankPage(payInfo.getWebPayUrl());
		}
    }
    
    private void openSelectBankPage(String webPayUrl) {
		Intent intent = new Intent(PlaneEnsurePayActivity.this, com.quavitia.dalritec.plane.SelectBankActivity.class);
		// The order-detail model is looked up by the class name of PlaneOrderDetailActivity,
		// the key its screen caches it under. Request code 1908 makes onActivityResult handle the result
		// like web pay.
		PlaneOrderDetailModel model = (PlaneOrderDetailModel) KxApplication.getActModel(PlaneOrderDetailActivity.class.getName());
		intent.putExtra("pay_way", payWay);
		// The bank screen receives the order-detail model's getUmp value under this key, along
		// with the pay way.
		intent.putExtra("SelectBankActivity.CHECK_RESULT", model.getUmp());
		startActivityForResult(intent, 1908);
	}

	@Override
	public void onClick(View v) {
		// Both buttons run the same status check. They differ only in the recorded button id and
		// the analytics events, and that id later decides the screen shown when the check does not
		// confirm payment.
		switch (v.getId()) {
		case R.id.sucess_pay_button:
			selectedButtonId = R.id.sucess_pay_button;
			PlanePayStatusModel model = (PlanePayStatusModel)getActModel();
			model.checkOrderStatus();
			MobclickAgent.onEvent(PlaneEnsurePayActivity.this,"pay_confirmation_paysuccess");
			AnalystManager.trackPage("jipiao.bookflight.checkpayed", "click_finishpay");
			break;
		case R.id.failed_pay_button:
			selectedButtonId = R.id.failed_pay_button;
			MobclickAgent.onEvent(PlaneEnsurePayActivity.this, "pay_confirmation_payfailure");
			PlanePayStatusModel model2 = (PlanePayStatusModel)getActModel();
			model2.checkOrderStatus();
			AnalystManager.trackPage("jipiao.bookflight.checkpayed", "click_failedpay");
			break;
		default:
			break;
		}
	}

	protected String payResult = "";
    /**
     * Falls back to web pay with the order's web pay URL when the Alipay app is not installed;
     * otherwise it pays through the app. The boolean returned by payAsync is not used here.
     */
    protected void payWithInfo(String info) {

		if (!StringUtils.isAlipayInstalled()) {
			openWebPay(payInfo.getWebPayUrl());
		}else{
			payAsync(info, resultHandler, payMessageWhat);
		}
		
		URLDecoder.decode(info);

	}

    protected int payStatusCode = 0;

	/**
	 * 异步调起支付宝服务进行支付, 结果通过 handler 返回.
	 * 
	 * @param info
	 *            需支付的信息串.
	 * @param handler
	 *            结果返回的回调Handler
	 * @param what
	 *            结果消息的 what 值
	 * 
	 * @return true.通知启动. false.已有支付任务在执行.
	 */
	protected boolean payAsync(final String info,
			final Handler handler, final int what) {
		// Only one payment runs at a time: the flag stays set until the worker thread clears it,
		// on the success path or the failure path.
		if (this.payInProgress)
			return false;

		this.payInProgress = true;
		// Explicit intent for the Alipay app's pay service; setting the package limits resolution
		// to that app.
		final Intent it = new Intent("com.eg.android.AlipayGphone.IAlixPay");
		it.setPackage("com.eg.android.AlipayGphone");

		// Binds only when no interface is held. The application context keeps the bind separate
		// from this activity, and the connection arrives later on the main thread through
		// serviceConnection.
		if (this.alixPay == null) {
			// bind the service.
			getApplicationContext().bindService(it, this.serviceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// get into a thread that waits until bind to service completes
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Pay blocks until the Alipay UI finishes, so it runs here rather than on the
					// main thread.
					// A bind that has not connected within 30 s fails this payment.
					synchronized (PlaneEnsurePayActivity.this.lock) {
						// Example: if the service connects 5 s in, notify ends the first wait,
						// alixPay is non-null and the loop exits. If it never connects, left
						// reaches 0 after 30000 ms and the exception path sends the error text to
						// the handler instead.
						long deadline = System.currentTimeMillis() + 30000;
						// The loop re-checks after every wake. A connection made before this
						// thread takes the lock skips waiting, and a spurious wake-up waits again
						// for only the time left.
						while (PlaneEnsurePayActivity.this.alixPay == null) {
							long left = deadline - System.currentTimeMillis();
							if (left <= 0)
								throw new IllegalStateException("alipay service not connected");
							PlaneEnsurePayActivity.this.lock.wait(left);
						}
					}

					// register the remote callback function
					alixPay.registerCallback(remoteCallback);

					// call the remote service to pay
					String res = alixPay.Pay(info);

					AlipayLogger.debug("CommitOrderDetailActivity", "After Pay: "
							+ res);

					// Cleared before unbinding and before the message is sent, so a new payAsync
					// may start as soon as Pay has returned.
					PlaneEnsurePayActivity.this.payInProgress = false;

					// after popping out alixpay, no more callback is needed.
					alixPay.unregisterCallback(remoteCallback);

					// unbind the service
					getApplicationContext().unbindService(
							serviceConnection);

					// The result string travels as msg.obj under the caller's what value, and the
					// handler processes it on its own thread.
					Message msg = new Message();
					msg.what = what;
					msg.obj = res;

					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					PlaneEnsurePayActivity.this.payInProgress = false;
					try {
						alixPay.unregisterCallback(remoteCallback);
					} catch (Exception ignored) {
					}
					try {
						getApplicationContext().unbindService(serviceConnection);
					} catch (Exception ignored) {
					}
					Message msg = new Message();
					msg.what = what;
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
			}
		}).start();

		return true;
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so it uses the main
	 * looper.
	 */
	protected Handler resultHandler = new Handler() {
		// 该函数在主线程中运行,需要区分交易结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == payMessageWhat) {

				Log.i("CommitOrderDetailActivity",
						"alipayQianbaoPayCallback payEnd : what = "
								+ msg.what + "; obj = " + msg.obj
								+ "  ************************");
				// The raw result, or the exception text, goes to the status model with the order
				// id before any local parsing.
				payResult = (String) msg.obj;
				PlanePayStatusModel model = (PlanePayStatusModel)getActModel();
				model.pushPayResult(payInfo.getOrderId(), payResult);
				final int startIndex = payResult.indexOf("resultStatus=")
						+ resultStatusKey.length();
				final String statusString = ";memo=";
				final int endIndex = payResult.indexOf(statusString);
				if (startIndex >= 0 && endIndex < payResult.length()) {
					try {
						resultStatusKey = payResult.substring(startIndex,
								endIndex);
						// payStatusCode changes only when the extracted status is {9000}; any
						// other value leaves it unchanged.
						if ("{9000}".equals(resultStatusKey)) {
							payStatusCode = 0;
						}
					} catch (Exception e) {
						
					}
				}
			}
		}
	};

	protected String resultStatusKey = "resultStatus=";

	
	@Override
	protected View createLoadingView() {
		return new PlaneLoadView(this, "正在加载中");
	}
	
	/**
	 * Opens the web pay screen for result with request code 1908, so its outcome returns through
	 * onActivityResult. payWithInfo also uses it when the Alipay app is missing.
	 */
	protected void openWebPay(String payUrl){
		Intent intent = new Intent(PlaneEnsurePayActivity.this, PlaneWebPayActivity.class);
    	intent.putExtra("title", "快捷支付");
    	intent.putExtra("pay_url", payUrl);
		startActivityForResult(intent,1908);
		Log.i("Wap支付", "payUrl = "+payUrl);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Web pay and bank selection both use 1908. Only an OK result with data pushes its
		// AlipayResult extra; a cancel or a missing intent leaves payResult and the model
		// untouched.
		if (1908 == requestCode) {
			if (RESULT_OK == resultCode) {
				if (null != data) {
					String str = data.getStringExtra("AlipayResult");
					payResult = str;
					PlanePayStatusModel model = (PlanePayStatusModel)getActModel();
					model.pushPayResult(payInfo.getOrderId(), payResult);
				}
				
			}
		} 
	}
	
	@Override
	public void onCheckStarted() {
		showLoadingMessage("正在确认订单，请稍候…");
	}

	@Override
	public void onStatusChecked(String code, QueryResponse response) {
		hideLoading();
		PlanePayStatusModel model = (PlanePayStatusModel) getActModel();
		if("10000".equals(code) && model.getStatusCode() == 1){
			startActivity(new Intent(PlaneEnsurePayActivity.this, PlaneSucessPayActivity.class));
			finish();
		}else{
			// When the check does not confirm payment after "failed", the order is reloaded by id
			// so the user lands on its detail screen. After "success", or with no button recorded,
			// the failure screen opens.
			if (selectedButtonId == R.id.failed_pay_button) {
				showLoading();
				// A fresh order object with only the order id set is stored as the model's order
				// info and passed to loadOrderDetail.
				PlaneOrder3 order = new PlaneOrder3(new JSONObject());
				order.setOrderId(((MainApplication)application).getSearchParams().getOrderId());
				model.setOrderInfo(order);
				model.loadOrderDetail(order);
			}else{
				startActivity(new Intent(PlaneEnsurePayActivity.this, PlaneFaildPayActivity.class));
				finish();
			}
		}
	}

	@Override
	public void onRetriesExhausted() {
		// Reached when the model stops retrying the check; sends the user to the customer-service
		// confirmation screen.
		startActivity(new Intent(PlaneEnsurePayActivity.this, PlaneErrorPayActivity.class));
		finish();
	}

	

	@Override
	public void onOrderDetailLoaded(String code, QueryResponse response) {
		// On any other code the user stays on this screen and only the loading view is hidden.
		if("10000".equals(code)){
			PlanePayStatusModel model = (PlanePayStatusModel)getActModel();
			goOrderDetailActivity(model);
		}
		hideLoading();
	}
	
	private void goOrderDetailActivity(PlanePayStatusModel model){
		// Navigates only when the model holds both the loaded detail and the order info; otherwise
		// nothing happens here.
		if (null != model && null != model.getOrderDetail() && null != model.getOrderInfo()) {
			Intent intent = new Intent(PlaneEnsurePayActivity.this,
					PlaneOrderDetailActivity.class);
			intent.putExtra("PlaneOrderDetailActivity.Order", model.getOrderDetail());
			startActivity(intent);
			this.finish();
		}
	}
}
