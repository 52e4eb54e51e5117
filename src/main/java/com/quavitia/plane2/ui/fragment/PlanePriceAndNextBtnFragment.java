/*
 * Provides the shared bottom bar of the plane booking screens: a total amount, a submit button, a
 * price breakdown panel that slides up from below, and a panel of payment activities. Subclasses
 * supply fares, fees, the post fee, the submit action and the price check. Opening the panel calls
 * refreshPriceDetail, which in the order detail subclass sorts passengers with groupPassengers and
 * then builds rows with addPriceItems. Every row added through addPriceItem adds price times count
 * to totalAmount. showActivities swaps the amount bar for a list of payment options whose buttons
 * lead to requestPriceCheck or to a promo code lookup answered through EventBus.
 */
package com.quavitia.plane2.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane.MyPromocodePayActivity;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.eventbus.AllPromoCodesEvent;
import com.quavitia.plane2.eventbus.GetActivityEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public abstract class PlanePriceAndNextBtnFragment extends BaseFragment
		implements View.OnClickListener {

	protected Button submitOrderBtn;
	protected RelativeLayout amountShowBtn;
	protected TextView amountLabel;
	protected TextView priceCountLabel;
	protected TextView priceLabel;
	protected TextView priceTypeLabel;
	protected TextView additionalItemLabel;
	/**
	 * Arrow icon turned to 180 degrees while the panel is open and back to 0 when it closes.
	 */
	private View amountArrow;

	protected ViewGroup amountDetailRoot;
	protected RelativeLayout amountDetailBG;

	/**
	 * A new animator is built on every open or close; these fields keep the latest one.
	 */
	private ObjectAnimator expandAnimator;

	private ObjectAnimator collapseAnimator;

	/**
	 * 1 means the breakdown panel is closed and 0 means open; initData starts it at 1 and the two
	 * animate methods flip it.
	 */
	private int detailState;

	private LinearLayout priceContainer;

	protected RelativeLayout submitOrderRoot;

	private LinearLayout amountShowRoot;
	private LinearLayout amountRoot;

	/**
	 * Running sum of price times count for each row added through addPriceItem since addPriceItems
	 * last reset it.
	 */
	protected int totalAmount;

	/**
	 * Filled by groupPassengers: adults and children, each split by whether the passenger has a
	 * positive aai insurance count.
	 */
	protected ArrayList<PlanePassenger2> adultNoInsurance = new ArrayList<>();
	protected ArrayList<PlanePassenger2> adultInsured = new ArrayList<>();
	protected ArrayList<PlanePassenger2> childNoInsurance = new ArrayList<>();
	protected ArrayList<PlanePassenger2> childInsured = new ArrayList<>();

	protected ArrayList<PlanePassenger2> adultPassengers = new ArrayList<>();
	protected ArrayList<PlanePassenger2> childPassengers = new ArrayList<>();

	/**
	 * Keyed by insurance unit price; each value is the total number of copies at that price across
	 * all passengers.
	 */
	protected SparseIntArray insuranceAaiCounts = new SparseIntArray();
	protected SparseIntArray insuranceFdiCounts = new SparseIntArray();

	protected final CheckPriceSession checkPriceManager = CheckPriceSession.getInstance();

	@Override
	public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragment_plane_price_and_nextbtn);
	}

	protected RelativeLayout actLayoutRoot;
	private Button cancelBtn;

	private LinearLayout actContainer;
	/**
	 * Page name for the tracking event of the fixed first row in showActivities.
	 */
	private String payPageName="m.jipiao.payindex";

	@Override
	public void initData(Bundle savedInstanceState) {

		amountShowBtn = (RelativeLayout) findView(R.id.mAmountShowBtn);
		submitOrderBtn = (Button) findView(R.id.mSubmitOrderBtn);
		amountLabel = (TextView) findView(R.id.mAmountLabel);

		amountArrow = findView(R.id.mAmountArrow);

		amountDetailRoot = (ViewGroup) findView(R.id.mAmountDetailRoot);
		amountDetailBG = (RelativeLayout) findView(R.id.mAmountDetailBG);
		priceContainer = (LinearLayout) findView(R.id.mPriceContainer);
		actLayoutRoot = (RelativeLayout) findView(R.id.mActLLRoot);
		// The activity panel starts hidden; showActivities shows it, and the cancel button hides
		// it again through hidePromoPanel.
		actLayoutRoot.setVisibility(View.GONE);
		actContainer = (LinearLayout) findView(R.id.mActLLContainer);
		amountShowRoot = (LinearLayout) findView(R.id.mAmountShowRoot);
		amountRoot = (LinearLayout) findView(R.id.mAmountRoot);
		submitOrderRoot = (RelativeLayout) findView(R.id.mSubmitOrderRoot);
		cancelBtn = (Button) findView(R.id.mCancleTDBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePromoPanel();
			}
		});
		// Runs once after the first layout, when the panel's height is known. It hides the panel
		// and shifts it down by its own height so the open animation can slide it up from there,
		// then removes itself so later layouts don't hide it again.
		amountDetailRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						amountDetailRoot.setVisibility(View.GONE);
						ViewHelper.setTranslationY(amountDetailRoot,
								amountDetailRoot.getHeight());
						amountDetailRoot.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		// Touching the dim background closes the open panel; only ACTION_DOWN toggles, so one tap
		// toggles once, and returning true consumes every touch so nothing beneath receives it.
		amountDetailBG.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					togglePriceDetail(amountShowBtn);
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Starts closed, matching the hidden panel set up by the layout listener.
		detailState = 1;
		amountDetailBG.setVisibility(View.GONE);

		submitOrderBtn.setOnClickListener(this);
		amountShowBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mAmountShowBtn:
			togglePriceDetail(v);
			break;
		case R.id.mSubmitOrderBtn:
			onSubmitOrder(v);
			break;
		default:
			break;
		}
	}

	public void togglePriceDetail(View v) {
		// When open it slides the panel away and hides the background. Otherwise it shows the
		// background, rebuilds the rows through the subclass, and only then slides the panel in,
		// so new rows are in place before it appears.
		if (detailState == 0) {
			animateDetailOut();
			amountDetailBG.setVisibility(View.GONE);
		} else {
			amountDetailBG.setVisibility(View.VISIBLE);
			refreshPriceDetail(v);
			animateDetailIn();
		}

	}

	/**
	 * 动画展示包含基础票价，燃油税、机建等的布局
	 */
	private void animateDetailIn() {
		// Slides from the panel's measured height to 0 over 300 ms; the panel is GONE beforehand,
		// so it is made visible when the animation starts.
		expandAnimator = ObjectAnimator.ofFloat(amountDetailRoot,
				"translationY", amountDetailRoot.getHeight(), 0f);
		expandAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				amountDetailRoot.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		expandAnimator.setDuration(300L);
		RotateAnimation arrowAnimation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// fillAfter keeps the arrow at 180 degrees after the rotation ends instead of snapping
		// back.
		arrowAnimation.setFillAfter(true);
		arrowAnimation.setDuration(300);
		if (!expandAnimator.isRunning()) {
			amountArrow.startAnimation(arrowAnimation);
			expandAnimator.start();
			detailState = 0;
		}
	}

	/**
	 * 动画隐藏展示价格明细的布局
	 */
	private void animateDetailOut() {
		// The panel is set GONE only when the slide ends, so it stays visible while it moves down.
		collapseAnimator = ObjectAnimator.ofFloat(amountDetailRoot,
				"translationY", 0, amountDetailRoot.getHeight());
		collapseAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				amountDetailRoot.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		collapseAnimator.setDuration(300L);
		RotateAnimation arrowAnimation = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		arrowAnimation.setFillAfter(true);
		arrowAnimation.setDuration(300);
		if (!collapseAnimator.isRunning()) {
			amountArrow.startAnimation(arrowAnimation);
			collapseAnimator.start();
			detailState = 1;
		}
	}

	/**
	 * 获取展示所有产品支出详情布局
	 */
	public LinearLayout getPriceContainer() {
		return priceContainer;
	}

	/**
	 * Hold the last activity read in showActivities; a click on an activity row overwrites actName
	 * with that row's name.
	 */
	String actName;
	String actTitle;
	String actNotice;
	String actTask;

	public void showActivities(List<GetActivityEvent.PlaneAct> acts,
			final String orderId) {
		actLayoutRoot.setVisibility(View.VISIBLE);
		// Old rows are cleared so repeated calls don't stack them; the fixed first row's button
		// logs a tracking event and goes straight to the price check.
		actContainer.removeAllViews();
		RelativeLayout actItem = (RelativeLayout) View.inflate(getActivity(),
				R.layout.plane_pay_type_item, null);
		if (actContainer != null)
			actContainer.addView(actItem);
		TextView titleTv3 = (TextView) actItem.findViewById(R.id.input_title);
		titleTv3.setText("支付宝支付");
		TextView titleContent3 = (TextView) actItem
				.findViewById(R.id.input_content);
		titleContent3.setText("支持信用卡、借记卡、支付宝余额支付");
		Button click3 = (Button) actItem.findViewById(R.id.Button_click);
		click3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalystManager.trackPage(PlanePriceAndNextBtnFragment.this.payPageName, "howtopay_paypal");
				requestPriceCheck();
			}
		});

		// Each activity gets its own row, whose button carries the tag name#task that the click
		// listener reads back.
		for (Iterator<GetActivityEvent.PlaneAct> iterator = acts.iterator(); iterator
				.hasNext();) {
			GetActivityEvent.PlaneAct act = iterator.next();
			actName = act.getName();
			actTitle = act.getTitle();
			actNotice = act.getNotice();
			actTask = act.getTask();
			if (actContainer != null) {
				actItem = (RelativeLayout) View.inflate(getActivity(),
						R.layout.plane_pay_type_item, null);
				if (actContainer != null)
					actContainer.addView(actItem);
				TextView titleTv = (TextView) actItem
						.findViewById(R.id.input_title);
				titleTv.setText(actTitle);
				TextView titleContent = (TextView) actItem
						.findViewById(R.id.input_content);
				titleContent.setText(actNotice);
				Button click = (Button) actItem.findViewById(R.id.Button_click);
				// Example: name A with task 2 gives tag "A#2"; a name containing '#' splits into
				// more than two parts, and that row's click then does nothing.
				click.setTag(actName + "#" + actTask);
				// Each row with task "2" logs one MobclickAgent count event when the list is
				// built.
				if ("2".equals(actTask)){
					MobclickAgent.onEvent(getActivity(), "salechannel_count");
				}
				
				actItem.findViewById(R.id.Button_click).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String task = (String) v.getTag();
								String[] ts = task.split("#");
								if (ts.length != 2)
									return;
								actName = ts[0];
								// Task "1" goes to the price check, task "2" looks up the order's
								// promo codes, and any other task does nothing.
								if ("1".equals(ts[1])) {
									requestPriceCheck();
								} else if ("2".equals(ts[1])) {
									// Registered before the request so
									// onEventMainThread(AllPromoCodesEvent) can be reached; the
									// check skips a second register call.
									if (!EventBus.getDefault().isRegistered(
											PlanePriceAndNextBtnFragment.this))
										EventBus.getDefault().register(
												PlanePriceAndNextBtnFragment.this);
									showMessage("请稍候...");
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("orderid", orderId);
									params.put("status", "1");
									HttpExecutor.getInstance().getRequest(
											PlanePriceAndNextBtnFragment.this
													.getActivity(), "allPromoCodes",
											params, AllPromoCodesEvent.class,
											null, this);
									MobclickAgent.onEvent(getActivity(), "salechannel_click");
								}

							}
						});

			}
		}

		// Both amount bars stay hidden while the activity panel shows; hidePromoPanel restores
		// them.
		amountShowRoot.setVisibility(View.GONE);
		amountRoot.setVisibility(View.GONE);

	}

	/**
	 * 优惠券列表返回：有可用优惠券时打开优惠券支付页，否则直接确认价格
	 */
	public void onEventMainThread(AllPromoCodesEvent event) {
		hideLoading();
		// The raw response text goes to the promo pay screen as the jsondata extra; a code other
		// than 10000, null data or an empty list all fall back to the price check.
		if (event.getApiCode() == 10000 && event.getData() != null
				&& event.getData().size() > 0) {
			Intent i = new Intent(getActivity(), MyPromocodePayActivity.class);
			i.putExtra("jsondata", event.resultStr);
			startActivity(i);
		} else {
			requestPriceCheck();
		}

	}

	public void hidePromoPanel() {
		actLayoutRoot.setVisibility(View.GONE);
		amountShowRoot.setVisibility(View.VISIBLE);
		amountRoot.setVisibility(View.VISIBLE);
	}

	/**
	 * 归类提来的用户与保险，并缓存到数组中
	 */
	protected void groupPassengers(List<? extends PlanePassenger2> passengers) {
		// Everything is cleared first so each call reflects only the given list; an empty list
		// leaves all buckets and counts empty.
		adultNoInsurance.clear();
		adultInsured.clear();
		childNoInsurance.clear();
		childInsured.clear();

		adultPassengers.clear();
		childPassengers.clear();

		insuranceAaiCounts.clear();
		insuranceFdiCounts.clear();

		if (passengers.size() > 0) {
			Set<String> adultPrices = new HashSet<String>();
			Set<String> childPrices = new HashSet<String>();

			for (PlanePassenger2 p : passengers) {

				// A negative aai count counts as zero when choosing the insured bucket.
				Integer insuranceCount = Math.max(p.getInsuranceaaicount(), 0);
				String price = getPassengerPrice(p);
				// Type 0 is adult and type 1 child; any other type joins no bucket but still adds
				// to the insurance counts below.
				if (p.getType() == 0) {
					adultPassengers.add(p);
					adultPrices.add(price);
					if (insuranceCount > 0) {
						adultInsured.add(p);
					} else {
						adultNoInsurance.add(p);
					}
				}
				if (p.getType() == 1) {
					childPassengers.add(p);
					childPrices.add(price);
					if (insuranceCount > 0) {
						childInsured.add(p);
					} else {
						childNoInsurance.add(p);
					}
				}

				if (p.getInsuranceaaicount() > 0) {
					// SparseIntArray.get returns 0 for a missing key, so the first passenger at a
					// price starts from zero. Example: aai price 30 with counts 1 and 2 leaves key
					// 30 at 3.
					Integer oldPrice = insuranceAaiCounts.get(p
							.getInsuranceaaiprice());
					insuranceAaiCounts.put(p.getInsuranceaaiprice(), oldPrice
							+ p.getInsuranceaaicount());
				}
				if (p.getInsurancefdicount() > 0) {
					Integer oldPrice = insuranceFdiCounts.get(p
							.getInsurancefdiprice());

					insuranceFdiCounts.put(p.getInsurancefdiprice(), oldPrice
							+ p.getInsurancefdicount());
				}
			}
			// When all adults share one price string, the uninsured are moved into the insured
			// bucket so one ticket row shows. Example: two adults at "800", one insured, give one
			// row of x2, while prices "800" and "650" keep two rows.
			if (adultPrices.size() == 1) {
				adultInsured.addAll(adultNoInsurance);
				adultNoInsurance.clear();
			}
			if (childPrices.size() == 1) {
				childInsured.addAll(childNoInsurance);
				childNoInsurance.clear();
			}
		}
	}

	/**
	 * Courier fee in whole units; a value above zero adds a divider and its own row.
	 */
	protected abstract int getPostFee();

	/**
	 * 添加机票类(成人、儿童)、机场建设费+燃油费、保险项
	 */
	protected void addPriceItems() {
		// Reset so the total reflects only this call's rows; when the fragment is detached no rows
		// are added and the total stays 0.
		totalAmount = 0;
		if (getActivity() == null) {
			return;
		}
		// Only the uninsured bucket's row is flagged to show the additional-item note.
		addTicketItem(adultNoInsurance, true, true);
		addTicketItem(adultInsured, true, false);
		if (adultNoInsurance.size() + adultInsured.size() > 0) {
			// Each fee is parsed as a float and truncated to int separately, then charged per
			// adult. Example: "50" and "110.5" give 160 per person, 320 for two adults.
			Integer afee = (int) (Float.parseFloat(getAirportFee(0)));
			Integer ftax = (int) (Float.parseFloat(getFuelTax(0)));
			int jiangjian = afee + ftax;
			addPriceItem("机建+燃油", jiangjian,
					(adultNoInsurance.size() + adultInsured.size()), "人", false);
		}

		if (childNoInsurance != null && childInsured != null
				&& childNoInsurance.size() + childInsured.size() > 0) {
			LinearLayout divider = new LinearLayout(AppContextUtils.getContext());
			divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					1));
			divider.setBackgroundResource(R.color.plane_divider_color);
			getPriceContainer().addView(divider);
		}

		addTicketItem(childNoInsurance, false, true);
		addTicketItem(childInsured, false, false);
		if (childNoInsurance.size() + childInsured.size() > 0) {
			Integer afee = (int) (Float.parseFloat(getAirportFee(1)));
			Integer ftax = (int) (Float.parseFloat(getFuelTax(1)));
			int jiangjian = afee + ftax;
			addPriceItem("机建+燃油", jiangjian,
					(childNoInsurance.size() + childInsured.size()), "人", false);
		}

		// Reads as (both lists non-null and at least one insured passenger) or a positive post
		// fee; either case adds one divider before the insurance and courier rows.
		if (adultInsured != null && childInsured != null
				&& adultInsured.size() + childInsured.size() > 0
				|| getPostFee() > 0) {
			LinearLayout divider = new LinearLayout(AppContextUtils.getContext());
			divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					1));
			divider.setBackgroundResource(R.color.plane_divider_color);
			getPriceContainer().addView(divider);
		}

		// One row per insurance unit price, aai insurance first, then fdi.
		addInsuranceItems(insuranceAaiCounts, "航意险");
		addInsuranceItems(insuranceFdiCounts, "延误险");

		if (getPostFee() > 0) {// 如果有快递费
			addPriceItem("快递费", getPostFee(), 1, "份", false);
		}
	}

	/**
	 * Empty buckets add no row; otherwise the first passenger's price, truncated to int, stands
	 * for the whole bucket and the count is the bucket size.
	 */
	private void addTicketItem(ArrayList<PlanePassenger2> passengers,
			boolean adult, boolean noInsurance) {
		if (passengers.size() != 0) {
			addPriceItem(adult ? "成人票" : "儿童票",
					(int) (Float.parseFloat(getPassengerPrice(passengers.get(0)))),
					passengers.size(), "人", noInsurance);
		}
	}

	/**
	 * SparseIntArray keeps keys sorted, so rows come in ascending unit price; counts of zero or
	 * below are skipped.
	 */
	private void addInsuranceItems(SparseIntArray array, String prefix) {
		if (array.size() > 0) {
			for (int i = 0; i < array.size(); i++) {
				int key = array.keyAt(i);
				int count = array.get(key);
				if (count > 0) {
					addPriceItem(prefix, key, count, "份", false);
				}
			}
		}
	}

	/**
	 * Must return a string Float.parseFloat accepts, since addTicketItem parses it;
	 * groupPassengers compares these strings when deciding to merge buckets.
	 */
	protected abstract String getPassengerPrice(PlanePassenger2 passenger);

	protected void addPriceItem(String type, int price, int num, String unit,
			boolean isAdditionalItem) {
		View item = View.inflate(getActivity(),
				R.layout.view_plane_price_and_nextbtn_item, null);
		// These locals shadow the protected label fields, which this method leaves untouched.
		TextView priceTypeLabel = (TextView) item
				.findViewById(R.id.mPriceTypeLabel);
		TextView priceLabel = (TextView) item.findViewById(R.id.mPriceLabel);
		TextView priceCountLabel = (TextView) item
				.findViewById(R.id.mPriceCountLabel);
		TextView additionalItemLabel = (TextView) item
				.findViewById(R.id.mAdditionalItemLabel);

		// Example: price 800 and num 2 add 1600 to the total and show "x2" followed by the unit.
		totalAmount = totalAmount + num * price;

		priceTypeLabel.setText(type);
		priceLabel.setText("￥" + price);
		priceCountLabel.setText("x" + num + unit);
		if (isAdditionalItem) {
			additionalItemLabel.setText("无航意险");
		} else {
			// INVISIBLE keeps the note's space in the row rather than removing it.
			additionalItemLabel.setVisibility(View.INVISIBLE);
		}
		getPriceContainer().addView(item);

	}

	/**
	 * Called from the activity rows and the promo code handler to move on to the price check.
	 */
	public abstract void requestPriceCheck();

	public abstract void onSubmitOrder(View v);

	public abstract void refreshPriceDetail(View v);

	/**
	 * addPriceItems passes 0 for adults and 1 for children; the returned string must parse as a
	 * float.
	 */
	protected abstract String getFuelTax(int type);

	protected abstract String getAirportFee(int type);

}
