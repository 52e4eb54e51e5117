/*
 * Shows the outcome of paying for a flight order and offers the follow-up actions for it. onCreate
 * reads the order and two payment flags from the launching intent, and updateResultView picks one
 * of three layouts from them: paid, failed, or unsure and sent to customer service. Button
 * handlers start "followflight" and "getOrderStatus" queries through the inherited startQuery. The
 * query callbacks route each reply by its action name, passing the pay check and reduction actions
 * on to the superclass. The checkingStatus flag separates a status reply the user asked for from
 * other status replies, which go to queryOrderStatus or retryOrderStatusQuery.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.view.CustomerCallView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AccountDao;
import unnamed.AppUtils;
import unnamed.CustomerCallListener;
import unnamed.DateLowestPrice;
import unnamed.FollowFailedListener;
import unnamed.FollowSuccessListener;
import unnamed.LoadingDialog;
import unnamed.NetworkBusyListener;
import unnamed.OrderPayResultBackListener;

/**
 * Uses the inherited progressDialog, payWay, retryCount, openPayConfirm, queryOrderStatus and
 * retryOrderStatusQuery, none of which is declared here.
 */
public class OrderPayResultActivity extends CommitOrderDetailActivity
{
    private Handler uiHandler;
    /**
     * The order from the "order_params" extra; it supplies the ids, flight fields and amount for
     * every query and label on this page.
     */
    private Order order3;
    private TextView titleView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView hintText;
    private Button repayButton;
    private CustomerCallView customerCallView;

    private RelativeLayout failedLayout;
    private RelativeLayout successLayout;
    private RelativeLayout customerServiceLayout;
    private RelativeLayout followLayout;
    private LoadingDialog followDialog;

    /**
     * Gates orderDetailClick and the pay branch of repayClick; it starts false and changes only
     * through setOrderDetailEnabled.
     */
    private boolean orderDetailEnabled;
    /**
     * Read from the "pay_result_params" extra, false when absent; it chooses between the success
     * and failure layouts.
     */
    private boolean paySuccess;
    /**
     * Read from the "pay_result_error" extra; on a failed payment it swaps the follow layout for
     * the customer service layout.
     */
    private boolean payError;

    // true while the user explicitly asked for the order status
    private boolean checkingStatus;

    /**
     * Static accessor, so code holding only the activity reference can post to its handler.
     */
    public static Handler getUiHandler(OrderPayResultActivity activity)
    {
        return activity.uiHandler;
    }

    /**
     * Sets the flag and returns the value it was given, so a caller can use the call inside an
     * expression.
     */
    public static boolean setOrderDetailEnabled(OrderPayResultActivity activity, boolean enabled)
    {
        activity.orderDetailEnabled = enabled;
        return enabled;
    }

    public void callCustomerClick(View view) {
    	AppUtils.showCustomerCallDlg(this, new CustomerCallListener(this));
    }

    public void cancelClick(View view)
    {
        finish();
    }

    public void completeClick(View view)
    {
        finish();
    }

    public void followClick(View view)
    {
    	followFlight(true);
    }

    /**
     * The reply comes back through onQueryEnd or onQueryError under the "getOrderStatus" action,
     * and checkingStatus decides who handles it.
     */
    public void getOrderStatus()
    {
        startQuery("getOrderStatus", "orderid=?", new String[] { this.order3.getOrderid() });
    }

