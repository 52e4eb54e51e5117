package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

import unnamed.AirlinesDatabaseHelper;
import unnamed.CoTabClickListener;
import unnamed.FilterBox;
import unnamed.FilterCompleteCallback;
import unnamed.FilterItem;
import unnamed.FilterPagerAdapter;
import unnamed.HideRunnable;
import unnamed.PageChangeListener;
import unnamed.ResetClickListener;
import unnamed.ScrollEndHandler;
import unnamed.ScrollEndPageListener;
import unnamed.TimeTabClickListener;

/**
 * 
 * 航班列表过滤控件
 * 
 */

public class FlightListFilterView extends FrameLayout implements PageChangeListener {

	private Context context;
	private ViewPager viewPager;
	private LinearLayout timeTabLayout;
	private LinearLayout coTabLayout;
	private FilterPagerAdapter adapter;
	private FilterCompleteCallback completeListener;
	private ScrollEndPageListener scrollEndPageListener;

	/**
	 * Index 0 of both item lists is always the checked "不限" entry, added before any real value.
	 */
	private ArrayList<FilterItem> timeItems = new ArrayList<FilterItem>();
	private ArrayList<FilterItem> coItems = new ArrayList<FilterItem>();
	private ArrayList<FilterBox> timeBoxes = new ArrayList<FilterBox>();
	private ArrayList<FilterBox> coBoxes = new ArrayList<FilterBox>();

	private View.OnClickListener timeTabListener = new TimeTabClickListener(FlightListFilterView.this);
	private View.OnClickListener coTabListener = new CoTabClickListener(FlightListFilterView.this);
	private View.OnClickListener resetListener = new ResetClickListener(FlightListFilterView.this);
	private View anchorView;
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

		// The pager keeps its own listener, and this view also receives page changes below.
		viewPager.setScrollEndPageListener(new ScrollEndHandler(FlightListFilterView.this));

		adapter = new FilterPagerAdapter(FlightListFilterView.this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(FlightListFilterView.this);
		// Time items come from resources at construction. Airline items stay empty until
		// updateFilterCoItems is called.
		updateFilterTimeItems();
	}

	/**
	 * 获取筛选后的航空公司列表
	 */
	public ArrayList<FilterItem> getSelectedFilterCoItems() {
		ArrayList<FilterItem> list = new ArrayList<FilterItem>();
		// Starts at 1 to skip "不限", so the result holds only concrete choices and is empty when
		// none is checked.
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
		// Posted to the pager, so it runs on a later pass of the UI message loop, not within this
		// call.
		viewPager.post(new HideRunnable(FlightListFilterView.this));
	}

	/**
	 * 判断控件是否正在显示
	 */
	public boolean isShowing() {
		// Both INVISIBLE and GONE count as not showing.
		if (getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Page 0 is the hiding page. When the pager reports state 0 while on it, the whole view
		// turns invisible.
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
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			// Scrolls to page 1 with animation. This runs only when the view was not already
			// visible.
			viewPager.setCurrentItem(1, true);
		}
	}

	/**
	 * 更新航班筛选列表中的航空公司
	 */
	public void updateFilterCoItems(ArrayList<String> coStrings) {
		coItems.clear();
		FilterItem item = new FilterItem(FlightListFilterView.this);
		item.text = "不限";
		item.checked = true;
		coItems.add(item);
		for (String co : coStrings) {
			item = new FilterItem(FlightListFilterView.this);
			// The helper is opened and closed around every lookup. Airline items start unchecked.
			AirlinesDatabaseHelper helper = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(context);
			helper.open();
			item.text = helper.getShortNameWithCode(co);
			helper.close();
			coItems.add(item);
		}
		// The pager gets a new adapter after every rebuild of the lists.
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
		// A null list leaves that group's checks as they are. An empty list checks only the box at
		// index 0.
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
						// Matching is by displayed text: a string with no matching box is ignored,
						// and a duplicate just checks the same box again.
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
						// Codes go through the same short-name lookup used for the item texts, so
						// boxes are matched by display name.
						if (box.getText().equals(helper.getShortNameWithCode(co))) {
							box.setCheck(true);
						}
					}
				}
				helper.close();
			}
		}
	}
}
