/*
 * Builds, in code, a panel showing one flight's agent, plane, stops, times, fares and refund
 * rules, with a loading strip that can cover the details while they are fetched. setFlightDetail
 * fills the text rows and registers a global layout listener that is given this view. showOtaInfo
 * and hideOtaInfo switch between the loading strip and the scrolling details with animations whose
 * listeners also receive this view. The static methods at the end take the view as an argument, so
 * code given only the view can read the two flags and the child views and store a measured width
 * and height.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.FlightDetailLayoutListener;
import unnamed.FlightDetailParams;
import unnamed.HideOtaInfoAnimationListener;
import unnamed.ShowOtaInfoAnimationListener;

public class CommitOrderFlightOtaInfoView extends RelativeLayout {

	private Context context;
	private TextView otaNameText;
	private TextView planeModelText;
	private TextView shareFlightText;
	private TextView stopsText;
	private TextView flightTimeText;
	private TextView mealText;
	private TextView adultPriceText;
	private TextView childPriceText;
	private TextView refundTitleText;
	private TextView refundChangeText;

	private SclProgressBar progressBar;
	private RelativeLayout loadingLayout;
	private ScrollView scrollView;
	private LinearLayout infoLayout;
	private FlightDetailParams flightDetail;
	/**
	 * Stored by showOtaInfo before any animation starts; read back only through isLoading and
	 * isInfoShown.
	 */
	private boolean loading;
	private boolean infoShown;
	/**
	 * Zero until setViewWidth and setViewHeight are called; nothing inside an instance sets them.
	 */
	private int viewWidth;
	private int viewHeight;

	public CommitOrderFlightOtaInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public CommitOrderFlightOtaInfoView(Context context) {
		super(context);

		initViews(context);
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * Animates out whichever part is showing, preferring the details over the loading strip. If
	 * neither is visible there is nothing to animate, so a non-null endRunnable runs at once on
	 * the caller's thread; otherwise the runnable is handed to the animation listener.
	 */
	public void hideOtaInfo(final Runnable endRunnable) {
		// Cancels a show animation still running on either part, so it cannot finish after the
		// hide has started.
		loadingLayout.clearAnimation();
		scrollView.clearAnimation();

		Animation hideAnim = AnimationUtils.loadAnimation(context,
				2130968580);
		hideAnim.setAnimationListener(new HideOtaInfoAnimationListener(this,
				endRunnable));

		if (scrollView.getVisibility() == View.VISIBLE) {
			scrollView.startAnimation(hideAnim);
		} else if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.startAnimation(hideAnim);
		} else {
			if (endRunnable != null) {
				endRunnable.run();
			}
		}
	}

	/**
	 * Children of this RelativeLayout overlap. They are added as the scroll view, an empty frame,
	 * then the loading strip, so the strip, added last, draws over the scroll view where both
	 * start 95dp from the top.
	 */
	private void initViews(Context context) {
		this.context = context;
		int commonMargin = AppUtils.dp2px(context, 10);
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollViewParams.topMargin = AppUtils.dp2px(context, 95);
		scrollView = new ScrollView(context);
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setBackgroundResource(2130837558);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		// Padding is 10dp at the sides and bottom but half that, 5dp, at the top.
		scrollView.setPadding(commonMargin, commonMargin / 2, commonMargin,
				commonMargin);
		// The details start INVISIBLE, as does the loading strip, so both keep their space; only
		// showOtaInfo reveals them.
		scrollView.setVisibility(View.INVISIBLE);
		addView(scrollView);

		RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoLayout = new LinearLayout(context);
		infoLayout.setLayoutParams(infoLayoutParams);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(infoLayout);

		RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtils.dp2px(context, 95));
		// The frame has no content and no position rule, so it just occupies the top 95dp band
		// above the scroll view and the loading strip.
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(loadingLayoutParams);
		addView(frameLayout);

		// info layout
		int itemVerticalMargin = AppUtils.dp2px(context, 3);
		// Each row gets its own LayoutParams object; sharing one would let the later change to the
		// refund title's margin move every row.
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		// Text set here shows until setFlightDetail overwrites the row.
		otaNameText = new TextView(context);
		otaNameText.setLayoutParams(itemLayoutParams);
		otaNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		otaNameText.setTextColor(0xff666666);
		otaNameText.setText("代理商:示例票务");
		infoLayout.addView(otaNameText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		planeModelText = new TextView(context);
		planeModelText.setLayoutParams(itemLayoutParams);
		planeModelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		planeModelText.setTextColor(0xff666666);
		planeModelText.setText("机型:747");
		infoLayout.addView(planeModelText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		stopsText = new TextView(context);
		stopsText.setLayoutParams(itemLayoutParams);
		stopsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		stopsText.setTextColor(0xff666666);
		stopsText.setText("经停:北京");
		infoLayout.addView(stopsText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		shareFlightText = new TextView(context);
		shareFlightText.setLayoutParams(itemLayoutParams);
		shareFlightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		shareFlightText.setTextColor(0xff666666);
		shareFlightText.setText("共享航班:CA1234");
		infoLayout.addView(shareFlightText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		flightTimeText = new TextView(context);
		flightTimeText.setLayoutParams(itemLayoutParams);
		flightTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		flightTimeText.setTextColor(0xff666666);
		flightTimeText.setText("飞行时间:2小时20分钟");
		infoLayout.addView(flightTimeText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		mealText = new TextView(context);
		mealText.setLayoutParams(itemLayoutParams);
		mealText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mealText.setTextColor(0xff666666);
		mealText.setText("是否供餐:提供");
		infoLayout.addView(mealText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		adultPriceText = new TextView(context);
		adultPriceText.setLayoutParams(itemLayoutParams);
		adultPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		adultPriceText.setTextColor(0xff666666);
		adultPriceText.setText("成人票价:\uffe59999+机建\uffe550+燃油\uffe5140");
		infoLayout.addView(adultPriceText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		childPriceText = new TextView(context);
		childPriceText.setLayoutParams(itemLayoutParams);
		childPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		childPriceText.setTextColor(0xff666666);
		childPriceText.setText("儿童票价:\uffe59999+燃油\uffe570");
		infoLayout.addView(childPriceText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The refund heading gets double the row gap, 3dp × 2 = 6dp, plus a darker, larger 15sp
		// font, setting it apart from the rows above.
		itemLayoutParams.topMargin = itemVerticalMargin * 2;

		refundTitleText = new TextView(context);
		refundTitleText.setLayoutParams(itemLayoutParams);
		refundTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		refundTitleText.setTextColor(0xff333333);
		refundTitleText.setText("退票/更改/转签规定:");
		infoLayout.addView(refundTitleText);

		itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayoutParams.topMargin = itemVerticalMargin;

		refundChangeText = new TextView(context);
		refundChangeText.setLayoutParams(itemLayoutParams);
		refundChangeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		refundChangeText.setTextColor(0xff666666);
		refundChangeText.setText("退改签");
		infoLayout.addView(refundChangeText);

		// loading layout
		RelativeLayout.LayoutParams theLoadingLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtils.dp2px(context, 95));
		// A 95dp top margin places this 95dp strip exactly where the scroll view begins, so it
		// covers the first 95dp of the details.
		theLoadingLayoutParams.topMargin = AppUtils.dp2px(context, 95);
		loadingLayout = new RelativeLayout(context);
		loadingLayout.setLayoutParams(theLoadingLayoutParams);
		loadingLayout.setBackgroundColor(0xffededed);
		loadingLayout.setVisibility(View.INVISIBLE);
		addView(loadingLayout);

		int progressBarWH = AppUtils.dp2px(context, 30);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				progressBarWH, progressBarWH);
		// A 30dp square spinner centred in the strip.
		progressBarParams.addRule(CENTER_IN_PARENT);
		progressBar = new SclProgressBar(context);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setRotateResourcesId(2130837512);
		loadingLayout.addView(progressBar);
	}

	/**
	 * A null argument changes nothing: the previous detail and texts stay. The plane, stops and
	 * shared-flight rows are hidden with GONE, closing the gap, when their value is empty; the
	 * other rows keep whatever visibility they had.
	 */
	public void setFlightDetail(FlightDetailParams flightDetail) {
		if (flightDetail != null) {
			this.flightDetail = flightDetail;
			otaNameText.setText("代理商:" + this.flightDetail.getOtaName());
			String planeCode = this.flightDetail.getFlightPlaneCode();
			planeModelText.setText("机型:" + planeCode);
			planeModelText.setVisibility(AppUtils.isEmpty(planeCode) ? View.GONE
					: View.VISIBLE);
			JSONArray array = this.flightDetail.getFlightStops();
			if (array != null && array.length() > 0) {
				StringBuffer sbuff = new StringBuffer();
				sbuff.append("经停:");
				// Each stop becomes city(arrive-depart) plus a comma and space. With stops A
				// 10:00–10:40 and B 12:00–12:30 the row reads 经停:A(10:00-10:40), B(12:00-12:30)
				// once the trailing separator is cut. A missing key yields an empty string from
				// optString, giving for example A(-).
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					String city = obj.optString("stop_city");
					String arriveTime = obj.optString("arrive_time");
					String departTime = obj.optString("depart_time");
					String desc = city + "(" + arriveTime + "-" + departTime
							+ ")";
					sbuff.append(desc);
					sbuff.append(", ");
				}
				CharSequence text = sbuff.toString();
				// Every entry appends the separator, so this holds whenever the loop ran, and the
				// last two characters are dropped.
				if (text.toString().endsWith(", ")) {
					text = text.toString().substring(0, text.length() - 2);
				}
				stopsText.setText(text);
				stopsText.setVisibility(View.VISIBLE);
			} else {
				stopsText.setVisibility(View.GONE);
			}
			String flightShowFn = this.flightDetail.getFlightShareFn();
			shareFlightText.setText("实际乘坐航班:" + flightShowFn);
			shareFlightText
					.setVisibility(AppUtils.isEmpty(flightShowFn) ? View.GONE
							: View.VISIBLE);
			flightTimeText.setText("飞行时间:" + this.flightDetail.getFlightPlaneTime());
			mealText.setText("是否供餐:" + this.flightDetail.getFlightHasFood());
			// The two price rows show the detail's description strings as given, with no label
			// prefix.
			adultPriceText.setText(this.flightDetail
					.getFlightAdultPriceDescription());
			childPriceText.setText(this.flightDetail
					.getFlightChildPriceDescription());
			refundChangeText.setText(this.flightDetail.getOtaEi());

			// A new listener is added on every call with a non-null detail; a global layout
			// listener runs after the next layout pass, when the new texts have been measured.
			ViewTreeObserver obs = getViewTreeObserver();
			obs.addOnGlobalLayoutListener(new FlightDetailLayoutListener(this));
		}
	}

	/**
	 * With loading true, the details are hidden at once and the strip animates in. With loading
	 * false and infoShown true, the strip is hidden, its spinner stopped and the details animate
	 * in. With both false only the flags are stored and running animations cleared, leaving
	 * visibility unchanged.
	 */
	public void showOtaInfo(boolean loading, boolean infoShown) {
		// Stored first, so isLoading and isInfoShown already report this call's values when the
		// animation listener, given this view, runs.
		this.loading = loading;
		this.infoShown = infoShown;
		loadingLayout.clearAnimation();
		scrollView.clearAnimation();

		Animation showAnim = AnimationUtils.loadAnimation(context,
				2130968581);
		showAnim.setAnimationListener(new ShowOtaInfoAnimationListener(this));

		if (this.loading) {
			scrollView.setVisibility(View.INVISIBLE);
			loadingLayout.startAnimation(showAnim);
		} else {
			if (this.infoShown) {
				loadingLayout.setVisibility(View.INVISIBLE);
				progressBar.stop();
				scrollView.startAnimation(showAnim);
			}
		}
	}

	public static boolean isLoading(CommitOrderFlightOtaInfoView v) {
		return v.loading;
	}

	public static boolean isInfoShown(CommitOrderFlightOtaInfoView v) {
		return v.infoShown;
	}

	public static RelativeLayout getLoadingLayout(CommitOrderFlightOtaInfoView v) {
		return v.loadingLayout;
	}

	public static SclProgressBar getProgressBar(CommitOrderFlightOtaInfoView v) {
		return v.progressBar;
	}

	public static ScrollView getScrollView(CommitOrderFlightOtaInfoView v) {
		return v.scrollView;
	}

	/**
	 * Returns the value just assigned, as a Java assignment expression does.
	 */
	public static int setViewWidth(CommitOrderFlightOtaInfoView v, int width) {
		return v.viewWidth = width;
	}

	public static int setViewHeight(CommitOrderFlightOtaInfoView v, int height) {
		return v.viewHeight = height;
	}
}
