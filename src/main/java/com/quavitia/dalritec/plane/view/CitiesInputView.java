/*
 * Wraps an inflated layout of depart, arrive and swap buttons over a CitiesInputAnimationView, and
 * keeps its own depart and arrive strings in step with the drawn ones. Once layout yields real
 * sizes, the layout listener measures the widths, scales the city background to the button size
 * and passes all of it to the animation view. Tapping swap starts the slide and disables the city
 * buttons unless a slide is already running. The animation listener then exchanges the strings,
 * re-enables the buttons and forwards the tap to the listener set through setOnSwapClickListener.
 * The static accessors expose the private fields to code outside the class.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitia.dalritec.plane.R;
import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;


public class CitiesInputView extends FrameLayout {

	private int offset;
	private int distance;
	private int width;
	private Button departButton;
	private Button arriveButton;
	private Button swapButton;
	private String depart = "北京";
	private String arrive = "上海";
	private boolean animating;
	private CitiesInputAnimationView animationView;
	private Bitmap bgBitmap;
	private OnClickListener swapListener;

	public CitiesInputView(Context context) {
		super(context);
		init(context);
	}

	public CitiesInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CitiesInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public static int setOffset(CitiesInputView view, int offset) {
		view.offset = offset;
		return offset;
	}

	public static Bitmap setBgBitmap(CitiesInputView view, Bitmap bgBitmap) {
		view.bgBitmap = bgBitmap;
		return bgBitmap;
	}

	public static Button getDepartButton(CitiesInputView view) {
		return view.departButton;
	}

	public static String setDepartCity(CitiesInputView view, String depart) {
		view.depart = depart;
		return depart;
	}

	public static boolean setAnimating(CitiesInputView view, boolean animating) {
		view.animating = animating;
		return animating;
	}

	public static int getDistance(CitiesInputView view) {
		return view.distance;
	}

	public static int setDistance(CitiesInputView view, int distance) {
		view.distance = distance;
		return distance;
	}

	public static String setArriveCity(CitiesInputView view, String arrive) {
		view.arrive = arrive;
		return arrive;
	}

	public static int getLayoutWidth(CitiesInputView view) {
		return view.width;
	}

	public static int setLayoutWidth(CitiesInputView view, int width) {
		view.width = width;
		return width;
	}

	public static int getOffset(CitiesInputView view) {
		return view.offset;
	}

	public static CitiesInputAnimationView getAnimationView(CitiesInputView view) {
		return view.animationView;
	}

	public static Bitmap getBgBitmap(CitiesInputView view) {
		return view.bgBitmap;
	}

	public static boolean isAnimating(CitiesInputView view) {
		return view.animating;
	}

	public static String getDepartCity(CitiesInputView view) {
		return view.depart;
	}

	public static String getArriveCity(CitiesInputView view) {
		return view.arrive;
	}

	public static Animation.AnimationListener getAnimationListener(CitiesInputView view) {
		return view.animationListener;
	}

	public static Button getArriveButton(CitiesInputView view) {
		return view.arriveButton;
	}

	public static OnClickListener getSwapListener(CitiesInputView view) {
		return view.swapListener;
	}

	public static Button getSwapButton(CitiesInputView view) {
		return view.swapButton;
	}

	private void init(Context context) {

		// With a null root, the inflated root's own layout_ attributes are not applied, so addView
		// gives it this FrameLayout's default parameters.
		View swapLayout = LayoutInflater.from(context).inflate(
				R.layout.layout_plane_swap_cities, null);
		addView(swapLayout);

		departButton = (Button) swapLayout
				.findViewById(R.id.layout_swap_depart);
		arriveButton = (Button) swapLayout
				.findViewById(R.id.layout_swap_arrive);
		swapButton = (Button) swapLayout.findViewById(R.id.layout_swap_change);

		// swapClickListener is already set here because field initializers run before the
		// constructor body calls init.
		swapButton.setOnClickListener(swapClickListener);
		animationView = (CitiesInputAnimationView) swapLayout
				.findViewById(R.id.layout_depart_arrive_animation);
		// The global layout listener fires on every layout pass; its own guard decides when to
		// act.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new CitiesInputLayoutListener(this));
	}

	public String getArrive() {
		return arrive;
	}

	public String getDepart() {
		return depart;
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
		// Pushing the value to the drawn view also redraws it.
		animationView.setArrive(this.arrive);
	}

	public void setArriveClickListener(OnClickListener arriveClickListener) {
		arriveButton.setOnClickListener(arriveClickListener);
	}

	public void setDepart(String depart) {
		this.depart = depart;
		animationView.setDepart(this.depart);
	}

	public void setDepartClickListener(OnClickListener departClickListener) {
		departButton.setOnClickListener(departClickListener);
	}

	/**
	 * The listener is stored rather than attached to the button; it runs only after a swap has
	 * finished.
	 */
	public void setOnSwapClickListener(OnClickListener swapClickListener) {
		this.swapListener = swapClickListener;
	}

	/**
	 * Built during field initialization, so it exists before init attaches it to the swap button.
	 */
	private OnClickListener swapClickListener = new SwapClickListener(this);

	private Animation.AnimationListener animationListener = new SwapAnimationListener(this);

	/**
	 * Once laid out: gives the drawn cities their sizes (the buttons' width, the whole width) and
	 * the city background they slide on.
	 */
	private static class CitiesInputLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final CitiesInputView view;

		CitiesInputLayoutListener(CitiesInputView view) {
			this.view = view;
		}

		@Override
		public void onGlobalLayout() {
			int width = view.getWidth();
			int buttonWidth = view.departButton.getWidth();
			int buttonHeight = view.getHeight();
			// The listener waits until all sizes are positive, and ignores later passes at an
			// unchanged width so the bitmap is not rescaled on every layout; a new width, such as
			// after rotation, runs it again.
			if (width <= 0 || buttonWidth <= 0 || buttonHeight <= 0 || width == view.width) {
				return;
			}
			view.width = width;
			view.offset = 0;
			// The same formula the animation view uses, for example 720 − 300 = 420.
			view.distance = width - buttonWidth;
			Bitmap bg = BitmapFactory.decodeResource(view.getResources(), R.drawable.citiesinput_citybg);
			if (bg != null) {
				// If decoding returns null, bgBitmap keeps its earlier value, which is null the
				// first time, and taps then take the instant-swap path.
				view.bgBitmap = Bitmap.createScaledBitmap(bg, buttonWidth, buttonHeight, true);
			}
			view.animationView.setBgBitmap(view.bgBitmap);
			// setWidth and setButtonWidth each recompute the travel distance, so it is correct
			// once both calls are done; setButtonHeight then positions the icon.
			view.animationView.setWidth(width);
			view.animationView.setButtonWidth(buttonWidth);
			view.animationView.setButtonHeight(buttonHeight);
		}
	}

	/** The swap button slides the two cities past each other, once at a time. */
	private static class SwapClickListener implements View.OnClickListener {
		private final CitiesInputView view;

		SwapClickListener(CitiesInputView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Taps during a slide are ignored so a second animation cannot restart the one in
			// progress.
			if (view.animating) {
				return;
			}
			if (view.bgBitmap == null || view.width <= 0) {
				// Not laid out yet: swap at once.
				view.animationListener.onAnimationEnd(null);
				return;
			}
			view.animating = true;
			view.departButton.setEnabled(false);
			view.arriveButton.setEnabled(false);
			view.animationView.startAnimation(view.animationListener);
		}
	}

	/**
	 * When the slide has ended the cities are swapped (the drawn ones swapped themselves halfway);
	 * then the panel is told.
	 */
	private static class SwapAnimationListener implements Animation.AnimationListener {
		private final CitiesInputView view;

		SwapAnimationListener(CitiesInputView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			String depart = view.depart;
			view.depart = view.arrive;
			view.arrive = depart;
			// Only the instant path pushes the strings, because during a slide the drawn view
			// exchanges its own copies at the midpoint.
			if (animation == null) {
				view.animationView.setDepart(view.depart);
				view.animationView.setArrive(view.arrive);
			}
			view.animating = false;
			view.departButton.setEnabled(true);
			view.arriveButton.setEnabled(true);
			if (view.swapListener != null) {
				// The outer listener is called only after the strings are swapped and the buttons
				// re-enabled, with the swap button as the source view.
				view.swapListener.onClick(view.swapButton);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
