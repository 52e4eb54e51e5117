/*
 * Runs the order form for one chosen flight fare: it shows the fare handed in by the caller, lets
 * the user pick passengers, a contact and a receipt receiver on other screens, keeps a running
 * total, and submits the order. On start it checks the fare again with a "flightpricecheck" query,
 * retrying up to maxRetries attempts. Each successful answer overwrites flightPriceResult and
 * every view built from it. A submit posts the order as "orderpricecheck" only once a fare check
 * has succeeded; while a check is still pending, a showing loadingDialog tells onQueryEnd to
 * submit as soon as the check returns. An accepted order is saved for autofill, stored through
 * AccountDao, followed by an SMS query and handed to the detail screen, which replaces this one.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaDetailView;
import com.quavitia.dalritec.plane.view.CommitOrderInsuranceView;
import com.quavitia.dalritec.plane.view.CommitOrderSelectContactsView;
import com.quavitia.dalritec.plane.view.CommitOrderSelectPassengerView;
import com.quavitia.dalritec.plane.view.CommitOrderSelectReceiverView;
import com.quavitia.dalritec.plane.view.FlightDetailView;
import com.quavitia.dalritec.plane.view.PriceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountDao;
import unnamed.FlightDetailParams;
import unnamed.OrderPriceResult;
import unnamed.AppUtils;
import unnamed.ConfirmExitDialog;
import unnamed.LoadingDialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import unnamed.DialPhone;
import unnamed.ReceiverStore;

/**
 * The nested listener classes are static, hold a reference to the activity and read and write its
 * private fields directly; the state of the form lives in the fields below.
 */
public class CommitOrderActivity extends RootNextAnimActivity {
	
	/**
	 * Fare, flight and agency data for the chosen flight; built from the caller's intent in
	 * onCreate and overwritten in place by each successful fare check, so every later getter call
	 * sees the checked values.
	 */
	private FlightDetailParams flightPriceResult;
	
	private TextView dateText, routeText, warningText;
	private PriceView adultPriceView, airportFeeView, fuelTaxView;
	private FlightDetailView flightDetailView;
	private ScrollView scrollView;
	private View detailContainer;
	/**
	 * Height of the autofill box, kept current by LayoutChangeListener and used by
	 * getFlightDetailY to place the agency panel below that box.
	 */
	private int detailOffset;
	private CommitOrderFlightOtaDetailView otaDetailView;
	
	private CommitOrderSelectPassengerView passengersView;
	private CommitOrderSelectContactsView contactsView;
	private CommitOrderInsuranceView insuranceView;
	private CommitOrderSelectReceiverView receiverView;
	private PriceView  totalPriceView;
	private Button submitButton;
	private TextView otaNameText, otaTimeText;
	private Button otaTelButton, emergencyTelButton;
	
	/**
	 * The order being built: fare and agency fields come from fillOrderFromPrice, people from
	 * SubmitClickListener, totals from recalculatePrice, and the server's fields from
	 * OrderPriceResult.setInfoToOrder.
	 */
	private Order order;
	private String queryId;
	/**
	 * retryCount counts fare-check attempts and is raised in onQueryStart; retryFlightPriceCheck
	 * stops scheduling new attempts once it reaches maxRetries.
	 */
	private final int maxRetries = 5;
	private int retryCount = 0;
	/**
	 * priceChecking is true while a fare check is in flight; priceChecked is true only after a
	 * check succeeded. Both are cleared when the retries give up, and the agency panel is drawn
	 * from them.
	 */
	private boolean priceChecking = false;
	private boolean priceChecked = false;
	
	/**
	 * Non-null and showing only while a submit is pending; onQueryEnd and retryFlightPriceCheck
	 * test it to decide whether to carry on with the submit or abandon it.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * Each listener is created once per activity, keeps the activity, and is attached to its view
	 * in onCreate.
	 */
	private OnClickListener closeOtaDetailListener = new CloseOtaDetailClickListener(this);
	private OnClickListener flightDetailClickListener = new FlightDetailClickListener(this);
	private OnClickListener addPassengerListener = new AddPassengerClickListener(this);
	private OnClickListener addContactsListener = new AddContactsClickListener(this);
	private OnClickListener addReceiverListener = new AddReceiverClickListener(this);
	private OnClickListener deletePassengerListener = new DeletePassengerClickListener(this);
	private OnClickListener deleteReceiverListener = new DeleteReceiverClickListener(this);
	private OnClickListener callContactListener = new CallContactClickListener(this);
	private OnClickListener callEmergencyListener = new CallEmergencyClickListener(this);
	private OnClickListener submitListener = new SubmitClickListener(this);
	
	// accessors used by the listener classes
	public static int setDetailOffset(CommitOrderActivity activity, int detailOffset) {
		activity.detailOffset = detailOffset;
		return detailOffset;
	}
	
	/**
	 * Each static setter here stores the value on the given activity and returns that same value;
	 * the other static helpers forward to the private field or method of the same purpose.
	 */
	public static LoadingDialog setLoadingDialog(CommitOrderActivity activity, LoadingDialog loadingDialog) {
		activity.loadingDialog = loadingDialog;
		return loadingDialog;
	}
	
	public static void applyLastOrder(CommitOrderActivity activity, Order lastOrder) {
		activity.fillFromLastOrder(lastOrder);
	}
	
	public static void finishOrder(CommitOrderActivity activity, OrderPriceResult orderPriceCheckResult) {
		activity.saveAndNavigate(orderPriceCheckResult);
	}
	
	public static boolean requestExit(CommitOrderActivity activity) {
		return activity.handleExit();
	}
	
	public static boolean checkPassengers(CommitOrderActivity activity, ArrayList passengers) {
		return activity.validatePassengers(passengers);
	}
	
	public static int setRetryCount(CommitOrderActivity activity, int retryCount) {
		activity.retryCount = retryCount;
		return retryCount;
	}
	
	public static View getDetailContainer(CommitOrderActivity activity) {
		return activity.detailContainer;
	}
	
	public static FlightDetailParams getFlightPriceResult(CommitOrderActivity activity) {
		return activity.flightPriceResult;
	}
	
	public static CommitOrderFlightOtaDetailView getOtaDetailView(CommitOrderActivity activity) {
		return activity.otaDetailView;
	}
	
