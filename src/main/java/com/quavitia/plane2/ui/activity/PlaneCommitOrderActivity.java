/*
 * Drives the flight order form: it reads the chosen quote and flight from the launching intent,
 * loads the quote's detail if it is missing, then runs a first price check and fills the flight
 * and price headers. In initListContainer, four holders (passengers, contact, reimbursement,
 * footer) are added to one container and registered with the check-price modules, the order
 * executor and the price fragment, so each of them reads or updates the same form. Results from
 * the picker screens flow back through onActivityResult into those holders. The order is fixed:
 * the fragment and holders must exist before initData, because the detail path writes into them.
 */
package com.quavitia.plane2.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.eventbus.CachePlane2stCheckPriceRequestEvent;
import com.quavitia.plane2.eventbus.GetExpressPriceEvent;
import com.quavitia.plane2.eventbus.GetOTADetailSimplifyEvent;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.Plane1stCheckPriceModule;
import com.quavitia.plane2.module.checkprice.Plane2stCheckPriceModule;
import com.quavitia.plane2.module.checkprice.order.Plane2StOrderCheckPriceExecuteImpl;
import com.quavitia.plane2.module.checkprice.PlaneOrderManager;
import com.quavitia.plane2.ui.activity.dialog.ConfirmDialogs;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderFillContactHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderFillPassengerHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderFootHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderReimbursementHolder;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.plane2.ui.common.ObservableScrollView;
import com.quavitia.plane2.ui.fragment.PlaneCommitPriceAndNextBtnFragment;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneCommitOrderActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener {

	/**
	 * Request codes for the picker screens; onActivityResult dispatches on them, so each value
	 * must stay distinct.
	 */
	public static final int REQUEST_ADD_PASSENGER = 1;
	public static final int REQUEST_SELECT_PASSENGER = 2;
	public static final int REQUEST_SELECT_CANTACT = 4;
	public static final int REQUEST_EDIT_PASSENGER = 3;
	public static final int REQUEST_SELECT_ADDRESS = 5;
	public static final int REQUEST_ADD_ADDRESS = 6;
	public static final int REQUEST_EDIT_ADDRESS = 7;

	@InjectView(id = R.id.mListContainer)
	private LinearLayout mListContainer;
	@InjectView(id = R.id.mDateAndFnLabel)
	private TextView mDateAndFnLabel;
	@InjectView(id = R.id.mDepartLabel)
	private TextView mDepartLabel;
	@InjectView(id = R.id.mArriveLabel)
	private TextView mArriveLabel;
	@InjectView(id = R.id.mDepartTimeLabel)
	private TextView mDepartTimeLabel;
	@InjectView(id = R.id.mArriveTimeLabel)
	private TextView mArriveTimeLabel;
	@InjectView(id = R.id.mDuringCityLabel)
	private TextView mDuringCityLabel;
	@InjectView(id = R.id.mDuringTimeLabel)
	private TextView mDuringTimeLabel;
	@InjectView(id = R.id.mArriveAirportLabel)
	private TextView mArriveAirportLabel;
	@InjectView(id = R.id.mDepartAirportLabel)
	private TextView mDepartAirportLabel;
	@InjectView(id = R.id.mDuringFlightLabel)
	private TextView mDuringFlightLabel;
	@InjectView(id = R.id.mTipsLabel)
	private TextView mTipsLabel;
	@InjectView(id = R.id.mAdultLabel)
	private TextView mAdultLabel;
	@InjectView(id = R.id.mAdultFeeLabel)
	private TextView mAdultFeeLabel;
	@InjectView(id = R.id.mAdultInsuranceLabel)
	private TextView mAdultInsuranceLabel;
	@InjectView(id = R.id.mChildLabel)
	private TextView mChildLabel;
	@InjectView(id = R.id.mChildFeeLabel)
	private TextView mChildFeeLabel;
	@InjectView(id = R.id.mChildInsuranceLabel)
	private TextView mChildInsuranceLabel;
	@InjectView(id = R.id.mTipsBtnLabel)
	private TextView mTipsBtnLabel;
	@InjectView(id = R.id.mProgressRoot)
	private LinearLayout mProgressRoot;
	private EditText mContactEdit;

	private PlaneCommitOrderFillPassengerHolder planeCommitOrderFillPassengerHolder;
	private PlaneCommitOrderFillContactHolder planeCommitOrderFillContactHolder;
	private PlaneCommitOrderReimbursementHolder planeCommitOrderReimbursementHolder;
	private PlaneCommitOrderFootHolder planeCommitOrderFootHolder;
	/**
	 * Parses the flight date, which is expected as year-month-day, for both the weekday lookup and
	 * the reformatting in initView.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@InjectView(id = R.id.back, click = "backClick")
	private Button back;
	@InjectView(id = R.id.scrollview)
	private ObservableScrollView scrollView;
	@InjectView(id = R.id.mBlockll)
	private RelativeLayout blockRoot;
	private ObjectAnimator showAnimator;
	@InjectView(id = R.id.mAmountDetailRoot)
	private RelativeLayout mAmountDetailRoot;
	@InjectView(id = R.id.mTitleViewRoot)
	private LinearLayout titleViewRoot;
	@InjectView(id = R.id.mCoveredRoot)
	private LinearLayout mCoveredRoot;

	private ObjectAnimator progressAnim;
	private PlaneCommitPriceAndNextBtnFragment mPlaneCommitPriceAndNextBtnFragment;
	private ObjectAnimator hideAnimator;
	private static final int HIDDEN = 1;
	private static final int SHOW = 0;
	/**
	 * SHOW or HIDDEN; showAnim and hideAnim read it so that a second call in the same direction
	 * does nothing.
	 */
	private int animMode = SHOW;
	/**
	 * Page key sent with every analytics event from this screen.
	 */
	private String pagetype = "m.jipiao.form";
	/**
	 * Static so that PlaneOrderManager.newOrder and later callbacks see the quote and flight of
	 * the current screen; initData overwrites them on each create.
	 */
	public static OTABean otaBean;
	public static PlaneFlight2Wrap flight;
	private FavourNotifyView myPromoNotify;
	/**
	 * Set in initOTADetailData from the fare rule's minimum age; it picks the label text for the
	 * pull-up and pull-down handlers.
	 */
	private boolean isAllowChildTicket;

	/**
	 * The price fragment is created first because initListContainer hands it to the holders as a
	 * listener. initListContainer runs before initData because the detail path calls
	 * planeCommitOrderFootHolder and planeCommitOrderFillPassengerHolder. newOrder runs last,
	 * after the static quote and flight are set. The first price check itself waits for a layout
	 * callback, so it fires only after newOrder.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_commit_order2);
		setSwipeBackEnable(false);

		EventBus.getDefault().register(this);

		mPlaneCommitPriceAndNextBtnFragment = new PlaneCommitPriceAndNextBtnFragment();
		Plane1stCheckPriceModule.getInstance()
				.addPlane1stCheckPriceListener(mPlaneCommitPriceAndNextBtnFragment);

		initListContainer();
		initData();

		// 下单工具类
		PlaneOrderManager.getInstance().newOrder(flight, otaBean);
	}

	/**
	 * Runs in two passes. Without detail, it fires a sticky detail request and only slides the
	 * progress bar in. The GetOTADetailSimplifyEvent handler then calls back here, and once
	 * getOtaDetail is non-null the else branch fills the form. After the next layout it starts the
	 * first price check and shows a bar that hides itself at the end.
	 */
	private void requestOTADetail() {
		if (otaBean.getOtaDetail() == null) {
			if (otaBean.getOtaDetail() == null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sign", otaBean.getSign());
				HttpExecutor.getInstance().getSticky(getApplicationContext(), "getOTADetailsimplify", params,
						GetOTADetailSimplifyEvent.class, null, PlaneCommitOrderActivity.this);
			}
			// Waiting for the first layout gives mProgressRoot a real height, which
			// showProgressBar uses as the slide distance.
			mDuringFlightLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					showProgressBar(false);
					mDuringFlightLabel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			initOTADetailData();
			// This listener also deregisters itself, so the first price check is requested once
			// per detail pass, not once per layout.
			mDuringFlightLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					showProgressBar(true);
					requestFirstCheckPrice();
					mDuringFlightLabel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			initView();
		}
	}

	/**
	 * Prices arrive as strings and are cut to whole units. For example, an adult price of "1234.9"
	 * shows as 1234, and a fuel tax of "50" with an airport fee of "60" shows as 110. The
	 * insurance part is blank when no insurance price is set.
	 */
	private void initOTADetailData() {
		planeCommitOrderFootHolder.setData(otaBean);
		mTipsLabel.setText(otaBean.getOtaDetail().getPd());
		mAdultLabel.setText("成人票￥" + (int) Float.parseFloat(otaBean.getOtaDetail().getAdultprice()));

		mAdultFeeLabel.setText("机建燃油￥"
				+ (int) (Float.parseFloat(otaBean.getOtaDetail().getAdultfueltax()) + Float.parseFloat(otaBean
						.getOtaDetail().getAdultairportfee())));
		mAdultInsuranceLabel.setText(TextUtils.isEmpty(otaBean.getInsurancePrice()) ? "" : "保险￥" + otaBean.getInsurancePrice() + "(可选)");

		// With a minimum age of 12 or more, no child fare is offered, so all three child rows are
		// hidden and their texts are never set in this method.
		if (otaBean.getOtaDetail().getRule().getMinAge() >= 12) {
			mChildLabel.setVisibility(View.GONE);
			mChildFeeLabel.setVisibility(View.GONE);
			mChildInsuranceLabel.setVisibility(View.GONE);
			isAllowChildTicket = false;
			mTipsBtnLabel.setText("展开退改签规则");
		} else {
			isAllowChildTicket = true;
			mChildLabel.setText("儿童票￥" + (int) Float.parseFloat(otaBean.getOtaDetail().getChildprice()));
			mChildFeeLabel.setText("机建燃油￥" + (int) Float.parseFloat(otaBean.getOtaDetail().getChildfueltax()));
			mChildInsuranceLabel.setText(TextUtils.isEmpty(otaBean.getInsurancePrice()) ? "" : "保险￥" + otaBean.getInsurancePrice() + "(可选)");
		}

		mPlaneCommitPriceAndNextBtnFragment.setOta(otaBean);
	}

	/**
	 * Clearing the statics first means that if an extra is absent, the screen works with null
	 * rather than a previous order's quote or flight.
	 */
	private void initData() {
		otaBean = null;
		flight = null;

		otaBean = (OTABean) getIntent().getSerializableExtra("ota");
		flight = (PlaneFlight2Wrap) getIntent().getSerializableExtra("flight");

		this.requestOTADetail();
	}

	/**
	 * The scroll view stays invisible until hideProgressBar runs at the end of the progress
	 * animation, so the user never sees a half-filled form.
	 */
	private void initView() {
		getSupportFragmentManager().beginTransaction().add(R.id.mAmountDetailRoot, mPlaneCommitPriceAndNextBtnFragment)
				.commitAllowingStateLoss();
		scrollView.setScrollViewListener(this);
		scrollView.smoothScrollTo(0, 0);
		scrollView.setVisibility(View.INVISIBLE);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// After layout, the spacer takes the title bar's height so that content starts
				// below it, and the scroll view's limit is the height of the covered section.
				blockRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleViewRoot
						.getHeight()));
				scrollView.setMaxY(mCoveredRoot.getHeight());

				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		String weekday = DateUtils.getDayOfWeek(flight.getDate(), df);
		String normalizeDate = DateUtils.transformDateFormat2DateFormat(flight.getDate(), df, new SimpleDateFormat("yyyy年MM月dd日"));
		mDateAndFnLabel.setText(normalizeDate + " " + weekday + " | " + flight.getFn() + " " + otaBean.getSeatspaceType());
		mDepartLabel.setText(flight.getDepart().getName());
		mArriveLabel.setText(flight.getArrive().getName());
		mDepartTimeLabel.setText(flight.getsTime());
		mArriveTimeLabel.setText(flight.getaTime());
		// Stops are chained after the prefix; two stops A and B give "经停-A-B". With no stops the
		// row is removed.
		if (flight.getStops() != null && flight.getStops().size() > 0) {
			String duringCity = "经停";
			for (PlaneFlight2.DuringCity stop : flight.getStops()) {
				duringCity += "-" + stop.getStop_city();
			}
			mDuringCityLabel.setText(duringCity);
		} else {
			mDuringCityLabel.setVisibility(View.GONE);
		}
		mDuringTimeLabel.setText(flight.getDuringTime());
		mArriveAirportLabel.setText(flight.getaAirportName() + flight.getaStation());
		mDepartAirportLabel.setText(flight.getsAirportName() + flight.getsStation());
		if (!TextUtils.isEmpty(flight.getShareFn())) {
			mDuringFlightLabel.setText("实际乘坐" + flight.getShareFn());
		} else {
			mDuringFlightLabel.setVisibility(View.GONE);
		}

		// A ticket count that is missing or not a number stays 0. Only 1 to 9 reaches
		// setLessTicket: "5" passes 5, while "10" or "0" passes nothing.
		int ticketNum = 0;
		try {
			ticketNum = Integer.parseInt(otaBean.getOtaDetail().getTicket());
		} catch (Exception e) {

		}
		if (ticketNum > 0 && ticketNum < 10) {
			planeCommitOrderFillPassengerHolder.setLessTicket(ticketNum);
		}
	}

	/**
	 * Only code 10000 counts as success; on any other code the detail is not stored and the form
	 * stays on the progress bar.
	 */
	public void onEventMainThread(GetOTADetailSimplifyEvent event) {
		if (event.getApiCode() == 10000) {
			otaBean.setOtaQuotation(event.getData());
			this.requestOTADetail();
		}
	}

	/**
	 * Each holder is wired both to the check-price modules and to the order executor singleton, so
	 * both stages of the price check build their requests from the same holder instances. The
	 * passenger holder reports its size to the fragment and to the reimbursement holder.
	 */
	private void initListContainer() {

		planeCommitOrderFillPassengerHolder = new PlaneCommitOrderFillPassengerHolder();
		// The passenger holder is registered on the bus here and unregistered unconditionally in
		// onDestroy.
		EventBus.getDefault().register(planeCommitOrderFillPassengerHolder);
		Plane1stCheckPriceModule.getInstance().addPlane1stCheckPriceListener(planeCommitOrderFillPassengerHolder);
		planeCommitOrderFillPassengerHolder.addPassengerSizeListener(mPlaneCommitPriceAndNextBtnFragment);
		Plane2stCheckPriceModule.getInstance().setPassengerHolder(planeCommitOrderFillPassengerHolder);

		planeCommitOrderFillContactHolder = new PlaneCommitOrderFillContactHolder();
		Plane2stCheckPriceModule.getInstance().setContactHolder(planeCommitOrderFillContactHolder);

		planeCommitOrderReimbursementHolder = new PlaneCommitOrderReimbursementHolder();
		Plane1stCheckPriceModule.getInstance()
				.addPlane1stCheckPriceListener(planeCommitOrderReimbursementHolder);
		Plane2stCheckPriceModule.getInstance().setReimbursementHolder(planeCommitOrderReimbursementHolder);
		planeCommitOrderFillPassengerHolder.addPassengerSizeListener(planeCommitOrderReimbursementHolder);
		planeCommitOrderReimbursementHolder.setExpressPriceListener(mPlaneCommitPriceAndNextBtnFragment);

		planeCommitOrderFootHolder = new PlaneCommitOrderFootHolder();
		Plane2stCheckPriceModule.getInstance().setFootHolder(planeCommitOrderFootHolder);

		// The submit button's second check runs through PlaneOrderManager, whose request builder
		// reads the form from these same holders.
		Plane2StOrderCheckPriceExecuteImpl.getInstance().setPassengerHolder(planeCommitOrderFillPassengerHolder);
		Plane2StOrderCheckPriceExecuteImpl.getInstance().setContactHolder(planeCommitOrderFillContactHolder);
		Plane2StOrderCheckPriceExecuteImpl.getInstance().setReimbursementHolder(planeCommitOrderReimbursementHolder);
		Plane2StOrderCheckPriceExecuteImpl.getInstance().setFootHolder(planeCommitOrderFootHolder);

		mListContainer.addView(planeCommitOrderFillPassengerHolder.getView());
		mListContainer.addView(planeCommitOrderFillContactHolder.getView());
		mListContainer.addView(planeCommitOrderReimbursementHolder.getView());
		mListContainer.addView(planeCommitOrderFootHolder.getView());
		mContactEdit = (EditText) planeCommitOrderFillContactHolder.getView().findViewById(R.id.mContactEdit);
		// The cached request is read once, after the form's first layout, so the holders already
		// have their views when the cache restores into them.
		mListContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				SpCacheController.getPlane2stCheckPriceRequestCache(PlaneCommitOrderActivity.this,
						new SpCacheController.Plane2stCheckPriceRequestCallBack() {

							@Override
							public void cachedPlane2stCheckPriceRequest(
									final Plane2stCheckPriceRequest cacheBean) {
								if (cacheBean != null) {
									// Posted as a sticky event, so a subscriber that registers
									// later still gets it. Its callback restores the contact, the
									// receiver, which also shows the reimbursement section, and
									// the passengers. It then checks the footer box and marks the
									// passengers as auto-filled.
									EventBus.getDefault().postSticky(
											new CachePlane2stCheckPriceRequestEvent().setCallBack(new CachePlane2stCheckPriceRequestEvent.CallBack() {

												@Override
												public void run() {
													if (cacheBean.getLinkmaninfo() != null) {
														PlaneContact2 contact = new PlaneContact2();
														contact.setName(cacheBean.getLinkmaninfo().getName());
														contact.setPhonenum(cacheBean.getLinkmaninfo().getPhonenum());
														planeCommitOrderFillContactHolder.setData(contact);
													}

													if (cacheBean.getReceiverinfo() != null) {
														planeCommitOrderReimbursementHolder.setVisiable(true);
														planeCommitOrderReimbursementHolder.setData(cacheBean
																.getReceiverinfo());
													}

													ArrayList<PlanePassenger2> passengerList = new ArrayList<PlanePassenger2>();
													// Cached request passengers are added as
													// PlanePassenger2, so the passenger holder gets the
													// same type it gets from the pickers.
													for (Plane2stCheckPriceRequest.Plane2stPassenger passenger : cacheBean.getPassengerinfo()) {
														passengerList.add(passenger);
													}
													planeCommitOrderFillPassengerHolder.setData(passengerList);
													planeCommitOrderFootHolder.setCheck(true);
													planeCommitOrderFillPassengerHolder.setAutoFile(true);
												}

											}));
								}
							}
						});
				mListContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == REQUEST_SELECT_PASSENGER) {
				// Each value in the returned bundle is one selected passenger. The whole list
				// replaces the holder's data instead of being appended.
				Bundle bundle = data.getBundleExtra("data");
				if (bundle == null) {
					return;
				}
				ArrayList<PlanePassenger2> list = new ArrayList<PlanePassenger2>();
				PlanePassenger2 traveler;
				if (bundle != null) {
					Set<String> keys = bundle.keySet();
					for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
						traveler = (PlanePassenger2) bundle.getSerializable(iterator.next());
						list.add(traveler);
					}
					planeCommitOrderFillPassengerHolder.setData(list);
				}
			} else if (requestCode == REQUEST_SELECT_CANTACT) {
				if (resultCode == RESULT_OK) {
					// A content Uri comes from the system contact picker; otherwise the result
					// holds a serialized PlaneContact2 from this app's own list.
					Uri contactData = data.getData();
					if (contactData != null) {
						planeCommitOrderFillContactHolder.setData(contactData);
					} else {
						PlaneContact2 contact = (PlaneContact2) data.getSerializableExtra("data");
						planeCommitOrderFillContactHolder.setData(contact);
					}
				}
			} else if (requestCode == REQUEST_ADD_PASSENGER) {
				if (resultCode == RESULT_OK && data.getSerializableExtra("data") != null) {
					PlanePassenger2 traveler = (PlanePassenger2) data.getSerializableExtra("data");
					planeCommitOrderFillPassengerHolder.appendData(traveler);
				}
			} else if (requestCode == REQUEST_EDIT_PASSENGER) {
				if (resultCode == RESULT_OK && data.getSerializableExtra("data") != null) {
					PlanePassenger2 traveler = (PlanePassenger2) data.getSerializableExtra("data");
					// The edit keeps the sid but may change the card, by which appendData matches,
					// so the row of that sid is swapped for the edited passenger first.
					List<PlanePassenger2> passengers = planeCommitOrderFillPassengerHolder.getData();
					for (int i = 0; passengers != null && i < passengers.size(); i++) {
						if (traveler.getSid() != null && traveler.getSid().equals(passengers.get(i).getSid())) {
							passengers.set(i, traveler);
						}
					}
					planeCommitOrderFillPassengerHolder.appendData(traveler);
				}
			} else if (requestCode == REQUEST_SELECT_ADDRESS || requestCode == REQUEST_ADD_ADDRESS) {
				if (resultCode == RESULT_OK && data.getSerializableExtra("data") != null) {
					Plane2stCheckPriceRequest.Plane2stReceiver receiver = (Plane2stCheckPriceRequest.Plane2stReceiver) data.getSerializableExtra("data");
					planeCommitOrderReimbursementHolder.addAddress(receiver);

					// EventBus refuses to register the same subscriber twice, so the check lets
					// repeated address picks each register at most once. onDestroy unregisters
					// under the same check.
					if (!EventBus.getDefault().isRegistered(planeCommitOrderReimbursementHolder)) {
						EventBus.getDefault().register(planeCommitOrderReimbursementHolder);
					}
					Map<String, String> params = new HashMap<String, String>();
					// The fee request needs the quote detail's site number, so it relies on the
					// detail having loaded before the user reached the address picker.
					params.put("siteno", otaBean.getOtaDetail().getSiteNo());
					params.put("regioncode", receiver.getRegioncode());
					HttpExecutor.getInstance().getRequest(this, "Getexpressprice", params, GetExpressPriceEvent.class, null, this);
				}

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	};

	private void requestFirstCheckPrice() {
		PlaneOrderManager.getInstance().check1stPrice();
	}

	/**
	 * Codes 10000 and 50001 both bring a price to show; any other code keeps the prices from the
	 * quote detail. Child rows are rewritten even if initOTADetailData hid them.
	 */
	public void onEventMainThread(Plane1stCheckPriceEvent event) {
		switch (event.getApiCode()) {
		case 10000:
		case 50001:
			mAdultLabel.setText("成人票￥" + (int) Float.parseFloat(event.getData().getPrice().getAdultprice()));
			mAdultFeeLabel.setText("机建燃油￥"
					+ (int) (Float.parseFloat(event.getData().getPrice().getAdultfueltax()) + Float.parseFloat(event
							.getData().getPrice().getAdultairportfee())));
			mAdultInsuranceLabel.setText(TextUtils.isEmpty(otaBean.getInsurancePrice()) ? "" : "保险￥" + otaBean.getInsurancePrice() + "(可选)");
			mChildLabel.setText("儿童票￥" + (int) Float.parseFloat(event.getData().getPrice().getChildprice()));
			mChildFeeLabel.setText("机建燃油￥" + (int) Float.parseFloat(event.getData().getPrice().getChildfueltax()));
			mChildInsuranceLabel.setText(TextUtils.isEmpty(otaBean.getInsurancePrice()) ? "" : "保险￥" + otaBean.getInsurancePrice() + "(可选)");
			mTipsLabel.setText(event.getData().getOta().getPd());
			break;
		default:
			break;
		}
	}

	/**
	 * The animator is built once, on first use, with the panel's height at that moment as the
	 * slide distance. A later change of height is not picked up.
	 */
	private void showAnim() {
		if (animMode != SHOW) {
			if (showAnimator == null) {
				showAnimator = ObjectAnimator.ofFloat(mAmountDetailRoot, "translationY", mAmountDetailRoot.getHeight(), 0);
				showAnimator.setDuration(300);
			}
			// animMode changes only when the animator actually starts, so a call made while it is
			// still running leaves the mode unchanged and can be retried.
			if (!showAnimator.isRunning()) {
				animMode = SHOW;
				showAnimator.start();
			}
		}
	}

	private void hideAnim() {
		if (animMode != HIDDEN) {
			if (hideAnimator == null) {
				hideAnimator = ObjectAnimator.ofFloat(mAmountDetailRoot, "translationY", 0, mAmountDetailRoot.getHeight());
				hideAnimator.setDuration(300);
			}
			if (!hideAnimator.isRunning()) {
				animMode = HIDDEN;
				hideAnimator.start();
			}
		}
	}

	@Override
	protected void onDestroy() {

		EventBus.getDefault().unregister(planeCommitOrderFillPassengerHolder);
		if (EventBus.getDefault().isRegistered(planeCommitOrderReimbursementHolder)) {
			EventBus.getDefault().unregister(planeCommitOrderReimbursementHolder);
		}

		super.onDestroy();
	}

	boolean isFirst = true;

	@Override
	public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		int dis = -(oldy - y) / 3;
		dis = dis > 0 ? 0 : dis;

		ViewHelper.setTranslationY(titleViewRoot, dis);
		isFirst = false;
	}

	@Override
	public boolean onPullUp() {
		if (isAllowChildTicket) {
			mTipsBtnLabel.setText("收起儿童票价及退改签规则");
		} else {
			mTipsBtnLabel.setText("收起退改签规则");
		}
		return false;
	}

	@Override
	public boolean onPullDown() {
		if (isAllowChildTicket) {
			mTipsBtnLabel.setText("展开儿童票价及退改签规则");
		}else{
			mTipsBtnLabel.setText("展开退改签规则");
		}
		return false;
	}

	/**
	 * A new animator is made on each call, sliding the bar from its own height to 0 over 500 ms.
	 * Only with isFinished does its end run hideProgressBar.
	 */
	public void showProgressBar(boolean isFinished) {
		progressAnim = ObjectAnimator.ofFloat(mProgressRoot, "translationY", mProgressRoot.getHeight(), 0);
		progressAnim.setDuration(500);
		// With isFinished, the end of the slide hides the bar and reveals the form. The pass that
		// is still waiting for detail passes false.
		if (isFinished) {
			progressAnim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					hideProgressBar();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		}
		progressAnim.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		// Refreshes the passenger holder's promotion notice each time the screen comes back into
		// view, before the page-entry analytics event.
		planeCommitOrderFillPassengerHolder.getFavourNotify();

		KxMobclickAgent.onEvent(pagetype, "formpage_in");
		super.onStart();
	}

	@Override
	protected void onStop() {
		KxMobclickAgent.onEvent(pagetype, "formpage_exit");
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The only place where the form becomes visible; showProgressBar(true) reaches it at the end
	 * of its animation.
	 */
	public void hideProgressBar() {
		mProgressRoot.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	};

	/**
	 * Logs the return event, then asks for confirmation. onPositive finishes the screen, and
	 * onNegative only closes the dialog and keeps the form.
	 */
	public void backClick(View v) {

		KxMobclickAgent.onEvent(pagetype, "formpage_return");
		ConfirmDialogs.createConfirmDialog("订单还没提交，返回将放弃填写", new ConfirmDialogs.ConfirmAction("返回", "继续填写") {

			@Override
			public void onNegative(Dialog dialog) {
				dialog.dismiss();

			}

			@Override
			public void onPositive(Dialog dialog) {
				finish();
			}

		}).show();
	}
	
	/**
	 * System back goes through the same confirmation, so the order is only abandoned from the
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		backClick(back);
	}
}
