/*
 * Holds a slide-in filter panel for flight lists inside a two-page pager. Page 0 is an empty view;
 * page 1 is the panel, with departure-period and airline tabs, check boxes, reset and confirm.
 * show() makes the frame visible and scrolls to page 1. Confirming, a hide() call or a swipe that
 * settles on page 0 returns to the empty page and makes the frame invisible. Checked state lives
 * in timeItems and coItems. Each update method rebuilds these lists and installs a new adapter,
 * whose page 1 recreates the FilterBox lists from them. The confirm button reports the checked
 * items to the FilterCompleteCallback.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

import unnamed.AirlinesDatabaseHelper;
import unnamed.FilterCompleteCallback;
import unnamed.PageChangeListener;
import unnamed.ScrollEndPageListener;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

/**
 * 
 * 航班列表过滤控件
 * 
 */

public class FlightListFilterView extends FrameLayout implements PageChangeListener {

	private Context context;
	/**
	 * Resolved from this package, since no ViewPager is imported; it reports the page a scroll
	 * ends on.
	 */
	private ViewPager viewPager;
	private LinearLayout timeTabLayout;
	private LinearLayout coTabLayout;
	private FilterPagerAdapter adapter;
	private FilterCompleteCallback completeListener;
	private ScrollEndPageListener scrollEndPageListener;

	/**
	 * After any update method, index 0 of each item list is the "不限" entry. The box lists hold the
	 * check boxes of the current panel page, index for index with the items, and stay empty until
	 * that page is built.
	 */
	private ArrayList<FilterItem> timeItems = new ArrayList<FilterItem>();
	private ArrayList<FilterItem> coItems = new ArrayList<FilterItem>();
	private ArrayList<FilterBox> timeBoxes = new ArrayList<FilterBox>();
	private ArrayList<FilterBox> coBoxes = new ArrayList<FilterBox>();

	/**
	 * Created at field initialisation, before the constructor body runs, so the adapter can give
	 * the same listener objects to every rebuilt page.
	 */
	private View.OnClickListener timeTabListener = new TimeTabClickListener(FlightListFilterView.this);
	private View.OnClickListener coTabListener = new CoTabClickListener(FlightListFilterView.this);
	private View.OnClickListener resetListener = new ResetClickListener(FlightListFilterView.this);
	private View anchorView;
	/**
	 * Last selected page; it is read together with the scroll state to tell when the panel has
	 * been swiped away.
	 */
	private int currentPage;