	public static FlightDetailView getFlightDetailView(CommitOrderActivity activity) {
		return activity.flightDetailView;
	}
	
	public static int getDetailOffset(CommitOrderActivity activity) {
		return activity.detailOffset;
	}
	
	public static ScrollView getScrollView(CommitOrderActivity activity) {
		return activity.scrollView;
	}
	
	public static boolean isPriceChecking(CommitOrderActivity activity) {
		return activity.priceChecking;
	}
	
	public static boolean isPriceChecked(CommitOrderActivity activity) {
		return activity.priceChecked;
	}
	
	public static CommitOrderSelectPassengerView getPassengersView(CommitOrderActivity activity) {
		return activity.passengersView;
	}
	
	public static CommitOrderSelectContactsView getContactsView(CommitOrderActivity activity) {
		return activity.contactsView;
	}
	
	public static CommitOrderSelectReceiverView getReceiverView(CommitOrderActivity activity) {
		return activity.receiverView;
	}
	
	public static void updateTotalPrice(CommitOrderActivity activity) {
		activity.recalculatePrice();
	}
	
	public static Order getOrder(CommitOrderActivity activity) {
		return activity.order;
	}
	
	public static LoadingDialog getLoadingDialog(CommitOrderActivity activity) {
		return activity.loadingDialog;
	}
	
	public static void startSubmit(CommitOrderActivity activity) {
		activity.submitOrder();
	}
	
	public static void startFlightPriceQuery(CommitOrderActivity activity) {
		activity.queryFlightPrice();
	}
	
	@Override
	protected String getPageName() {
		return "C";
	}
	
	@Override
	protected void onQueryStart(String queryMethod) {
		// A fare check is starting: the attempt is counted and any earlier success is dropped, so
		// a submit waits for this result.
		if ( "flightpricecheck".equals(queryMethod) ) {
			priceChecking = true;
			++retryCount;
			priceChecked = false;
		} else if ( "orderpricecheck".equals(queryMethod) ) {
			// The dialog that SubmitClickListener may already show is reused, so one wait dialog
			// covers both the fare check and the post.
			if ( loadingDialog == null || (!loadingDialog.isShowing()) ) {
				loadingDialog = new LoadingDialog(this, "正在提交订单，请稍候", null);
				loadingDialog.show();
			}
		}
	}
	