    /**
     * Every view must be looked up before updateResultView runs, because that method sets their
     * text and visibility. The follow button starts hidden behind its progress indicator, and
     * onQueryError for "followflight" is the one place in this class that shows it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordersubmitresult);
        this.uiHandler = new Handler();
        this.order3 = ((Order)getIntent().getParcelableExtra("order_params"));
        this.paySuccess = getIntent().getBooleanExtra("pay_result_params", false);
        this.payError = getIntent().getBooleanExtra("pay_result_error", false);
        this.titleView = ((TextView)findViewById(R.id.title_name));
        this.statusIcon = ((ImageView)findViewById(R.id.order_pay_result_icon));
        
        ((TextView)findViewById(R.id.order_id_txt)).setText(Html.fromHtml("订单号: "+(order3 == null ? "" : "<font color=\"#0b6ac4\">" + order3.getOrderid() + "</font>")));
        // The order id label just set shows only its prefix when no order came in; the id itself
        // is wrapped in a font tag for Html.fromHtml.
        this.statusText = ((TextView)findViewById(R.id.order_pay_result_detail));
        this.hintText = ((TextView)findViewById(R.id.order_pay_result_des));
        this.repayButton = ((Button)findViewById(R.id.repay_but));
        this.customerCallView = ((CustomerCallView)findViewById(R.id.order_call_phone));
        this.failedLayout = ((RelativeLayout)findViewById(R.id.flight_order_pay_failure_layout));
        this.successLayout = ((RelativeLayout)findViewById(R.id.flight_order_pay_success_layout));
        this.followLayout = ((RelativeLayout)findViewById(R.id.order_pay_result_follow_layout));
        this.customerServiceLayout = ((RelativeLayout)findViewById(R.id.order_pay_result_confirm_layout));
        // Called only here, so the layout always reflects the intent extras as they were at
        // creation.
        updateResultView();
        ((Button)findViewById(R.id.back)).setOnClickListener(new OrderPayResultBackListener(this));
        findViewById(R.id.order_flight_follow_but).setVisibility(View.GONE);
        findViewById(R.id.order_flight_follow_progress).setVisibility(View.VISIBLE);
        if(AppUtils.debug) {
            Log.i("test", " 验证码 = " + order3.getPromocode());
        }
    }

    /**
     * Does nothing until setOrderDetailEnabled(true) has been called. A loading dialog is created
     * only when none is open. Setting checkingStatus marks the coming "getOrderStatus" reply as
     * belonging to this tap, so onQueryEnd opens the detail page instead of passing the reply to
     * queryOrderStatus.
     */
    public void orderDetailClick(View view)
    {
        if (!this.orderDetailEnabled)
            return;
        if (this.progressDialog == null)
        {
            this.progressDialog = new LoadingDialog(this, "正在查询，请稍候", null);
            this.progressDialog.show(false);
        }
        this.checkingStatus = true;
        getOrderStatus();
        if (AppUtils.umengEnabled)
			MobclickAgent.onEvent(this, "CS_confirmation_check_order");
    }

