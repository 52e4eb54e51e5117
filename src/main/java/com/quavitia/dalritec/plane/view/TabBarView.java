/*
 * A one-row table of five equal-width tabs that keeps a single selected index. The tabs, in order,
 * are booking, flight status, airport info, hotel and user center, with indices 0 to 4. Every tab
 * shares one touch listener, which calls selectItem with the tab's stored index when the finger
 * lifts. selectItem marks that tab, clears the other four and then notifies the registered
 * OnItemChangedListener. Tip icons on the flight-status and user-center tabs can be shown or
 * hidden from outside.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.quavitia.dalritec.plane.R;

import unnamed.OnItemChangedListener;
import unnamed.TabItemView;
import android.view.MotionEvent;

/**
 * TabBar
 *
 */
public class TabBarView extends TableLayout {

	private TabItemView bookingTab;

	private TabItemView flightStatusTab;

	private TabItemView hotelTab;

	private TabItemView airportInfoTab;

	private TabItemView userCenterTab;

	/**
	 * -1 means no tab is selected. Because every valid index is 0 to 4, the first selectItem call
	 * with a valid index never takes the "unchanged" early return.
	 */
	private int selectedIndex = -1;

	/**
	 * Null until setSelectedItemChangedListener is called; selectItem checks for null before
	 * notifying.
	 */
	private OnItemChangedListener itemChangedListener;

	/**
	 * A single instance is shared by all five tabs. It tells them apart only by the index each tab
	 * is given in initTabs, so those indices must match the case labels in selectItem.
	 */
	private View.OnTouchListener touchListener = new TabBarTouchListener(this);

	public TabBarView(Context context) {
		super(context);
		initTabs(context);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTabs(context);
	}

