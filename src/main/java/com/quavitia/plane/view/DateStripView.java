/*
 * Builds a horizontally scrolling strip of date tabs, one for each day from today to the end of
 * the second following month, and lets callers select a day, fill in prices and listen for taps.
 * Tabs are indexed in a map by a year年month月day日 key, which both updatePrices and selection use to
 * find a tab. After the first layout, the tabs are resized so about four and a half fit across the
 * view. Each tab's centering scroll offset is then stored, and any selection made earlier is
 * applied again and scrolled to the middle.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.bean.CardExpiry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DateStripView extends HorizontalScrollView {
	private LinearLayout container;
	/**
	 * Maps each tab's getDateString key to the tab itself; it is filled once in initView.
	 */
	private HashMap<String, PriceDateTab> itemsByDate = new HashMap<String, PriceDateTab>();
	private String selectedDate = "";
	/**
	 * Lookup key derived from the last date passed to selectDateAndRun; it is used again after the
	 * first layout.
	 */
	private String selectedDateKey;
	private PriceDateTab selectedItem;
	private int viewWidth;

	public DateStripView(Context context) {
		super(context);
		initView(context);
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public void updatePrices(ArrayList<CardExpiry> expiries) {
		if (expiries != null && expiries.size() > 0) {
			for (int i = 0; i < expiries.size(); i++) {
				CardExpiry expiry = expiries.get(i);
				// The key is built the same way as PriceDateTab.getDateString, with a one-based
				// month, so an expiry for a day outside the strip finds no tab and is skipped.
				PriceDateTab dateTab = itemsByDate.get((expiry.year + "年" + expiry.month + "月" + expiry.day + "日"));
				if (dateTab != null) {
					dateTab.setPriceText(expiry.price);
				}
			}
		}
	}

	public PriceDateTab getCurrentSelectedDate() {
		return selectedItem;
	}

	public void selectDate(String date) {
		selectDateAndRun(date, null);
	}

	/**
	 * Shared between selectDateAndRun and the scroll runnable it posts. The runnable reads this
	 * field when it runs, so the latest selection decides where the strip scrolls.
	 */
	PriceDateTab scrollTarget = null;

	public void selectDateAndRun(String date, Runnable run) {
		selectedDate = date;
		if (date != null) {
			String[] parts = date.split("-");
			// A value with exactly two hyphens is rewritten into the tab key form; anything else,
			// such as a key already in that form, is used as is. The parts are copied verbatim, so
			// month and day must have no leading zeros to match.
			selectedDateKey = parts.length == 3 ? parts[0] + "年" + parts[1] + "月" + parts[2] + "日" : date;
			for (int i = 0; i < container.getChildCount(); i++) {
				scrollTarget = (PriceDateTab) container.getChildAt(i);
				if (scrollTarget != null) {
					scrollTarget.setSelectedStyle(false);
				}
			}
			scrollTarget = itemsByDate.get(selectedDateKey);
			if (scrollTarget != null) {
				scrollTarget.setSelectedStyle(true);
				// The scroll is posted so it runs on the UI thread after pending layout, when
				// scroll offsets are set. The caller's runnable is posted next, so it runs after
				// the scroll starts.
				post(new Runnable() {

					@Override
					public void run() {
						if (scrollTarget != null) {
							smoothScrollTo(scrollTarget.getScrollMidX(), 0);
						}
					}
				});
				if (run != null) {
					post(run);
				}
				// Only a matched date updates selectedItem; an unknown date clears every highlight
				// but keeps the old item.
				selectedItem = scrollTarget;
			}
		}
	}

	public void setItemClickListener(OnClickListener listener) {
		for (int i = 0; i < container.getChildCount(); i++) {
			PriceDateTab item = (PriceDateTab) container.getChildAt(i);
			if (item != null) {
				item.setOnClickListener(listener);
			}
		}
	}

	private int getShowDayCount() {
		Calendar calendar = DateUtils.getGmt8Calendar();
		// Counts the days left in this month, including today, then adds two full following
		// months. For example, day 30 of a 31-day month gives 2, and adding 28 and 31 gives 61.
		int size = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1;
		for (int i = 0; i < 2; i++) {
			calendar.add(Calendar.MONTH, 1);
			int thisMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			size += thisMonthDays;
		}

		return size;
	}

	private void initView(Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setScrollbarFadingEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
		itemsByDate.clear();
		Calendar calendar = DateUtils.getGmt8Calendar();
		for (int i = 0; i < getShowDayCount(); i++) {
			CardExpiry item = new CardExpiry();
			item.year = calendar.get(Calendar.YEAR);
			item.month = calendar.get(Calendar.MONTH) + 1;
			item.day = calendar.get(Calendar.DAY_OF_MONTH);
			item.date = item.month + "月" + item.day + "日";
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			PriceDateTab itemView = new PriceDateTab(context);
			itemView.setQushiPrice(item);
			// 60dp is a temporary width; onGlobalLayout replaces it once the strip's own width is
			// known.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 60.0f), LayoutParams.MATCH_PARENT));
			container.addView(itemView);
			itemsByDate.put(itemView.getDateString(), itemView);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				viewWidth = getWidth();
				// The listener is removed at once, so the sizing runs only on the first layout.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int childWidth = (int) (viewWidth / 9.0f * 2);
				for (int i = 0; i < container.getChildCount(); i++) {
					PriceDateTab tab = (PriceDateTab) container.getChildAt(i);
					// Offset that centers tab i. With a viewWidth of 900, childWidth is 200 and
					// tab 3 gets 600 − 350 = 250, which places it at 350–550, centered on 450.
					tab.setScrollMidX(i * childWidth - (viewWidth - childWidth) / 2);
					tab.setLayoutParams(new LinearLayout.LayoutParams(childWidth, LayoutParams.MATCH_PARENT));
				}
				// Applies a selection made before layout again, now with real offsets. The key
				// form is passed back, so getSelectedDate then returns it; if nothing was selected
				// the key is null and nothing is highlighted.
				selectDate(selectedDateKey);
			}
		});
	}
}