	public FlightListFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}

	public FlightListFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	public FlightListFilterView(Context context) {
		super(context);
		setupViews(context);
	}

	/**
	 * 初始化view
	 */
	private void setupViews(Context context) {
		this.context = context;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPager = new ViewPager(FlightListFilterView.this.context);
		viewPager.setLayoutParams(lp);
		viewPager.setId(551169);
		addView(viewPager);

		viewPager.setScrollEndPageListener(new ScrollEndHandler(FlightListFilterView.this));

		adapter = new FilterPagerAdapter(FlightListFilterView.this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(FlightListFilterView.this);
		// Fills the period list from the time string array, which also installs a fresh adapter;
		// the airline list stays empty, with no "不限" entry, until updateFilterCoItems runs.
		updateFilterTimeItems();
	}

	/**
	 * 获取筛选后的航空公司列表
	 */
	public ArrayList<FilterItem> getSelectedFilterCoItems() {
		ArrayList<FilterItem> list = new ArrayList<FilterItem>();
		// Starts at 1 to skip "不限", so when only that entry is checked the result is empty.
		for (int i = 1; i < coItems.size(); i++) {
			FilterItem item = coItems.get(i);
			if (item.checked) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 获取筛选后的时间列表
	 */
	public ArrayList<FilterItem> getSelectedFilterTimeItems() {
		ArrayList<FilterItem> list = new ArrayList<FilterItem>();
		for (int i = 1; i < timeItems.size(); i++) {
			FilterItem item = timeItems.get(i);
			if (item.checked) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 隐藏控件
	 */
	public void hide() {
		viewPager.post(new HideRunnable(FlightListFilterView.this));
	}

	/**
	 * 判断控件是否正在显示
	 */
	public boolean isShowing() {
		// GONE and INVISIBLE both count as not showing.
		if (getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Hides the frame when the scroll state becomes 0 while page 0 is selected, that is, after
		// the panel has been swiped away; ScrollEndHandler does the same from the pager's own
		// callback.
		if ((currentPage == 0) && (state == 0)) {
			setVisibility(INVISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	/**
	 * 设置完成回调
	 * @param completeListener 回调实例
	 */
	public void setCompleteListener(FilterCompleteCallback completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * 设置viewPager滚动到任一页的监听
	 */
	public void setScrollEndPageListener(ScrollEndPageListener scrollEndPageListener) {
		this.scrollEndPageListener = scrollEndPageListener;
	}

	/**
	 * 显示控件
	 */
	public void show() {
		// Does nothing if the frame is already visible, so repeated calls do not restart the
		// slide; the smooth scroll from page 0 to page 1 brings the panel in.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(1, true);
		}
	}

	/**
	 * 更新航班筛选列表中的航空公司
	 */
	public void updateFilterCoItems(ArrayList<String> coStrings) {
		// coStrings must be non-null; every call leaves only "不限" checked, because all the items
		// are new.
		coItems.clear();
		FilterItem item = new FilterItem(FlightListFilterView.this);
		item.text = "不限";
		item.checked = true;
		coItems.add(item);
		for (String co : coStrings) {
			item = new FilterItem(FlightListFilterView.this);
			// The helper is fetched, opened and closed once per code, and each code is shown by
			// the short name it maps to.
			AirlinesDatabaseHelper helper = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(context);
			helper.open();
			item.text = helper.getShortNameWithCode(co);
			helper.close();
			coItems.add(item);
		}
		// A new adapter makes the pager rebuild page 1, so fresh boxes pick up the new items.
		adapter = new FilterPagerAdapter(FlightListFilterView.this);
		viewPager.setAdapter(adapter);
	}

	/**
	 * 更新航班筛选列表中的时间
	 */
	public void updateFilterTimeItems() {
		String[] timeArray = context.getResources().getStringArray(R.array.time);
		ArrayList<String> timeList = new ArrayList<String>();
		for (String str : timeArray) {
			timeList.add(str);
		}
		updateFilterTimeItems(timeList);
	}

	/**
	 * 换新航班筛选列表中的时间
	 */
	public void updateFilterTimeItems(ArrayList<String> timeStrings) {
		timeItems.clear();
		FilterItem item = new FilterItem(FlightListFilterView.this);
		item.text = "不限";
		item.checked = true;
		timeItems.add(item);

		for (String timeRange : timeStrings) {
			item = new FilterItem(FlightListFilterView.this);
			item.text = timeRange;
			timeItems.add(item);
		}
		adapter = new FilterPagerAdapter(FlightListFilterView.this);
		viewPager.setAdapter(adapter);
	}

	/**
	 * 更新时间、航空公司的选中状态
	 */
	public void updateSelectedItems(ArrayList<String> timeStrings, ArrayList<String> coStrings) {
		// A null list leaves its group untouched; an empty list checks only "不限"; otherwise each
		// box whose label equals a given string is checked. Airline codes are first turned into
		// their short names to match the labels. The box lists are filled only when page 1 is
		// built, so that page must exist before an empty list is passed.
		if (timeStrings != null) {
			for (int i = 0; i < timeBoxes.size(); i++) {
				timeBoxes.get(i).setCheck(false);
			}
			if (timeStrings.size() == 0) {
				timeBoxes.get(0).setCheck(true);
			} else {
				for (String time : timeStrings) {
					for (int i = 0; i < timeBoxes.size(); i++) {
						FilterBox box = timeBoxes.get(i);
						if (box.getText().equals(time)) {
							box.setCheck(true);
						}
					}
				}
			}
		}
		if (coStrings != null) {
			for (int i = 0; i < coBoxes.size(); i++) {
				coBoxes.get(i).setCheck(false);
			}
			if (coStrings.size() == 0) {
				coBoxes.get(0).setCheck(true);
			} else {
				AirlinesDatabaseHelper helper = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(context);
				helper.open();
				for (String co : coStrings) {
					for (int i = 0; i < coBoxes.size(); i++) {
						FilterBox box = coBoxes.get(i);
						if (box.getText().equals(helper.getShortNameWithCode(co))) {
							box.setCheck(true);
						}
					}
				}
				helper.close();
			}
		}
	}

	/** A choice of the filter: its text and whether it is checked. */
	public static class FilterItem {
		public String text = "";
		public boolean checked;

		public FilterItem(FlightListFilterView view) {
		}
	}

	/** The check box of a choice; "不限" (index 0) and the other choices exclude each other. */
	public static class FilterBox extends CheckBox {
		private final FilterItem item;

		FilterBox(Context context, final FilterItem item, final ArrayList<FilterBox> group) {
			super(context);
			this.item = item;
			setText(item.text);
			setChecked(item.checked);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs after CheckBox has toggled itself, so isChecked() is the new state,
					// which is copied into the item. Checking "不限" clears every other box, and
					// afterwards "不限" is checked exactly when no other box is. E.g. with "不限" on,
					// checking a period turns "不限" off; unchecking the last period turns it back
					// on; and unchecking "不限" while nothing else is checked leaves it checked.
					boolean first = group.indexOf(FilterBox.this) == 0;
					setCheck(isChecked());
					boolean anyOther = false;
					for (int i = 1; i < group.size(); i++) {
						if (first && isChecked()) {
							group.get(i).setCheck(false);
						}
						anyOther |= group.get(i).item.checked;
					}
					group.get(0).setCheck(!anyOther);
				}
			});
		}

		/**
		 * Keeps the item, which the getters read, in step with the visible box.
		 */
		public void setCheck(boolean checked) {
			item.checked = checked;
			setChecked(checked);
		}

		public String getTextString() {
			return item.text;
		}
	}

	/**
	 * Two pages: an empty one (scrolling to it hides the panel) and the panel: the period and
	 * airline tabs with their choices, reset and confirm.
	 */
	private static class FilterPagerAdapter extends PagerAdapter {
		private final FlightListFilterView view;

		FilterPagerAdapter(FlightListFilterView view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View page, Object object) {
			return page == object;
		}

		private LinearLayout boxes(ArrayList<FilterItem> items, ArrayList<FilterBox> boxes) {
			LinearLayout layout = new LinearLayout(view.context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Cleared first, so indexOf in FilterBox matches the item index on the page now being
			// built.
			boxes.clear();
			for (FilterItem item : items) {
				FilterBox box = new FilterBox(view.context, item, boxes);
				boxes.add(box);
				layout.addView(box);
			}
			return layout;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page;
			if (position == 0) {
				page = new View(view.context);
			} else {
				LinearLayout panel = new LinearLayout(view.context);
				panel.setOrientation(LinearLayout.VERTICAL);
				panel.setBackgroundColor(Color.WHITE);
				LinearLayout tabs = new LinearLayout(view.context);
				Button timeTab = new Button(view.context);
				timeTab.setText("起飞时间");
				timeTab.setOnClickListener(view.timeTabListener);
				Button coTab = new Button(view.context);
				coTab.setText("航空公司");
				coTab.setOnClickListener(view.coTabListener);
				tabs.addView(timeTab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				tabs.addView(coTab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				panel.addView(tabs);
				ScrollView scroll = new ScrollView(view.context);
				LinearLayout lists = new LinearLayout(view.context);
				lists.setOrientation(LinearLayout.VERTICAL);
				// Each build replaces both tab layouts and both box lists on the outer view; the
				// tab listeners and updateSelectedItems then use these.
				view.timeTabLayout = boxes(view.timeItems, view.timeBoxes);
				view.coTabLayout = boxes(view.coItems, view.coBoxes);
				// The period list shows first, and the tab buttons switch which of the two lists
				// is visible.
				view.coTabLayout.setVisibility(View.GONE);
				lists.addView(view.timeTabLayout);
				lists.addView(view.coTabLayout);
				scroll.addView(lists);
				panel.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
				LinearLayout buttons = new LinearLayout(view.context);
				buttons.setGravity(Gravity.CENTER);
				Button reset = new Button(view.context);
				reset.setText("重置");
				reset.setOnClickListener(view.resetListener);
				Button done = new Button(view.context);
				done.setText("确定");
				done.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports the checked items without "不限", then hides the panel even if no
						// callback is set.
						if (view.completeListener != null) {
							view.completeListener.onFilterComplete(view.getSelectedFilterTimeItems(),
									view.getSelectedFilterCoItems());
						}
						view.hide();
					}
				});
				buttons.addView(reset, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				buttons.addView(done, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				panel.addView(buttons);
				page = panel;
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** Shows the period choices. */
	private static class TimeTabClickListener implements View.OnClickListener {
		private final FlightListFilterView view;

		TimeTabClickListener(FlightListFilterView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Null until page 1 is first built; both layouts are set together, so checking one
			// covers both.
			if (view.timeTabLayout != null) {
				view.timeTabLayout.setVisibility(View.VISIBLE);
				view.coTabLayout.setVisibility(View.GONE);
			}
		}
	}

	/** Shows the airline choices. */
	private static class CoTabClickListener implements View.OnClickListener {
		private final FlightListFilterView view;

		CoTabClickListener(FlightListFilterView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (view.timeTabLayout != null) {
				view.timeTabLayout.setVisibility(View.GONE);
				view.coTabLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Back to "不限" in both lists. */
	private static class ResetClickListener implements View.OnClickListener {
		private final FlightListFilterView view;

		ResetClickListener(FlightListFilterView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Two empty lists check only "不限" in both groups; only the boxes and items change, and
			// the callback hears nothing until confirm.
			view.updateSelectedItems(new ArrayList<String>(), new ArrayList<String>());
		}
	}

	/** Turns to the empty page and hides the panel. */
	private static class HideRunnable implements Runnable {
		private final FlightListFilterView view;

		HideRunnable(FlightListFilterView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// Jumps to page 0 without animation, so the next show() slides in from the empty page
			// again; posting to the pager's queue runs this after the current click finishes.
			view.viewPager.setCurrentItem(0, false);
			view.setVisibility(INVISIBLE);
		}
	}

	/** A scroll that rests on the empty page hides the panel; the owner is told the page. */
	private static class ScrollEndHandler implements ScrollEndPageListener {
		private final FlightListFilterView view;

		ScrollEndHandler(FlightListFilterView view) {
			this.view = view;
		}

		@Override
		public void onScrollEndPage(int page) {
			// The owner's listener is told about every page, not only page 0.
			if (page == 0) {
				view.setVisibility(INVISIBLE);
			}
			if (view.scrollEndPageListener != null) {
				view.scrollEndPageListener.onScrollEndPage(page);
			}
		}
	}
}
