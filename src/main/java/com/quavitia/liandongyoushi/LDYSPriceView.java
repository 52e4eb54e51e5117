/*
 * A horizontal price display: a currency-sign TextView followed by an amount TextView, both built
 * in code by initViews from either constructor. Its setters change color, weight, text and size of
 * the two views. setPriceSize keeps the sign at about two thirds of the amount's size.
 */
package com.quavitia.liandongyoushi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.PayUtils;

public class LDYSPriceView extends LinearLayout {

	private TextView priceTextView;
	private TextView yenSymbolView;

	public LDYSPriceView(Context context) {
		super(context);
		initViews(context);
	}

	public LDYSPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		this.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The sign's view fills the height and draws its text at the bottom, 6 dp above the lower
		// edge.
		layoutParams.bottomMargin = PayUtils.dp2px(context, 6);
		yenSymbolView = new TextView(context);
		yenSymbolView.setLayoutParams(layoutParams);
		yenSymbolView.setText("¥");
		yenSymbolView.setTextColor(0xFFF37709);
		yenSymbolView.setGravity(Gravity.BOTTOM);
		yenSymbolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		yenSymbolView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.addView(yenSymbolView);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		priceTextView = new TextView(context);
		priceTextView.setLayoutParams(layoutParams);
		// This text stays until setPrice is called.
		priceTextView.setText("999");
		priceTextView.setTextColor(0xFFF37709);
		priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		priceTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.addView(priceTextView);
	}

	public void setColor(int color) {
		this.yenSymbolView.setTextColor(color);
		this.priceTextView.setTextColor(color);
	}

	/**
	 * Sets both views together, so the sign and the amount always share the same weight.
	 */
	public void setTextBold(boolean bold) {
		this.yenSymbolView.setTypeface(bold ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
		this.priceTextView.setTypeface(bold ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	public void setPrice(int price) {
		this.priceTextView.setText(String.valueOf(price));
	}

	public void setPrice(String price) {
		this.priceTextView.setText(price);
	}

	public void setPriceSize(int size) {
		// Integer division before multiplying: a size of 20 gives a 12 sp sign, and 17 gives 10
		// sp.
		this.yenSymbolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 3 * 2);
		this.priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden sign takes no space and the amount moves to the left
	 * edge.
	 */
	public void showIcon(boolean show) {
		this.yenSymbolView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

}