	@Override
	protected void onQueryEnd(String queryMethod, String jsonString) {
		if ( "flightpricecheck".equals(queryMethod) ) {
			FlightDetailParams params = new FlightDetailParams(jsonString);
			// Codes "10000" and "50001" are both accepted; "50001" also shows the warning and, if
			// a submit is waiting, asks before going on. Any other code counts as a failure and
			// goes to the retry.
			if ( "10000".equals(params.getApiCode()) || "50001".equals(params.getApiCode()) ) {
				// Copying into the existing object instead of replacing it keeps every holder of
				// flightPriceResult in step with the checked fare.
				flightPriceResult.setJSONObject(params.getJSONString());
				
				routeText.setText(flightPriceResult.getFlightDepartArrive());
				dateText.setText(flightPriceResult.getFlightDateString());
				adultPriceView.setPrice(flightPriceResult.getAdultPrice());
				airportFeeView.setPrice(flightPriceResult.getAdultAirportfeePrice());
				fuelTaxView.setPrice(flightPriceResult.getAdultFueltaxPrice());
				flightDetailView.setFlightDetail(flightPriceResult);
				otaDetailView.setFlightDetail(getFlightDetailY(), flightPriceResult);
				insuranceView.setInsuranceDetail(flightPriceResult);
				receiverView.setReceiverDetail(flightPriceResult);
				// The receiver's postcode is refreshed and its delivery charge looked up again in
				// the new fare data, because the charge table comes from that data.
				Receiver receiver = receiverView.getReceiver();
				receiver.updatePostcode(this);
				receiver.setAmount(flightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
				receiverView.updateReceiver(receiver);
				otaNameText.setText(flightPriceResult.getOtaName());
				otaTelButton.setText(flightPriceResult.getOtaTel());
				
				if ( "50001".equals(params.getApiCode()) ) {
					warningText.setVisibility(View.VISIBLE);
				} else {
					warningText.setVisibility(View.GONE);
				}
				
				// The order fields are filled before the total is computed, because
				// recalculatePrice writes its amounts into the same order.
				fillOrderFromPrice();
				recalculatePrice();
				
				// The flags are set before the panel is refreshed, so show() draws the finished
				// state.
				priceChecking = false;
				priceChecked = true;
				if ( this.otaDetailView.isShowing() ) {
					otaDetailView.show(priceChecking, priceChecked);
				}
				
				// A showing wait dialog means the user pressed submit while this check ran, so the
				// submit continues from here.
				if ( this.loadingDialog != null && this.loadingDialog.isShowing() ) {
					if ( "50001".equals(params.getApiCode()) ) {
						AlertDialog dialog = new AlertDialog.Builder(this).create();
						dialog.setCancelable(false);
						dialog.setMessage(this.flightPriceResult.getMessage());
						dialog.setButton("继续提交", new ContinueSubmitPriceListener(this));
						dialog.setButton2("取消", new CancelPriceChangeListener(this));
						dialog.show();
					} else {
						submitOrder();
					}
				}
			} else {
				retryFlightPriceCheck();
			}
		} else if ( "orderpricecheck".equals(queryMethod) ) {
			// The reply is parsed into OrderPriceResult; the same two codes as for the fare check
			// are accepted.
			OrderPriceResult orderPriceCheckResult = new OrderPriceResult(jsonString);
			if ( "10000".equals(orderPriceCheckResult.getApiCode()) || "50001".equals(orderPriceCheckResult.getApiCode()) ) {
				// For either accepted code the server's data is merged into the order and the
				// order is saved for autofill before the user decides about a changed fare.
				orderPriceCheckResult.setInfoToOrder(order);
				saveLastOrder(order);
				if ( "10000".equals(orderPriceCheckResult.getApiCode()) ) {
					saveAndNavigate(orderPriceCheckResult);
				} else if ( "50001".equals(orderPriceCheckResult.getApiCode()) ) {
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setCancelable(false);
					dialog.setMessage(orderPriceCheckResult.getMsg());
					dialog.setButton("继续提交", new ContinueSubmitOrderListener(this, orderPriceCheckResult));
					dialog.setButton2("取消", new CancelOrderChangeListener(this));
					dialog.show();
				}
				if ( AppUtils.umengEnabled ) {
					MobclickAgent.onEvent(this, "order_s_success");
				}
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setCancelable(false);
				dialog.setMessage(AppUtils.isEmpty(orderPriceCheckResult.getMsg()) ? "提交订单失败，是否要重新提交" : orderPriceCheckResult.getMsg());
				dialog.setButton2("确定", new OrderFailOkListener(this));
				dialog.show();
				if ( AppUtils.umengEnabled ) {
					MobclickAgent.onEvent(this, "order_s_fail");
				}
			}
			// The wait dialog is closed on every outcome; for code "10000" saveAndNavigate has
			// already called finish by this point.
			if ( this.loadingDialog != null ) {
				this.loadingDialog.cancel();
				this.loadingDialog = null;
			}
		}
	}
	
	@Override
	protected void onQueryError(String queryMethod) {
		// Network or parse failures of the fare check go through the same limited retry as a
		// refused answer.
		if ( "flightpricecheck".equals(queryMethod) ) {
			retryFlightPriceCheck();
		} else if ( "orderpricecheck".equals(queryMethod) ) {
			// The retry prompt appears only while a submit is pending, that is while the wait
			// dialog exists.
			if ( this.loadingDialog != null ) {
				this.loadingDialog.cancel();
				this.loadingDialog = null;
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setCancelable(false);
				dialog.setMessage("提交订单失败，是否要重新提交");
				dialog.setButton("重新提交", new RetryOrderSubmitListener(this));
				dialog.setButton2("取消", new CancelOrderSubmitListener(this));
				dialog.show();
				if ( AppUtils.umengEnabled ) {
					MobclickAgent.onEvent(this, "order_s_fail");
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK and data, so a cancelled pick leaves the form unchanged.
		// 30868 replaces the whole passenger list from the picker, 30869 appends the one passenger
		// from the editor; both change the total.
		if ( requestCode == 30868 && resultCode == RESULT_OK && data != null ) {
			ArrayList<Passenger> passengers = data.getParcelableArrayListExtra("passenger_params");
			passengersView.updatePassengers(passengers);
			recalculatePrice();
		} else if ( requestCode == 30869 && resultCode == RESULT_OK && data != null ) {
			Passenger passenger = data.getParcelableExtra("passenger_params");
			passengersView.addPassenger(passenger);
			recalculatePrice();
		} else if ( requestCode == 30866 && resultCode == RESULT_OK && data != null ) {
			// From the contact picker only the first entry is used; a missing or empty list keeps
			// the current contact.
			ArrayList<Contacts> contactsList = data.getParcelableArrayListExtra("contacts_params");
			if ( contactsList != null && contactsList.size() > 0 ) {
				Contacts contacts = contactsList.get(0);
				contactsView.updateContacts(contacts);
			}
		} else if ( requestCode == 30867 && resultCode == RESULT_OK && data != null ) {
			Contacts contacts = data.getParcelableExtra("contacts_params");
			contactsView.updateContacts(contacts);
		} else if ( requestCode == 30864 && resultCode == RESULT_OK && data != null ) {
			// Receivers are handled like contacts, but the delivery charge is looked up by
			// postcode and the total computed again, because that charge is part of it.
			ArrayList<Receiver> receiverList = data.getParcelableArrayListExtra("receiver_params");
			if ( receiverList != null && receiverList.size() > 0 ) {
				Receiver receiver = receiverList.get(0);
				receiver.updatePostcode(this);
				receiver.setAmount(this.flightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
				receiverView.updateReceiver(receiver);
				recalculatePrice();
			}
		} else if ( requestCode == 30865 && resultCode == RESULT_OK && data != null) {
			Receiver receiver = data.getParcelableExtra("receiver_params");
			receiver.updatePostcode(this);
			receiver.setAmount(this.flightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
			receiverView.updateReceiver(receiver);
			recalculatePrice();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		queryId = intent.getStringExtra("queryid_result");
		// The fare handed in by the previous screen is shown at once; the check started at the end
		// of onCreate refreshes it.
		flightPriceResult = new FlightDetailParams(intent.getStringExtra("check_flight_price_result"));
		
		setContentView(R.layout.commit_order);
		
		((Button)findViewById(R.id.titleBackButton)).setOnClickListener(new ExitClickListener(this));
		
		scrollView = (ScrollView) findViewById(R.id.commitOrderScrollView);
		
		detailContainer = findViewById(R.id.orderCheckDetail);
        dateText = (TextView) findViewById(R.id.orderAutoFillDate);
        routeText = (TextView) findViewById(R.id.orderAutoFillRoute);
        adultPriceView = (PriceView) findViewById(R.id.orderAutoFillAdultPrice);
        adultPriceView.setPriceSize(15);
        airportFeeView = (PriceView) findViewById(R.id.orderAutoFillAirportFee);
        airportFeeView.setPriceSize(15);
        fuelTaxView = (PriceView) findViewById(R.id.orderAutoFillFuelTax);
        fuelTaxView.setPriceSize(15);
        routeText.setText(flightPriceResult.getFlightDepartArrive());
        dateText.setText(flightPriceResult.getFlightDateString());
        adultPriceView.setPrice(flightPriceResult.getAdultPrice());
        airportFeeView.setPrice(flightPriceResult.getAdultAirportfeePrice());
        fuelTaxView.setPrice(flightPriceResult.getAdultFueltaxPrice());
        
        warningText = (TextView) findViewById(R.id.commitOrderWarningText);
        warningText.setVisibility(View.GONE);
        
        flightDetailView = (FlightDetailView) findViewById(R.id.commitOrderFlightDetail);
        flightDetailView.setFlightDetail(flightPriceResult);
        flightDetailView.setBackgroundResource(R.drawable.common_background_color_plane_mp);
        flightDetailView.setOnClickListener(flightDetailClickListener);
        
        otaDetailView = (CommitOrderFlightOtaDetailView) findViewById(R.id.commitOrderFlightOtaDetail);
        otaDetailView.setFlightDetail(getFlightDetailY(), flightPriceResult);
        otaDetailView.setCloseClickListener(closeOtaDetailListener);
        // The agency panel starts hidden; FlightDetailClickListener shows it at the height given
        // by getFlightDetailY.
        otaDetailView.setVisibility(View.INVISIBLE);
        
        passengersView = (CommitOrderSelectPassengerView) findViewById(R.id.commitOrderSelectPassenger);
        passengersView.setAddPassengerClickListener(addPassengerListener);
        passengersView.setDeletePassengerClickListener(deletePassengerListener);
        contactsView = (CommitOrderSelectContactsView) findViewById(R.id.commitOrderSelectContacts);
        contactsView.setAddContactsClickListener(addContactsListener);
        insuranceView = (CommitOrderInsuranceView) findViewById(R.id.commitOrderInsuranceDetail);
        insuranceView.setInsuranceDetail(flightPriceResult);
        receiverView = (CommitOrderSelectReceiverView) findViewById(R.id.commitOrderSelectReceiver);
        receiverView.setReceiverDetail(flightPriceResult);
        receiverView.setAddReceiverClickListener(addReceiverListener);
        receiverView.setDeleteReceiverClickListener(deleteReceiverListener);
        totalPriceView = (PriceView) findViewById(R.id.commitOrderTotalPrice);
        totalPriceView.setColor(0xffffffff);
        totalPriceView.setPriceSize(20);
        
        submitButton = (Button) findViewById(R.id.commitOrderSubmit);
        submitButton.setOnClickListener(submitListener);
        
        otaNameText = (TextView) findViewById(R.id.commitOrderOtaCompanyName);
        otaTelButton = (Button) findViewById(R.id.commitOrderOtaCompanyTel);
        otaTelButton.setOnClickListener(callContactListener);
        
        otaNameText.setText(flightPriceResult.getOtaName());
        otaTelButton.setText(flightPriceResult.getOtaTel());
        otaTimeText = (TextView) findViewById(R.id.commitOrderOtaServiceTime);
        otaTimeText.setText(flightPriceResult.getOtaTime());
        emergencyTelButton = (Button) findViewById(R.id.commitOrderOtaEmergencyTel);
        emergencyTelButton.setOnClickListener(callEmergencyListener);
        emergencyTelButton.setText(flightPriceResult.getOtaEmerTel());
        
        // The rows for service hours and the emergency number are hidden when the fare gives no
        // value for them.
        findViewById(R.id.commitOrderOtaServiceTimeContainer).setVisibility(AppUtils.isEmpty(flightPriceResult.getOtaTime()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.commitOrderOtaEmergencyTelContainer).setVisibility(AppUtils.isEmpty(flightPriceResult.getOtaEmerTel()) ? View.GONE : View.VISIBLE);
        
        // Runs on every layout pass, so detailOffset follows the autofill box's height.
        detailContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
        
        // The order must exist before initAutoFill and recalculatePrice, which write into it.
        order = new Order();
        
        initAutoFill();
        recalculatePrice();
        // The first fare check; retryCount starts at 0, so this round has at most maxRetries
        // attempts.
        queryFlightPrice();
        
        if ( AppUtils.umengEnabled ) {
			MobclickAgent.onEvent(this, "order_view");
		}
        
        // When the system recreates the activity from saved state, the activity closes itself
        // after setup instead of restoring the form.
        if ( savedInstanceState != null ) {
        	finish();
        }
	}
	
	private void queryFlightPrice() {
		
		// Calendar.MONTH is zero-based, hence the +1, and nothing is zero-padded: the fifth day of
		// the third month gives year-3-5.
		Calendar now = AppUtils.getEast8CalendarTimeIs0();
		now.setTimeInMillis(flightPriceResult.getFlightDate());
		String dateStr = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
		
		// The seven values fill the seven placeholders in order; queryId comes from the intent.
		startQuery(
				"flightpricecheck", 
				"depart=?&arrive=?&date=?&fn=?&queryid=?&otasign=?&sharefn=?", 
				new String[]{ flightPriceResult.getFlightDepart(), flightPriceResult.getFlightArrive(), dateStr, flightPriceResult.getFlightFn(), queryId, flightPriceResult.getOtaSign(), flightPriceResult.getFlightShareFn() });
	}
	
	/**
	 * The body is the order's commit JSON, so passengers, contact, receiver and total must be set
	 * on order first, as SubmitClickListener does.
	 */
	private void postOrderPriceCheck() {
		startPost(
				"orderpricecheck", 
				null, 
				null, 
				order.getCommitOrderJSONObject().toString());
	}
	
	/**
	 * Sent after the order is stored; onQueryEnd only handles the two check methods, so nothing
	 * here reads the reply.
	 */
	private void sendSuccessSms() {
		startQuery(
				"ordersuccessfulsms", 
				"orderid=?&backdm=?", 
				new String[]{ order.getOrderid(), order.getBackdm() });
	}
	
	private void initAutoFill() {
		// lastOrder is read once; the autofill button keeps this object, so a later save in the
		// same run does not change what it fills in.
		final Order lastOrder = loadLastOrder();
		detailContainer = findViewById(R.id.orderCheckDetail);
        TextView passengerText = (TextView) findViewById(R.id.orderAutoFillPassengers);
        TextView contactsText = (TextView) findViewById(R.id.orderAutoFillContacts);
        TextView addressText = (TextView) findViewById(R.id.orderAutoFillAddress);
        Button autoFill = (Button) findViewById(R.id.orderAutoFill);
        
        autoFill.setOnClickListener(new AutoFillClickListener(this, lastOrder));
        
        // With no saved order the autofill box is hidden, which also removes its height from
        // getFlightDetailY.
        if ( lastOrder == null ) {
        	detailContainer.setVisibility(View.GONE);
        	otaDetailView.setFlightDetail(getFlightDetailY(), flightPriceResult);
        } else {
        	detailContainer.setVisibility(View.VISIBLE);
        	ArrayList<Passenger> passengers = lastOrder.getPassengers();
            String passengerNames = "乘机人: ";
            for(Passenger passenger : passengers) {
            	passengerNames += passenger.getName() + ", ";
            }
            // Drops the comma and space added after the last name.
            passengerText.setText(passengerNames.substring(0, passengerNames.length() - 2));
            contactsText.setText("联系人: " + lastOrder.getContacts().getName());
            // The receipt address line shows only when the saved order had an address.
            String receiverAddress = lastOrder.getReceiverAddress();
            if ( AppUtils.isEmpty(receiverAddress) ) {
            	addressText.setVisibility(View.GONE);
            } else {
            	addressText.setVisibility(View.VISIBLE);
            	addressText.setText("行程单: " + receiverAddress);
            }
            otaDetailView.setFlightDetail(getFlightDetailY(), flightPriceResult);
            if ( AppUtils.umengEnabled ) {
    			MobclickAgent.onEvent(this, "booking_autofill_appears");
    		}
        }
	}
	
	/**
	 * Loads a saved order into the form and keeps only the passengers for whom checkPassengerAge
	 * reports nothing against this flight's date.
	 */
	private void fillFromLastOrder(Order lastOrder) {
		ArrayList<Passenger> passengers = lastOrder.getPassengers();
		String ageMessage = "";
		String flightDate = flightPriceResult.getFlightDateShortString();
		ArrayList<Passenger> invalidPassengers = new ArrayList<Passenger>();
		// Failing passengers are collected first and removed in a second loop, because removing
		// inside the for-each would throw ConcurrentModificationException.
		for (Passenger passenger : passengers) {
			String message = passenger.checkPassengerAge(flightDate);
			if ( !AppUtils.isEmpty(message) ) {
				ageMessage += message + "<br />";
				invalidPassengers.add(passenger);
			}
		}
		for (Passenger passenger : invalidPassengers) {
			passengers.remove(passenger);
		}
		// drop the trailing "<br />"
		if ( ageMessage.length() >= 6 ) {
			// Six is the length of "<br />"; messages "A" and "B" give "A<br />B<br />", which
			// becomes "A<br />B".
			ageMessage = ageMessage.substring(0, ageMessage.length() - 6);
		}
		if ( !AppUtils.isEmpty(ageMessage) ) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			// The message is rendered as HTML, so each problem shows on its own line.
			dialog.setMessage(Html.fromHtml(ageMessage));
			dialog.setButton("确定", new OkDialogListener(this));
			dialog.show();
		}
		passengersView.updatePassengers(passengers);
		contactsView.updateContacts(lastOrder.getContacts());
		Receiver receiver = lastOrder.getReceiver();
		// The saved delivery charge is replaced by the current fare's charge for the saved
		// postcode.
		receiver.setAmount(flightPriceResult.getOtaExpressPrice(receiver.getPostcode()));
		receiverView.updateReceiver(receiver);
		recalculatePrice();
	}
	
	private Order loadLastOrder() {
		// The same name serves as preferences file and key; an entry that does not parse as JSON
		// leads to null, and then no autofill is offered.
		SharedPreferences sp = getSharedPreferences("LastInputSuccessOrder", Context.MODE_PRIVATE);
		String savedOrder = sp.getString("LastInputSuccessOrder", "");
		JSONObject jsonObject;
		
		try {
			jsonObject = new JSONObject(savedOrder);
			if ( jsonObject != null ) {
				return new Order(jsonObject);
			}
		} catch (JSONException e) {
			
		}
		
		return null;
	}
	
	private void saveLastOrder(Order order) {
		SharedPreferences sp = getSharedPreferences("LastInputSuccessOrder", Context.MODE_PRIVATE);
		// Null clears the whole file; otherwise the order's JSON replaces the previous one,
		// written synchronously by commit.
		if ( order == null ) {
			sp.edit().clear().commit();
		} else {
			sp.edit().putString("LastInputSuccessOrder", order.getJSONObject().toString()).commit();
		}
	}
	
	/**
	 * Sums the fare of each adult (type 0) and child (type 1), adds the insurance to each when the
	 * fare offers one, and adds the delivery charge when a receiver is named. With adult sum 1000,
	 * child sum 500, insurance 20 and delivery 10, two adults and a child give 2*1020 + 520 + 10 =
	 * 2570.
	 */
	private void recalculatePrice() {
		int total = 0;
		int count = 0, insuranceunitprice = 0;
		String insurancename = "";
		ArrayList<Passenger> passengers = passengersView.getPassengers();
		for(Passenger passenger : passengers) {
			if ( passenger == null ) {
				continue;
			}
			
			// Insurance comes from the fare, not from a choice per passenger: when the type is
			// non-zero, every passenger gets the same count, name and amount written in.
			boolean isSelectedInsurance = this.flightPriceResult.getOtaInsuranceType() != 0;
			int priceInsurance = isSelectedInsurance ? this.flightPriceResult.getOtaInsuranceAmount() : 0;
			if ( isSelectedInsurance ) {
				count = this.flightPriceResult.getOtaInsuranceCount();
				insurancename = this.flightPriceResult.getOtaInsuranceName();
				insuranceunitprice = priceInsurance;
				
				passenger.setInsurancecount(count);
				passenger.setInsurancename(insurancename);
				passenger.setInsuranceamount(insuranceunitprice);
			}
			switch ( passenger.getType() ) {
			case 0:
				total += this.flightPriceResult.getAdultSumPrice() + priceInsurance;
				break;
			case 1:
				total += this.flightPriceResult.getChildSumPrice() + priceInsurance;
				break;
			// Any other type adds nothing to the total.
			default:
				
				break;
			}
		}
		Receiver receiver = receiverView.getReceiver();
		// A receiver without a name counts as none, so no delivery charge is added.
		if ( receiver != null && (!AppUtils.isEmpty(receiver.getName())) ) {
			total += receiver.getAmount();
		}
		totalPriceView.setPrice(total);
		// Both amounts on the order get the same total, and postOrderPriceCheck sends it.
		order.setOrderamount(total);
		order.setOrderrealamount(total);
	}

	/**
	 * Y position of the agency panel: 100 dp, plus the autofill box's height and an 8 dp gap when
	 * that box is shown, minus the scroll. If dp2px gives 200 and 16, then with detailOffset 150
	 * and scrollY 50 the result is 200 + 150 + 16 - 50 = 316.
	 */
	public int getFlightDetailY() {
		boolean hasDetail = detailContainer.getVisibility() == View.VISIBLE;
		int y = AppUtils.dp2px(this, 100);
		y += (hasDetail ? this.detailOffset + AppUtils.dp2px(this, 8) : 0);
		y -= this.scrollView.getScrollY();
		return y;
	}

	/**
	 * Retries the flight price check 500 ms later while retryCount is below maxRetries. The
	 * task is posted to a main-thread Handler, so no extra thread is started for a retry.
	 */
	private void retryFlightPriceCheck() {
		if ( retryCount < this.maxRetries ) {
			new Handler(Looper.getMainLooper()).postDelayed(new RetryPriceCheckTask(this), 500);
		} else {
			// After the last attempt both flags drop, so a later submit starts a fresh check.
			priceChecking = false;
			priceChecked = false;
			if ( otaDetailView.isShowing() ) {
				otaDetailView.show(priceChecking, priceChecked);
			}
			// A pending submit is abandoned and the user is offered a new start.
			if ( loadingDialog != null && loadingDialog.isShowing() ) {
				loadingDialog.cancel();
				loadingDialog = null;
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setCancelable(false);
				dialog.setMessage("提交订单失败，是否要重新提交");
				dialog.setButton("重新提交", new RetrySubmitListener(this));
				dialog.setButton2("取消", new CancelRetrySubmitListener(this));
				dialog.show();
			}
		}
	}
	
	/**
	 * The account store is opened only to read the first account's user name as the owner, and
	 * closed again at once.
	 */
	private void fillOrderFromPrice() {
		AccountDao accountDao = new AccountDao(this);
		accountDao.open();
		Account account = accountDao.getFirstAccount();
		accountDao.close();
		
		this.order.setIsmobile(true);
		this.order.setOwner(account.getUname());
		this.order.setOrderstatus("等待支付");
		this.order.setDm(flightPriceResult.getOtaDm());
		this.order.setSiteno(flightPriceResult.getOtaSiteno());
		this.order.setSessid(flightPriceResult.getSessid());
		this.order.setOtaname(flightPriceResult.getOtaName());
		this.order.setOtatel(flightPriceResult.getOtaTel());
		this.order.setOtatime(flightPriceResult.getOtaTime());
		this.order.setOtaemertel(flightPriceResult.getOtaEmerTel());
		this.order.setOtamode(flightPriceResult.getOtaMode());
		this.order.setOtaei(flightPriceResult.getOtaEi());
		this.order.setFlightSeatspacecode(flightPriceResult.getFlightSeatspaceCode());
		this.order.setOtainsurancetypeid(flightPriceResult.getOtaInsuranceId());
		this.order.setAdultpricetext(flightPriceResult.getFlightAdultPriceDescription());
		this.order.setChildpricetext(flightPriceResult.getFlightChildPriceDescription());
		this.order.setFlight(flightPriceResult.getFlight());
		this.order.setPrice(flightPriceResult.getPrice());
		// The totals are derived from the price object set just above, so setPrice must come
		// first.
		this.order.sumPriceUsePriceJSONObject();
		this.order.setStaticdata(flightPriceResult.getStaticdata());
	}
	
	/**
	 * Sends the order check; its answer arrives in onQueryEnd or onQueryError under
	 * "orderpricecheck".
	 */
	private void submitOrder() {
		postOrderPriceCheck();
	}
	
	/**
	 * The order is stored locally with syncflag "n" before the SMS request and the navigation,
	 * since navigateToDetail finishes this activity.
	 */
	private void saveAndNavigate(OrderPriceResult orderPriceCheckResult) {
		AccountDao accountDao = new AccountDao(this);
		accountDao.open();
		this.order.setSyncflag("n");
		accountDao.insertJSONBean(this.order);
		accountDao.close();
		sendSuccessSms();
		navigateToDetail(orderPriceCheckResult);
	}
	
	/**
	 * The detail screen receives the server's answer as JSON and the order itself; the transition
	 * is set after finish so that it animates this change.
	 */
	private void navigateToDetail(OrderPriceResult orderPriceCheckResult) {
		Intent intent = new Intent(this, CommitOrderDetailActivity.class);
		intent.putExtra("check_order_price_result_params", orderPriceCheckResult.getJSONString());
		intent.putExtra("order_params", this.order);
		startNextActivity(intent);
		finish();
		overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}
	
	/**
	 * Null or more than nine passengers fails; otherwise at least one passenger must satisfy
	 * isAdult, so an empty list fails too.
	 */
	private boolean validatePassengers(ArrayList<Passenger> passengers) {
		if ( passengers == null || passengers.size() > 9 ) {
			return false;
		}
		for (Passenger passenger : passengers) {
			if ( passenger.isAdult() ) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through handleExit and is always consumed, so the key never closes the form by
		// itself.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			return handleExit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * An open agency panel is closed first; otherwise the exit dialog, or the one-time survey,
	 * decides whether to leave. Returns true in every case.
	 */
	private boolean handleExit() {
		if ( this.otaDetailView.isShowing() ) {
			this.otaDetailView.hide(new OtaDetailHideCallback(this));
		} else {
			if ( shouldShowExitDialog() ) {
				ConfirmExitDialog dialog = new ConfirmExitDialog(this, "订单尚未填写完成", "继续填写", null, new ExitDialogContinueListener(this), new ExitDialogCancelListener(this));
				dialog.show();
				if ( AppUtils.umengEnabled ) {
					MobclickAgent.onEvent(this, "booking_exitalert");
				}
			}
		}
		return true;
	}
	
	private boolean shouldShowExitDialog() {
		boolean result = true;
		// nextInt(10) gives 0 to 9, so five of the ten values reach the survey branch.
		Random random = new Random();
		int i = random.nextInt(10);
		if ( AppUtils.debugLog ) {
			Log.i("CommitOrderActivity", "CheckExitRandom i = " + i);
		}
		// on odd draws, ask once for the reason of leaving instead of the exit dialog
		if ( i == 1 || i == 3 || i == 5 || i == 7 || i == 9 ) {
			SharedPreferences sp = getSharedPreferences("COMMIT_ORDER_EXIT", Context.MODE_PRIVATE);
			boolean surveyShown = sp.getBoolean("COMMIT_ORDER_EXIT", false);
			if ( !surveyShown ) {
				// The flag is written before the survey shows, so the survey appears at most once
				// for the app's stored data, even if it is left unanswered.
				sp.edit().putBoolean("COMMIT_ORDER_EXIT", true).commit();
				AlertDialog dialog = new AlertDialog.Builder(this).setItems(new String[]{"担心购票不安全", "重新挑选航班预订", "订单填写过于复杂", "航班价格发生变化", "其他原因"}, new ExitReasonListener(this)).create();
				dialog.setTitle("请告知你退出预订的原因，以便我们更好为你提供。");
				dialog.show();
				// False tells handleExit not to show the exit dialog as well.
				result = false;
			}
		}
		return result;
	}

	/** Back: closes the agency's terms or asks before leaving. */
	private static class ExitClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		ExitClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.handleExit();
		}
	}

	/**
	 * Choose the passengers (request 30868) among the user's; with none saved yet, the editor
	 * opens at once and gives one (request 30869).
	 */
	private static class AddPassengerClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		AddPassengerClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The stored passenger list is read only to choose between picker and editor; the
			// store is closed right after.
			AccountDao dao = new AccountDao(activity);
			dao.open();
			boolean none = dao.getPassengerList().isEmpty();
			dao.close();
			Intent intent = new Intent(activity, none ? CommitOrderEditPassengerActivity.class : CommitOrderPassengerListActivity.class);
			if (!none) {
				// The picker gets the current selection; the editor starts without it.
				intent.putParcelableArrayListExtra("passenger_params", activity.passengersView.getPassengers());
			}
			intent.putExtra("flight_depart_time_params", activity.flightPriceResult.getFlightDateShortString());
			activity.startNextActivityForResult(intent, none ? 30869 : 30868);
		}
	}

	/** Choose the contact (request 30866); with none saved yet, the editor gives one (30867). */
	private static class AddContactsClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		AddContactsClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ArrayList<Contacts> selected = new ArrayList<Contacts>();
			// A contact without a name counts as none selected and is not passed to the picker.
			if (!AppUtils.isEmpty(activity.contactsView.getContacts().getName())) {
				selected.add(activity.contactsView.getContacts());
			}
			AccountDao dao = new AccountDao(activity);
			dao.open();
			boolean none = dao.getContactsList().isEmpty();
			dao.close();
			if (none) {
				activity.startNextActivityForResult(new Intent(activity, CommitOrderEditContactsActivity.class), 30867);
				return;
			}
			Intent intent = new Intent(activity, CommitOrderContactsListActivity.class);
			intent.putParcelableArrayListExtra("contacts_params", selected);
			activity.startNextActivityForResult(intent, 30866);
		}
	}

	/**
	 * Choose the receiver of the itinerary receipt (request 30864); with none saved yet, the
	 * editor gives one (30865).
	 */
	private static class AddReceiverClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		AddReceiverClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ArrayList<Receiver> selected = new ArrayList<Receiver>();
			if (!AppUtils.isEmpty(activity.receiverView.getReceiver().getName())) {
				selected.add(activity.receiverView.getReceiver());
			}
			// Saved receivers come from ReceiverStore, not from AccountDao as passengers and
			// contacts do.
			if (ReceiverStore.getReceivers(activity).isEmpty()) {
				activity.startNextActivityForResult(new Intent(activity, CommitOrderEditReceiverActivity.class), 30865);
				return;
			}
			Intent intent = new Intent(activity, CommitOrderReceiverListActivity.class);
			intent.putParcelableArrayListExtra("receiver_params", selected);
			activity.startNextActivityForResult(intent, 30864);
		}
	}

	/** A passenger or the receiver was removed: the total follows. */
	private static class DeletePassengerClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		DeletePassengerClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.recalculatePrice();
		}
	}

	/**
	 * Only computes the total again from the views' current state.
	 */
	private static class DeleteReceiverClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		DeleteReceiverClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.recalculatePrice();
		}
	}

	/** Calls the agency. */
	private static class CallContactClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		CallContactClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dials the number from the latest fare data, which a successful check may have
			// replaced.
			DialPhone.dial(activity, activity.flightPriceResult.getOtaTel());
		}
	}

	/** Calls the agency's emergency line. */
	private static class CallEmergencyClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		CallEmergencyClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			DialPhone.dial(activity, activity.flightPriceResult.getOtaEmerTel());
		}
	}

	/** Fills the form as the last order that went through. */
	private static class AutoFillClickListener implements OnClickListener {
		private final CommitOrderActivity activity;
		private final Order lastOrder;

		AutoFillClickListener(CommitOrderActivity activity, Order lastOrder) {
			this.activity = activity;
			this.lastOrder = lastOrder;
		}

		@Override
		public void onClick(View v) {
			// Does nothing when no order was saved.
			if (lastOrder != null) {
				activity.fillFromLastOrder(lastOrder);
				// The box hides after use, which also lowers the value of getFlightDetailY.
				activity.detailContainer.setVisibility(View.GONE);
				if (AppUtils.umengEnabled) {
					MobclickAgent.onEvent(activity, "booking_autofill_click");
				}
			}
		}
	}

	/** Closes a message. */
	private static class OkDialogListener implements DialogInterface.OnClickListener {
		/**
		 * Takes the activity like the other listeners but keeps nothing.
		 */
		OkDialogListener(CommitOrderActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Submit: passengers (at least one adult, at most nine) and a contact with a phone are needed;
	 * then the order goes to the server once the fare is checked (waiting for the check, or
	 * checking again, behind the wait dialog).
	 */
	private static class SubmitClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		SubmitClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ArrayList<Passenger> passengers = activity.passengersView.getPassengers();
			// The checks run in order, passengers first, then the contact's name and phone; the
			// first failure shows a toast and stops.
			if (!activity.validatePassengers(passengers)) {
				Toast.makeText(activity, passengers.isEmpty() ? "请添加乘机人" : "乘机人须有成人，且不多于9人",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Contacts contacts = activity.contactsView.getContacts();
			if (AppUtils.isEmpty(contacts.getName()) || AppUtils.isEmpty(contacts.getPhonenum())) {
				Toast.makeText(activity, "请添加联系人", Toast.LENGTH_SHORT).show();
				return;
			}
			// A copy of the list goes into the order, so later additions or removals in the view
			// do not change it.
			activity.order.setPassengers(new ArrayList<Passenger>(passengers));
			activity.order.setContacts(contacts);
			activity.order.setReceiver(activity.receiverView.getReceiver());
			// Runs after the passengers are set, so the insurance fields written onto those
			// passenger objects and the total are current.
			activity.recalculatePrice();
			// With a checked fare the order goes out at once; otherwise the wait dialog marks the
			// submit as pending for onQueryEnd.
			if (activity.priceChecked) {
				activity.submitOrder();
				return;
			}
			activity.loadingDialog = new LoadingDialog(activity, "正在提交订单，请稍候", null);
			activity.loadingDialog.show();
			// If a check is already running, its result continues the submit; otherwise a fresh
			// check starts with the retry count reset.
			if (!activity.priceChecking) {
				activity.retryCount = 0;
				activity.queryFlightPrice();
			}
		}
	}

	/** Checks the fare again (after a failed check). */
	private static class RetryPriceCheckTask extends java.util.TimerTask {
		private final CommitOrderActivity activity;

		RetryPriceCheckTask(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The Handler already runs this on the main thread; the query is skipped once the
			// activity is finishing, so no check starts for a closed form.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						activity.queryFlightPrice();
					}
				}
			});
		}
	}

	/** Notes the autofill box's height, where the agency's terms are placed below. */
	private static class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final CommitOrderActivity activity;

		LayoutChangeListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGlobalLayout() {
			// Read on every layout pass, so detailOffset follows the box's current height.
			activity.detailOffset = activity.detailContainer.getHeight();
		}
	}

	/** The fare check gave up: submitting again checks anew. */
	private static class RetrySubmitListener implements DialogInterface.OnClickListener {
		private final CommitOrderActivity activity;

		RetrySubmitListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The reset counter gives the new check a full set of attempts.
			activity.retryCount = 0;
			activity.loadingDialog = new LoadingDialog(activity, "正在提交订单，请稍候", null);
			activity.loadingDialog.show();
			activity.queryFlightPrice();
		}
	}

	/**
	 * Only dismisses; the fare stays unchecked until the next submit.
	 */
	private static class CancelRetrySubmitListener implements DialogInterface.OnClickListener {
		CancelRetrySubmitListener(CommitOrderActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** The order could not be sent: sends it again. */
	private static class RetryOrderSubmitListener implements DialogInterface.OnClickListener {
		private final CommitOrderActivity activity;

		RetryOrderSubmitListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Posts the same order again without repeating the fare check.
			activity.submitOrder();
		}
	}

	private static class CancelOrderSubmitListener implements DialogInterface.OnClickListener {
		CancelOrderSubmitListener(CommitOrderActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** The fare changed before submitting: goes on at the new fare. */
	private static class ContinueSubmitPriceListener implements DialogInterface.OnClickListener {
		private final CommitOrderActivity activity;

		ContinueSubmitPriceListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.submitOrder();
		}
	}

	/** The fare changed before submitting: stays on the form. */
	private static class CancelPriceChangeListener implements DialogInterface.OnClickListener {
		private final CommitOrderActivity activity;

		CancelPriceChangeListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Removing the wait dialog cancels the pending submit, because later fare results
			// continue a submit only while that dialog shows.
			if (activity.loadingDialog != null) {
				activity.loadingDialog.cancel();
				activity.loadingDialog = null;
			}
		}
	}

	/** The order stands at a changed fare: goes on to pay it. */
	private static class ContinueSubmitOrderListener implements DialogInterface.OnClickListener {
		private final CommitOrderActivity activity;
		private final OrderPriceResult result;

		ContinueSubmitOrderListener(CommitOrderActivity activity, OrderPriceResult result) {
			this.activity = activity;
			this.result = result;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stores the order, with the changed amount already merged into it, and leaves for the
			// detail screen.
			activity.saveAndNavigate(result);
		}
	}

	/**
	 * Only dismisses; the order was already saved for autofill but is not stored locally or shown.
	 */
	private static class CancelOrderChangeListener implements DialogInterface.OnClickListener {
		CancelOrderChangeListener(CommitOrderActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses the failure message; the form stays for another submit.
	 */
	private static class OrderFailOkListener implements DialogInterface.OnClickListener {
		OrderFailOkListener(CommitOrderActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** The agency's terms were closed: the form is back. */
	private static class OtaDetailHideCallback implements Runnable {
		private final CommitOrderActivity activity;

		OtaDetailHideCallback(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Focus returns to the scroll view once the panel has closed.
			activity.scrollView.requestFocus();
		}
	}

	/** Stays on the form. */
	private static class ExitDialogContinueListener implements DialogInterface.OnClickListener {
		ExitDialogContinueListener(CommitOrderActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Leaves the form. */
	private static class ExitDialogCancelListener implements DialogInterface.OnClickListener {
		private final CommitOrderActivity activity;

		ExitDialogCancelListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Leaves without saving anything.
			activity.finish();
		}
	}

	/** The reason for leaving is counted, then the form closes. */
	private static class ExitReasonListener implements DialogInterface.OnClickListener {
		private final CommitOrderActivity activity;

		ExitReasonListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (AppUtils.umengEnabled) {
				// which is the index of the chosen reason, 0 to 4, sent as the event's label.
				MobclickAgent.onEvent(activity, "booking_exit_reason", String.valueOf(which));
			}
			activity.finish();
		}
	}

	/** Closes the agency's terms. */
	private static class CloseOtaDetailClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		CloseOtaDetailClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same closing path as the back key, with the same focus callback.
			activity.otaDetailView.hide(new OtaDetailHideCallback(activity));
		}
	}

	/** The flight's card opens the agency's terms under it. */
	private static class FlightDetailClickListener implements OnClickListener {
		private final CommitOrderActivity activity;

		FlightDetailClickListener(CommitOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The position is computed again at each click, because scrolling and the autofill box
			// change it.
			activity.otaDetailView.setFlightDetail(activity.getFlightDetailY(), activity.flightPriceResult);
			activity.otaDetailView.show(activity.priceChecking, activity.priceChecked);
		}
	}
}