	private void initTabs(Context context) {
		// Stretching every column splits the bar's width evenly among the five tabs.
		this.setStretchAllColumns(true);
		this.setBackgroundResource(R.drawable.tabbar_background);

		// The single row holds all the tabs, and their left-to-right order follows the order of
		// the addView calls below.
		TableRow tableRow = new TableRow(context);
		this.addView(tableRow);

		bookingTab = new TabItemView(context);
		// Both background ids are the same selector, so selection changes only the icon and the
		// title color, not the background.
		bookingTab.setBackgroundResourceIds(R.drawable.tab_no_tip_selector,
				R.drawable.tab_no_tip_selector);
		bookingTab.setIconResourceIds(R.drawable.tab_policy_selector,
				R.drawable.tab_policy_selected);
		bookingTab.setTitleColors(getResources().getColor(
				R.color.bottom_navigation_color), getResources().getColor(
				R.color.bottom_navigation_color_blue));
		bookingTab.setTitle("机票预订");
		bookingTab.setSelectStatus(false);
		bookingTab.setTouchListener(this.touchListener);
		bookingTab.setIndex(0);
		bookingTab.hideTipIcon();
		tableRow.addView(bookingTab);

		flightStatusTab = new TabItemView(context);
		flightStatusTab.setBackgroundResourceIds(
				R.drawable.tab_no_tip_selector, R.drawable.tab_no_tip_selector);
		flightStatusTab.setIconResourceIds(R.drawable.tab_flight_selector,
				R.drawable.tab_flight_selected);
		flightStatusTab.setTitleColors(getResources().getColor(
				R.color.bottom_navigation_color), getResources().getColor(
				R.color.bottom_navigation_color_blue));
		flightStatusTab.setTitle("航班动态");
		flightStatusTab.setSelectStatus(false);
		flightStatusTab.setTouchListener(this.touchListener);
		flightStatusTab.setIndex(1);
		flightStatusTab.hideTipIcon();
		tableRow.addView(flightStatusTab);

		// Airport info is added third with index 2 and hotel fourth with index 3, which differs
		// from the field order. The index passed to setIndex is what selectItem receives.
		airportInfoTab = new TabItemView(context);
		airportInfoTab.setBackgroundResourceIds(
				R.drawable.tab_no_tip_selector, R.drawable.tab_no_tip_selector);
		airportInfoTab.setIconResourceIds(R.drawable.tab_plane_selector,
				R.drawable.tab_plane_selected);
		airportInfoTab.setTitleColors(getResources().getColor(
				R.color.bottom_navigation_color), getResources().getColor(
				R.color.bottom_navigation_color_blue));
		airportInfoTab.setTitle("机场信息");
		airportInfoTab.setSelectStatus(false);
		airportInfoTab.setTouchListener(this.touchListener);
		airportInfoTab.setIndex(2);
		airportInfoTab.hideTipIcon();
		tableRow.addView(airportInfoTab);

		hotelTab = new TabItemView(context);
		hotelTab.setBackgroundResourceIds(R.drawable.tab_no_tip_selector,
				R.drawable.tab_no_tip_selector);
		hotelTab.setIconResourceIds(R.drawable.tab_bed_selector,
				R.drawable.tab_bed_selected);
		hotelTab.setTitleColors(getResources().getColor(
				R.color.bottom_navigation_color), getResources().getColor(
				R.color.bottom_navigation_color_blue));
		hotelTab.setTitle("酒店预订");
		hotelTab.setSelectStatus(false);
		hotelTab.setTouchListener(this.touchListener);
		hotelTab.setIndex(3);
		hotelTab.hideTipIcon();
		tableRow.addView(hotelTab);

		userCenterTab = new TabItemView(context);
		userCenterTab.setBackgroundResourceIds(R.drawable.tab_no_tip_selector,
				R.drawable.tab_no_tip_selector);
		userCenterTab.setIconResourceIds(R.drawable.tab_user_selector,
				R.drawable.tab_user_selected);
		userCenterTab.setTitleColors(getResources().getColor(
				R.color.bottom_navigation_color), getResources().getColor(
				R.color.bottom_navigation_color_blue));
		userCenterTab.setTitle("个人中心");
		userCenterTab.setSelectStatus(false);
		userCenterTab.setTouchListener(this.touchListener);
		userCenterTab.setIndex(4);
		userCenterTab.hideTipIcon();
		tableRow.addView(userCenterTab);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void hideFlightStatusTipIcon() {
		flightStatusTab.hideTipIcon();
	}

	public void hideUserCenterTipIcon() {
		userCenterTab.hideTipIcon();
	}

	/**
	 * Returns true only when index is 0 to 4 and differs from the current selection. In that case
	 * it stores the index, flags exactly that tab and clears the rest, and only then calls the
	 * listener, so getSelectedIndex already returns the new value inside the callback. Example:
	 * with 1 selected, selectItem(3) selects hotel, notifies with 3 and returns true; calling
	 * selectItem(3) again returns false and does not notify.
	 */
	public boolean selectItem(int index) {
		if (selectedIndex == index) {
			return false;
		}
		switch (index) {
		case 0: {
			selectedIndex = index;
			bookingTab.setSelectStatus(true);
			flightStatusTab.setSelectStatus(false);
			airportInfoTab.setSelectStatus(false);
			hotelTab.setSelectStatus(false);
			userCenterTab.setSelectStatus(false);
			if (this.itemChangedListener != null) {
				this.itemChangedListener.onItemChanged(selectedIndex);
			}
			return true;
		}
		case 1: {
			selectedIndex = index;
			bookingTab.setSelectStatus(false);
			flightStatusTab.setSelectStatus(true);
			airportInfoTab.setSelectStatus(false);
			hotelTab.setSelectStatus(false);
			userCenterTab.setSelectStatus(false);
			if (this.itemChangedListener != null) {
				this.itemChangedListener.onItemChanged(selectedIndex);
			}
			return true;
		}
		case 2: {
			selectedIndex = index;
			bookingTab.setSelectStatus(false);
			flightStatusTab.setSelectStatus(false);
			airportInfoTab.setSelectStatus(true);
			hotelTab.setSelectStatus(false);
			userCenterTab.setSelectStatus(false);
			if (this.itemChangedListener != null) {
				this.itemChangedListener.onItemChanged(selectedIndex);
			}
			return true;
		}
		case 3: {
			selectedIndex = index;
			bookingTab.setSelectStatus(false);
			flightStatusTab.setSelectStatus(false);
			airportInfoTab.setSelectStatus(false);
			hotelTab.setSelectStatus(true);
			userCenterTab.setSelectStatus(false);
			if (this.itemChangedListener != null) {
				this.itemChangedListener.onItemChanged(selectedIndex);
			}
			return true;
		}
		case 4: {
			selectedIndex = index;
			bookingTab.setSelectStatus(false);
			flightStatusTab.setSelectStatus(false);
			airportInfoTab.setSelectStatus(false);
			hotelTab.setSelectStatus(false);
			userCenterTab.setSelectStatus(true);
			if (this.itemChangedListener != null) {
				this.itemChangedListener.onItemChanged(selectedIndex);
			}
			return true;
		}
		}
		// An index outside 0 to 4 ends here with no state change and no notification.
		return false;
	}

	public void setSelectedItemChangedListener(
			OnItemChangedListener itemChangedListener) {
		// Replaces any earlier listener; passing null stops notifications.
		this.itemChangedListener = itemChangedListener;
	}

	public void showFlightStatusTipIcon() {
		// Each tab has its own tip drawable: the flight one here and the user one for the
		// user-center tab.
		flightStatusTab.showTipIcon(R.drawable.tab_tip_icon_flight);
	}

	public void showUserCenterTipIcon() {
		userCenterTab.showTipIcon(R.drawable.tab_tip_icon_user);
	}

	/** A tab let go of under the finger becomes the selected one. */
	private static class TabBarTouchListener implements View.OnTouchListener {
		private final TabBarView bar;

		TabBarTouchListener(TabBarView bar) {
			this.bar = bar;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP selects, so a press turns into a selection when the finger lifts. The
			// instanceof check ignores any other view this listener might be attached to.
			if (event.getAction() == MotionEvent.ACTION_UP && v instanceof TabItemView) {
				bar.selectItem(((TabItemView) v).getIndex());
			}
			// Returning true for every event means the tab's own onTouchEvent never runs for these
			// touches.
			return true;
		}
	}
}
