/*
 * A full-screen overlay that stacks a dimming mask, a full-size close button, an OTA info panel
 * and a white flight-detail card with an arrow icon, with later children drawn on top. show makes
 * the overlay visible, fades the mask in if it is not already visible, shows the info panel and
 * rotates the arrow from 0 to 90 degrees. hide asks the info panel to hide through a callback that
 * carries the completion runnable, fades the mask out and rotates the arrow back. setFlightDetail
 * places the card and the panel at the same top margin and passes the same data to both.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import unnamed.AppUtils;
import unnamed.FlightDetailParams;
import unnamed.MaskHideAnimationListener;
import unnamed.MaskShowAnimationListener;
import unnamed.OtaInfoHiddenCallback;

public class CommitOrderFlightOtaDetailView extends RelativeLayout {

	private Context context;
	private TextView maskView;
	private Button closeButton;
	private CommitOrderFlightOtaInfoView otaInfoView;
	private FlightDetailView flightDetailView;
	private RelativeLayout detailContainer;
	private ImageView arrowView;
	private int topMargin;
	private int detailTop;
	private FlightDetailParams flightDetail;
	private RotateAnimation expandAnimation;
	private RotateAnimation collapseAnimation;

	public CommitOrderFlightOtaDetailView(Context context) {
		super(context);
		init(context);
	}

	public CommitOrderFlightOtaDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommitOrderFlightOtaDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public static TextView getMaskView(CommitOrderFlightOtaDetailView view) {
		return view.maskView;
	}

	public static CommitOrderFlightOtaInfoView getOtaInfoView(CommitOrderFlightOtaDetailView view) {
		return view.otaInfoView;
	}

	private void init(Context context) {

		this.context = context;

		int leftRightMargin = AppUtils.dp2px(this.context, 10);
		topMargin = AppUtils.dp2px(this.context, 90);

		// Both rotations share the system's medium animation duration.
		int animationDuration = context.getResources().getInteger(
				android.R.integer.config_mediumAnimTime);
		expandAnimation = new RotateAnimation(0, 90,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		expandAnimation.setDuration(animationDuration);
		expandAnimation.setFillEnabled(true);
		// Fill-after keeps the arrow at its end angle; without it, the arrow would snap back once
		// the rotation ends.
		expandAnimation.setFillAfter(true);
		collapseAnimation = new RotateAnimation(90, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		collapseAnimation.setDuration(animationDuration);
		collapseAnimation.setFillEnabled(true);
		collapseAnimation.setFillAfter(true);

		LayoutParams layoutParams;

		// 遮掩半透明层
		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		maskView = new TextView(this.context);
		maskView.setLayoutParams(layoutParams);
		maskView.setBackgroundColor(0xd6000000);
		maskView.setVisibility(View.INVISIBLE);
		addView(maskView);

		// 关闭窗口按钮
		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		closeButton = new Button(this.context);
		closeButton.setBackgroundResource(R.drawable.btn_orderdetail_close);
		closeButton.setLayoutParams(layoutParams);
		// Because the button fills the overlay and is added above the mask, a tap anywhere not
		// covered by the panel or the card goes to the close listener.
		addView(closeButton);

		// 航班OTA信息
		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = leftRightMargin;
		layoutParams.rightMargin = leftRightMargin;
		otaInfoView = new CommitOrderFlightOtaInfoView(this.context);
		otaInfoView.setLayoutParams(layoutParams);
		otaInfoView.setVisibility(View.INVISIBLE);
		addView(otaInfoView);

		// 航班详细容器
		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				AppUtils.dp2px(this.context, 95));
		layoutParams.topMargin = topMargin;
		layoutParams.leftMargin = leftRightMargin;
		layoutParams.rightMargin = leftRightMargin;
		detailContainer = new RelativeLayout(this.context);
		detailContainer.setLayoutParams(layoutParams);
		detailContainer.setBackgroundColor(Color.WHITE);
		addView(detailContainer);

		// 航班详细
		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		flightDetailView = new FlightDetailView(this.context);
		flightDetailView.setLayoutParams(layoutParams);
		flightDetailView.setBackgroundResource(R.drawable.box_order_detail);
		flightDetailView.showRightArrowImage(false);
		detailContainer.addView(flightDetailView);

		// 航班详细箭头
		Bitmap arrawBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_double_arrow);
		layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centres the icon in the 95dp card: for example, 285 px minus a 45 px icon, halved, gives
		// a top margin of 120 px.
		layoutParams.topMargin = (AppUtils.dp2px(this.context, 95) - arrawBitmap.getHeight()) / 2;
		// Margin = 20dp − icon width, so the icon's left edge always lands 20dp in from the card's
		// right edge, whatever the icon's size.
		layoutParams.rightMargin = AppUtils.dp2px(this.context, 20) - arrawBitmap.getWidth();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowView = new ImageView(this.context);
		arrowView.setLayoutParams(layoutParams);
		arrowView.setBackgroundResource(R.drawable.ic_double_arrow);
		detailContainer.addView(arrowView);
	}

	public void hide(Runnable complete) {

		// Clearing first stops a fade-in that may still be running before the fade-out starts.
		maskView.clearAnimation();
		// complete is not run here; it is handed to the callback that the info panel receives.
		otaInfoView.hideOtaInfo(new OtaInfoHiddenCallback(this, complete));

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		// Hiding fades over the long system duration, while showing uses the short one.
		alphaAnimation.setDuration(context.getResources().getInteger(
				android.R.integer.config_longAnimTime));
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setAnimationListener(new MaskHideAnimationListener(this));
		maskView.startAnimation(alphaAnimation);

		arrowView.clearAnimation();
		arrowView.startAnimation(collapseAnimation);
	}

	public boolean isShowing() {
		// Reports the overlay's own visibility: show sets it to visible, and hide does not change
		// it directly.
		return CommitOrderFlightOtaDetailView.this.getVisibility() == View.VISIBLE;
	}

	public void setCloseClickListener(OnClickListener clickListener) {
		closeButton.setOnClickListener(clickListener);
		// Tapping the flight card also counts as closing.
		flightDetailView.setOnClickListener(clickListener);
	}

	public void setFlightDetail(int topMargin, FlightDetailParams detail) {

		this.topMargin = topMargin;
		this.flightDetail = detail;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailContainer
				.getLayoutParams();
		// The new top margin replaces the one set in init and moves the card.
		layoutParams.topMargin = this.topMargin;
		detailContainer.setLayoutParams(layoutParams);

        otaInfoView.setFlightDetail(this.flightDetail);
		flightDetailView.setFlightDetail(this.flightDetail);

		this.detailTop = this.topMargin;
		layoutParams = (RelativeLayout.LayoutParams) otaInfoView
				.getLayoutParams();
		// The info panel gets the same top margin as the card, so both start at the same height.
		layoutParams.topMargin = this.detailTop;
		otaInfoView.setLayoutParams(layoutParams);

	}

	public void show(boolean animateList, boolean mask) {
		CommitOrderFlightOtaDetailView.this.setVisibility(View.VISIBLE);
		// The mask starts invisible, and the fade-in runs only when it is not yet visible, so a
		// repeated show does not restart it.
		if(maskView.getVisibility() != View.VISIBLE) {
			maskView.clearAnimation();
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation
					.setDuration(context.getResources().getInteger(
							android.R.integer.config_shortAnimTime));
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation
					.setAnimationListener(new MaskShowAnimationListener(this));
			maskView.startAnimation(alphaAnimation);
		}
		otaInfoView.setVisibility(View.VISIBLE);
		// Both flags are passed straight to the info panel, which decides how it appears.
		otaInfoView.showOtaInfo(animateList, mask);

		arrowView.clearAnimation();
		arrowView.startAnimation(expandAnimation);
		
	}
}
