/*
 * Draws two city slots side by side, each with a label, a city name and an arrow icon, and
 * animates a swap by sliding the left slot right and the right slot left by the same amount. Sizes
 * arrive through setWidth, setButtonWidth and setButtonHeight, and the slide length is width minus
 * button width. startAnimation creates a TranslateAnimation, and onDraw samples it on every frame.
 * Past the midpoint, the labels and colours flip and the depart and arrive strings are exchanged
 * once, so when the offset resets to zero the swapped names sit in their home slots. The
 * background bitmap is drawn behind each moving slot only while the slide runs.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.quavitia.dalritec.plane.R;

import unnamed.AppUtils;

public class CitiesInputAnimationView extends View {

	private int buttonWidth;
	private int buttonHeight;
	private int width;
	private String depart = "北京";
	private String arrive = "上海";
	private final String departLabel = "出发城市";
	private final String arriveLabel = "到达城市";
	private int grayColor = Color.GRAY;
	private int departColor;
	private int arriveColor;
	private int offsetX;
	private int travelDistance;
	private int paddingX;
	private int labelY;
	private int cityY;
	private int iconOffset;
	private int iconHeight;
	private int iconY;
	private Bitmap arrowBitmap;
	private Paint cityPaint;
	private Paint departPaint;
	private Paint arrivePaint;
	private Bitmap bgBitmap;
	private boolean swapped;
	private TranslateAnimation animation;
	/**
	 * The transformation and matrix buffer are reused on every frame; matrixValues also holds the
	 * last translation between draws.
	 */
	private Transformation transformation = new Transformation();
	private float[] matrixValues = new float[9];

	public CitiesInputAnimationView(Context context) {
		super(context);
		init(context);
	}

	public CitiesInputAnimationView(Context context, AttributeSet attributes) {
		super(context, attributes);
		init(context);
	}

	public CitiesInputAnimationView(Context context, AttributeSet attributes,
			int defStyle) {
		super(context, attributes, defStyle);
		init(context);
	}

	private void resetPosition() {
		offsetX = 0;
		// For example, width 720 and button width 300 give a slide of 420 pixels.
		travelDistance = width - buttonWidth;
	}

	private void init(Context context) {

		paddingX = AppUtils.dp2px(context, 10);
		labelY = AppUtils.dp2px(context, 21);
		cityY = AppUtils.dp2px(context, 49);
		iconOffset = AppUtils.dp2px(context, 17);
		arrowBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_double_arrow);
		// 图标高度，用于计算图标的纵向位置
		iconHeight = arrowBitmap.getHeight();
		departColor = context.getResources().getColor(
				R.color.text_color_1d970b);
		arriveColor = context.getResources().getColor(
				R.color.text_color_f37e34);
		cityPaint = new Paint();
		cityPaint.setAntiAlias(true);
		cityPaint.setColor(grayColor);
		cityPaint.setTextSize(AppUtils.dp2px(context, 12));
		cityPaint.setTextAlign(Paint.Align.LEFT);
		departPaint = new Paint();
		departPaint.setAntiAlias(true);
		departPaint.setColor(departColor);
		departPaint.setTextSize(AppUtils.dp2px(context, 20));
		departPaint.setTextAlign(Paint.Align.LEFT);
		arrivePaint = new Paint();
		arrivePaint.setAntiAlias(true);
		arrivePaint.setColor(arriveColor);
		arrivePaint.setTextSize(AppUtils.dp2px(context, 20));
		arrivePaint.setTextAlign(Paint.Align.LEFT);
	}

	public String getArrive() {
		return arrive;
	}

	public int getButtonHeight() {
		return buttonHeight;
	}

	public int getButtonWidth() {
		return buttonWidth;
	}

	public String getDepart() {
		return depart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		long time = System.currentTimeMillis();

		boolean animating = false;

		if (animation != null) {
			// getTransformation returns true while the animation is still running, and fills in
			// the matrix for the current time.
			animating = animation.getTransformation(time, transformation);
		}

		if (animating) {
			transformation.getMatrix().getValues(matrixValues);
		}

		// The midpoint test: with a slide of 420, any translation above 210 counts as past
		// halfway.
		boolean before = matrixValues[Matrix.MTRANS_X] > travelDistance / 2;

		// The swapped flag limits the string exchange to once per slide; the moving slots keep
		// their names on screen while their labels and paints flip.
		if (!this.swapped && before) {
			String temp = depart;
			depart = arrive;
			arrive = temp;
			this.swapped = true;
		}

		if (animating) {
			// The background bitmap hides the static buttons beneath the left slot as it moves
			// right.
			canvas.drawBitmap(bgBitmap, offsetX + matrixValues[Matrix.MTRANS_X],
					0, null);
		}
		canvas.drawText(before ? arriveLabel : departLabel, offsetX + paddingX
				+ matrixValues[Matrix.MTRANS_X], labelY, cityPaint);
		canvas.drawText(before ? arrive : depart, offsetX + paddingX
				+ matrixValues[Matrix.MTRANS_X], cityY, before ? arrivePaint
				: departPaint);
		canvas.drawBitmap(arrowBitmap, buttonWidth - iconOffset
				+ matrixValues[Matrix.MTRANS_X], iconY, null);
		if (animating) {
			// The right slot starts at travelDistance and moves left by the same translation.
			canvas.drawBitmap(bgBitmap, travelDistance
					- matrixValues[Matrix.MTRANS_X], 0, null);
		}
		canvas.drawText(before ? departLabel : arriveLabel, travelDistance
				+ paddingX - matrixValues[Matrix.MTRANS_X], labelY, cityPaint);
		canvas.drawText(before ? depart : arrive, travelDistance + paddingX
				- matrixValues[Matrix.MTRANS_X], cityY, before ? departPaint
				: arrivePaint);
		canvas.drawBitmap(arrowBitmap, width - iconOffset
				- matrixValues[Matrix.MTRANS_X], iconY, null);

		// While animating, each frame asks for the next one. On the frame after the end, one more
		// redraw is requested, and the translation and flag are reset so that frame's redraw is
		// drawn at rest.
		if (animating) {
			invalidate();
		} else {
			if (animation != null) {
				invalidate();
			}
			animation = null;
			matrixValues[Matrix.MTRANS_X] = 0;
			this.swapped = false;
		}
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
		invalidate();
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}

	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
		// Integer division truncates first: a height of 150 gives 150/15 = 10, times 11 = 110,
		// minus half the icon height; a height of 100 gives 6 × 11 = 66.
		iconY = this.buttonHeight / 15 * 11 - iconHeight / 2;
	}

	public void setButtonWidth(int buttonWidth) {
		this.buttonWidth = buttonWidth;
		resetPosition();
		invalidate();
	}

	public void setDepart(String depart) {
		this.depart = depart;
		invalidate();
	}

	public void setWidth(int width) {
		this.width = width;
		resetPosition();
		invalidate();
	}

	public void startAnimation(Animation.AnimationListener listener) {

		// 开启动画
		animation = new TranslateAnimation(offsetX, travelDistance, 0, 0);
		// The animation is initialized by hand because it is never attached to a view; otherwise
		// getTransformation in onDraw would have no sizes.
		animation.initialize(buttonWidth, buttonHeight, width, buttonHeight);
		animation.setDuration(400L);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(listener);
		// START_ON_FIRST_FRAME starts the 400 ms clock at the first getTransformation call in
		// onDraw, not at this call.
		animation.setStartTime(Animation.START_ON_FIRST_FRAME);
		invalidate();
	}
}
