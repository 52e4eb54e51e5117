/*
 * Renders one day's tab in the date strip: a date-with-weekday label, a price below it, and a
 * transparent full-size button on top that takes the clicks. setQushiPrice fills the date and
 * price from a CardExpiry, setPriceText updates only the price, and setSelectedStyle swaps the
 * background and price color. The year and date text also form the key the strip uses to find this
 * tab.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxPriceView;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.bean.CardExpiry;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;

public class PriceDateTab extends RelativeLayout {

	/**
	 * Placeholder date and price shown until setQushiPrice supplies real values.
	 */
	private String dateText = "3月23日";
	private String dateWithWeek = dateText + " 周日";
	private int year;
	private String priceText = "搜索";
	private boolean selected;
	private Button clickButton;
	private KxPriceView priceView;
	private TextView dateLabel;
	private int scrollMidX;

	public PriceDateTab(Context context) {
		super(context);
		initViews(context);
	}

	public void setQushiPrice(CardExpiry expiry) {
		if (expiry != null) {
			// Tagging the button with the expiry lets a click listener recover the day from the
			// clicked view.
			clickButton.setTag(expiry);
			this.year = expiry.year;
			this.dateText = expiry.date;
			Calendar calendar = DateUtils.getGmt8Calendar();
			// Calendar months are zero-based, hence month - 1.
			calendar.set(expiry.year, expiry.month - 1, expiry.day);
			// The weekday is computed from the date itself, and StringUtils.weekdayName turns the
			// DAY_OF_WEEK value into a label.
			dateWithWeek = dateText + " "
					+ StringUtils.weekdayName(calendar
							.get(Calendar.DAY_OF_WEEK));
			setPriceText(expiry.price);
		}
	}

	public int getScrollMidX() {
		return scrollMidX;
	}

	public void setScrollMidX(int scrollMidX) {
		this.scrollMidX = scrollMidX;
	}

	public void setPriceText(String priceText) {
		boolean isEmpty = StringUtils.isEmpty(priceText);
		// An empty price shows the placeholder and hides the currency symbol. The date label is
		// refreshed here too, so the weekday text appears once setQushiPrice has run.
		this.priceText = isEmpty ? "搜索" : priceText;
		dateLabel.setText(dateWithWeek);
		priceView.setPrice(this.priceText);
		priceView.setSymbolVisible(!isEmpty);
	}

	public String getDateString() {
		// Must match the key format DateStripView builds for lookups: year, 年, then the month and
		// day text.
		return year + "年" + dateText;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Clicks go to the overlay button, which is added last and fills the tab, so it sits on
		// top and receives touches.
		clickButton.setOnClickListener(listener);
	}

	@SuppressWarnings("deprecation")
	public void setSelectedStyle(boolean selected) {
		this.selected = selected;
		setBackgroundResource(selected ? R.drawable.plane_tabbg_select
				: R.drawable.plane_tabbg1);
		// Orange when selected; otherwise the same grey as the date label.
		priceView.setColor(selected ? 0xFFF37709 : 0xFF666666);
	}

	@SuppressWarnings("deprecation")
	private void initViews(Context cxt) {
		setBackgroundResource(R.drawable.plane_tabbg1);

		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(cxt, 20.0f));
		clp.topMargin = AppUtils.dpToPx(cxt, 3.0f);
		clp.addRule(CENTER_HORIZONTAL);
		dateLabel = new TextView(cxt);
		dateLabel.setLayoutParams(clp);
		dateLabel.setTextColor(0xFF666666);
		dateLabel.setText(dateWithWeek);
		dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		addView(dateLabel);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(CENTER_HORIZONTAL);
		rllp.topMargin = AppUtils.dpToPx(cxt, 17.0f);

		priceView = new KxPriceView(cxt);
		priceView.setLayoutParams(rllp);
		priceView.setPrice(priceText);
		priceView.setTextBold(false);
		priceView.applyPriceSize(13, true);

		addView(priceView);

		RelativeLayout.LayoutParams nrllp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		clickButton = new Button(cxt);
		clickButton.setLayoutParams(nrllp);
		clickButton.setBackgroundResource(R.drawable.expander);
		addView(clickButton);
	}
}