    /**
     * Two buttons share this handler and are told apart by view id. The pay button, also gated by
     * orderDetailEnabled, takes the pay way from the "pay_way" extra (1 when absent), shows a
     * price check loading dialog unless one is already open, and calls openPayConfirm. Any other
     * view opens the order detail page the same way openOrderDetail does.
     */
    public void repayClick(View view)
    {
    	int id = view.getId();
        if (id == R.id.order_pay_btn)
        {
        	if (!this.orderDetailEnabled)
            return;
			this.payWay = getIntent().getIntExtra("pay_way", 1);
			if(AppUtils.debug) {
				Log.i("test", "payway = " + payWay);
			}
			if(this.progressDialog == null)
            {
                this.progressDialog = new LoadingDialog(this, "正在进行支付验价，请稍候", null);
                this.progressDialog.show();
            }

			if(AppUtils.debug) {
				Log.i("test", "dialog = xianshi");
			}
			openPayConfirm();
			if (AppUtils.umengEnabled)
				MobclickAgent.onEvent(this, "CS_confirmation_repay");
        }else{
            Intent intent = new Intent(this, UserCenterOrderDetailActivity.class);
            intent.putExtra("order_params", this.order3);
            startNextActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_right_in, R.anim.push_left_out);
        }
    }

    /**
     * Broadcasts a new search request, then closes this page; the Depart extra carries the order's
     * arrival and the Arrive extra its departure, the same order the price line on the success
     * layout uses.
     */
    public void researchClick(View view) {
        Intent intent = new Intent("UserCenterOrderDetailActivity.BroadcastReSearch");
        intent.putExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Depart", this.order3.getFlightArrive());
        intent.putExtra("UserCenterOrderDetailActivity.BroadcastReSearch.Arrive", this.order3.getFlightDepart());
        sendBroadcast(intent);
        finish();
    }

    /**
     * Example: paySuccess true gives the success layout. paySuccess false with payError false
     * gives the failure layout with the follow layout shown. paySuccess false with payError true
     * gives the failure layout with the customer service layout shown, plus its own title and
     * message.
     */
    private void updateResultView() {
        if (this.paySuccess) {
            titleView.setText("订单支付成功");
            this.statusIcon.setBackgroundResource(R.drawable.order_pay_success);
            this.repayButton.setVisibility(View.VISIBLE);
            this.customerCallView.setVisibility(View.INVISIBLE);
            this.statusText.setTextColor(-11628277);
            this.statusText.setText("恭喜！你的订单已经成功支付，请耐心等待出票！并留意我们的短信通知。");
            this.hintText.setVisibility(View.VISIBLE);
            this.failedLayout.setVisibility(View.GONE);
            // The third entry of AppUtils.qushiPrices is used only when the list has at least
            // three entries; with a null list or two entries, for example, the order amount is
            // shown instead.
            ArrayList<DateLowestPrice> lowestPrices = AppUtils.qushiPrices;
            String lowestPrice;
            if(null != lowestPrices && 2 < lowestPrices.size()) {
                lowestPrice = lowestPrices.get(2).price;
            }else{
                lowestPrice = String.valueOf(order3.getOrderamount());
            }
            this.successLayout.setVisibility(View.VISIBLE);
            TextView price = (TextView)findViewById(R.id.order_flight_price_tv_dynamic);
            price.setText(Html.fromHtml(order3.getFlightArrive() + "-" + order3.getFlightDepart() + "机票最低至" + "<font color=\"#ff7800\">"+lowestPrice+"</font>元"));
            this.followLayout.setVisibility(View.VISIBLE);
            this.customerServiceLayout.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText("订单支付失败");
            this.statusIcon.setBackgroundResource(R.drawable.payfailure);
            this.repayButton.setVisibility(View.INVISIBLE);
            this.customerCallView.setVisibility(View.VISIBLE);
            this.statusText.setTextColor(-34816);
            this.statusText.setText("非常抱歉，你的订单未能支付成功，请重新支付或者拨打飞途客户服务电话寻求帮助。");
            this.hintText.setVisibility(View.VISIBLE);
            this.failedLayout.setVisibility(View.VISIBLE);
            this.successLayout.setVisibility(View.GONE);
            // The follow layout and the customer service layout are made visible in turn; payError
            // picks which one.
            this.followLayout.setVisibility(payError ? View.INVISIBLE : View.VISIBLE);
            this.customerServiceLayout.setVisibility(this.payError ? View.VISIBLE : View.INVISIBLE);
            // Tests the visibility just set, so this runs exactly when payError is true; it also
            // sends a page view event when analytics is on.
            if(this.customerServiceLayout.getVisibility() == View.VISIBLE) {
                titleView.setText("客服确认");
                this.statusText.setText("我们未能确定您的支付状态,这种情况很可能是网络不稳定导致的,请拨打以下电话联系客服人员,以确定您是否已经成功支付。如果客服人员确认支付未成功,请点击“重新支付“按钮重新支付订单");
                if(AppUtils.umengEnabled)
                {
                    MobclickAgent.onEvent(this, "CS_confirmation_pageview");
                }
            }
        }
    }

    /**
     * Reads the first stored account for the user name, then starts "followflight" with that name
     * and the order's departure, arrival, date and flight number. With dlg true it also opens a
     * loading dialog. onQueryEnd and onQueryError show their result alert only while that dialog
     * exists, and then cancel and clear it.
     */
    private void followFlight(boolean dlg) {
  		AccountDao accountDao = new AccountDao(this);
		accountDao.open();
		Account account = accountDao.getFirstAccount();
		accountDao.close();
		
		startQuery("followflight", "uname=?&depart=?&arrive=?&date=?&fn=?", 
				new String[] { account.getUname(),
				order3.getFlightDepart(),
				order3.getFlightArrive(),
				order3.getFlightDate(),
				order3.getFlightFn() });
		
		if (dlg) {
			this.followDialog = new LoadingDialog(this, "正在关注" + order3.getFlightFn() + "航班", null);			
			this.followDialog.show();
		}
    }
    
    /**
     * Passes on the order, whose status onQueryEnd may have just updated, then closes this page
     * and plays the forward transition.
     */
    private void openOrderDetail() {
		Intent intent = new Intent(this, UserCenterOrderDetailActivity.class);
		intent.putExtra("order_params", this.order3);
		startNextActivity(intent);

		finish();

		overridePendingTransition(R.anim.pull_right_in, R.anim.push_left_out);
    }
    
	/**
	 * "paychannelpricecheck" goes straight to the superclass; "isReduction" closes the loading
	 * dialog first; "getOrderDetailFromKt" and any other action are ignored.
	 */
	@Override
	protected void onQueryEnd(String action, String json) {
        if("followflight".equals(action)) {
        	findViewById(R.id.order_flight_follow_but).setVisibility(View.GONE);
        	findViewById(R.id.order_flight_follow_progress).setVisibility(View.VISIBLE);
			if(null != followDialog) {
	    	    AlertDialog followDg = new AlertDialog.Builder(this).create();		
			    followDg.setMessage("你已成功关注" + order3.getFlightFn() + "航班");
			    followDg.setButton("确定", new FollowSuccessListener(this));
			    followDg.show();
			    this.followDialog.cancel();
			    this.followDialog = null;
			}
        } else if ("paychannelpricecheck".equals(action)) {
			super.onQueryEnd(action, json);
		} else if("getOrderStatus".equals(action))
        {
            // The loading dialog closes for both kinds of status reply.
            if(this.progressDialog != null)
            {
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
            
            if(!checkingStatus) {
            	queryOrderStatus();
            } else {
            	// Cleared before parsing, so a later status reply is not taken as the answer to
            	// this tap.
            	checkingStatus = false;
        		try {
            		// Only an apicode of "10000" opens the detail page, updating the order status
            		// first when data.status is non-empty. For example,
            		// {"apicode":"10000","data":{"status":"X"}} sets status X and opens the detail
            		// page, while any other code leaves the page as it is and shows nothing. A
            		// reply that AppUtils.isJsonString rejects becomes null and ends in the busy
            		// dialog.
            		Object reply = AppUtils.isJsonString(json) ? new JSONTokener(json).nextValue() : null;
            		if (reply instanceof JSONObject) {
                        JSONObject response = (JSONObject)reply;
                        String code = response.optString("apicode");
            			if ("10000".equals(code)) {
            				JSONObject data = response.optJSONObject("data");
            				if(null != data && !AppUtils.isEmpty(data.optString("status"))) {
                            	order3.setOrderstatus(data.optString("status"));
            				}
                        	openOrderDetail();
            			}
            		} else {
            			// Not a JSON object: malformed, so the catch below tells the user.
            			throw new JSONException("malformed order status");
            		}
    			} catch (JSONException e) {
    				e.printStackTrace();
    				AlertDialog dialog = new AlertDialog.Builder(this).create();
    				dialog.setMessage("网络繁忙，请稍候再试！");
    				dialog.setButton("确定", new NetworkBusyListener(this));
    				dialog.show();
    			}
            	
            }
        }
        else if("isReduction".equals(action))
        {
            if(this.progressDialog != null)
            {
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
            super.onQueryEnd(action, json);
        }
		else if(("getOrderDetailFromKt").equals(action))
        {
            
        }
    }

    /**
     * A follow error brings back the follow button and, when a follow dialog is open, replaces it
     * with a failure alert. A status error the user did not ask for counts one more retry and
     * calls retryOrderStatusQuery. A status error the user did ask for clears the flag, closes the
     * loading dialog and shows the busy message. "isReduction" goes to the superclass before its
     * dialog is closed, the reverse of the order used in onQueryEnd.
     */
    @Override
    protected void onQueryError(String action)
    {
        if("followflight".equals(action)) {
			findViewById(R.id.order_flight_follow_but).setVisibility(View.VISIBLE);
        	findViewById(R.id.order_flight_follow_progress).setVisibility(View.GONE);
			if(null != followDialog) {
	    	    AlertDialog followDg = new AlertDialog.Builder(this).create();		
			    followDg.setMessage("航班关注失败");
			    followDg.setButton("确定", new FollowFailedListener(this));
			    followDg.show();
			    this.followDialog.cancel();
			    this.followDialog = null;
			}       	
        } else if("getOrderStatus".equals(action))
        {
        	if(!checkingStatus) {
        		retryCount++;
    			retryOrderStatusQuery();
        	} else {
            	checkingStatus = false;
                if(progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage("网络繁忙，请稍候再试！");
                dialog.setButton("确定", new NetworkBusyListener(this));
                dialog.show();
        	}
        }
        else if ("paychannelpricecheck".equals(action)) {
			super.onQueryError(action);
		} else if("isReduction".equals(action))
        {
            super.onQueryError(action);
            if(this.progressDialog != null)
            {
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
        }
		else if(("getOrderDetailFromKt").equals(action))
        {
            
        }
    }

    /**
     * Only "followflight" is handled here: both the follow button and its progress indicator stay
     * hidden while the follow request runs.
     */
    @Override
    protected void onQueryStart(String action)
    {
        if("followflight".equals(action)) {
			findViewById(R.id.order_flight_follow_but).setVisibility(View.GONE);
        	findViewById(R.id.order_flight_follow_progress).setVisibility(View.GONE);
		}
    }
}
