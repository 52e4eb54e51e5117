/*
 * Shows a price as a small ¥ symbol followed by the amount in one horizontal row, both grey by
 * default and sized 10sp and 17sp. Setters change the two text views together or separately, and
 * applyPriceSize scales the symbol against the price size.
 */
package com.quavitia.core.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.core.util.AppUtils;

public class KxPriceView extends LinearLayout{
	
	private TextView symbolView;
	private TextView priceView;

	public KxPriceView(Context context) {
		super(context);
		initViews(context);
	}

	public KxPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context) {
		setOrientation(HORIZONTAL);
		
		// The symbol is as tall as the row and sits at its bottom, with a 2dp gap before the
		// price.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = AppUtils.dpToPx(context, 2);
        params.gravity = Gravity.BOTTOM;
        
		symbolView = new TextView(context);
		symbolView.setLayoutParams(params);
		symbolView.setText("¥");
		symbolView.setTextColor(0xff666666);
		symbolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		// Text gravity is set to bottom after the first layout pass. The listener then removes
		// itself, so this runs once per view.
		symbolView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				symbolView.setGravity(Gravity.BOTTOM);
				
				//只需执行一次，执行后移除监听器
				symbolView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		addView(symbolView);
		
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        
        priceView = new TextView(context);
		priceView.setLayoutParams(params2);
		// The price reads 999 until setPrice is called.
		priceView.setText("999");
		priceView.setTextColor(0xff666666);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
		addView(priceView);
	}
	
	
	public void setSymbolVisible(boolean visible) {
		symbolView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setTextBold(boolean isBold) {
		// Only the price text changes weight; the symbol keeps its style.
		priceView.setTypeface(isBold ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	
	public void setColor(int color) {
		symbolView.setTextColor(color);
		priceView.setTextColor(color);
	}
	
	public void setPriceSize(int tsize) {
		applyPriceSize(tsize, false);
	}

	//sameSize为false时符号为价格文字大小的2/3，否则两者相同
	public void applyPriceSize(int tsize, boolean sameSize) {
		if (!sameSize) {
			// Division is in double, so 18 gives a 12sp symbol and 17 gives about 11.33sp.
			symbolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (tsize / 3.0 * 2.0));
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsize);
		} else {
			symbolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsize);
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsize);
		}
	}
	
	public void setPrice(String text) {
		priceView.setText(text);
	}
	
	public void setPrice(int price) {
		// Shown as a plain integer string, with no grouping or decimals.
		priceView.setText(String.valueOf(price));
	}

}
