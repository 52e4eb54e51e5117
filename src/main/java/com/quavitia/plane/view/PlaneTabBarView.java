/*
 * Builds a bar of five tabs in one table row and, once a selection is made, shows exactly one of
 * them as selected. Each tab is a TabItemView whose full-size button carries a shared touch
 * listener; a press reads the tab's index through the button's tag and passes it to selectTab.
 * selectTab restyles all five tabs, records the index and notifies the OnItemSelectedListener, but
 * only for a new index from 0 to 4. No tab is selected until the first such call, because
 * selectedIndex starts at -1.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneTabBarView extends TableLayout {

    private TabItemView searchTab;
    private TabItemView flightStatusTab;
    private TabItemView airportInfoTab;
    private TabItemView hotelTab;
    private TabItemView personalCenterTab;

    private OnItemSelectedListener itemSelectedListener;
    /**
     * -1 until the first successful selectTab, otherwise 0 to 4, matching the index each tab gets
     * in initViews.
     */
    private int selectedIndex;

    /**
     * Shared by all five tab buttons. It acts on ACTION_DOWN, so the tab switches as soon as a
     * finger lands rather than on release. Returning false leaves the event to the button, which
     * still handles its pressed state and its own click.
     */
    private OnTouchListener tabTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The view here is a tab's inner button, whose tag holds its TabItemView; only
                // views tagged that way can use this listener.
                int index = ((TabItemView) view.getTag()).getIndex();
                selectTab(index);
            }
            return false;
        }
    };

    public PlaneTabBarView(Context context) {
        super(context);
        // Set before initViews so that the first selectTab call with any valid index counts as a
        // change and notifies the listener.
        selectedIndex = -1;
        initViews(context);
    }

    public PlaneTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedIndex = -1;
        initViews(context);
    }

    private void initViews(Context context) {
        // Lets the cells of the single row spread across the full width of the bar.
        this.setStretchAllColumns(true);

        TableRow tableRow = new TableRow(context);
        this.addView(tableRow);

        // Every tab is configured in the same order: resources and colors are set before
        // setSelectStatus(false), which reads them, so the unselected look is applied from the
        // start. The value passed to setIndex is what selectTab later receives, so it must match
        // the case in selectTab that selects this tab.
        this.searchTab = new TabItemView(context);
        this.searchTab.setBackgroundResIds(R.drawable.expander, R.drawable.expander);
        this.searchTab.setIconResIds(R.drawable.plane_m_1, R.drawable.plane_m_1_s);
        this.searchTab.setTextColors(0xFFAAAAAA, 0xFF0B6AC4);
        this.searchTab.setTitle("机票搜索");
        this.searchTab.setSelectStatus(false);
        this.searchTab.setTouchListener(tabTouchListener);
        this.searchTab.setIndex(0);
        this.searchTab.hideBadge();
        tableRow.addView(this.searchTab);

        this.flightStatusTab = new TabItemView(context);
        this.flightStatusTab.setBackgroundResIds(R.drawable.expander, R.drawable.expander);
        this.flightStatusTab.setIconResIds(R.drawable.plane_m_2, R.drawable.plane_m_2_s);
        this.flightStatusTab.setTextColors(0xFFAAAAAA, 0xFF0B6AC4);
        this.flightStatusTab.setTitle("航班动态");
        this.flightStatusTab.setSelectStatus(false);
        this.flightStatusTab.setTouchListener(tabTouchListener);
        this.flightStatusTab.setIndex(1);
        this.flightStatusTab.hideBadge();
        tableRow.addView(this.flightStatusTab);

        this.airportInfoTab = new TabItemView(context);
        this.airportInfoTab.setBackgroundResIds(R.drawable.expander, R.drawable.expander);
        this.airportInfoTab.setIconResIds(R.drawable.plane_m_4, R.drawable.plane_m_4_s);
        this.airportInfoTab.setTextColors(0xFFAAAAAA, 0xFF0B6AC4);
        this.airportInfoTab.setTitle("机场信息");
        this.airportInfoTab.setSelectStatus(false);
        this.airportInfoTab.setTouchListener(tabTouchListener);
        this.airportInfoTab.setIndex(2);
        this.airportInfoTab.hideBadge();
        tableRow.addView(this.airportInfoTab);

        this.hotelTab = new TabItemView(context);
        this.hotelTab.setBackgroundResIds(R.drawable.expander, R.drawable.expander);
        this.hotelTab.setIconResIds(R.drawable.plane_m_3, R.drawable.plane_m_3_s);
        this.hotelTab.setTextColors(0xFFAAAAAA, 0xFF0B6AC4);
        this.hotelTab.setTitle("酒店预订");
        this.hotelTab.setSelectStatus(false);
        this.hotelTab.setTouchListener(tabTouchListener);
        this.hotelTab.setIndex(3);
        this.hotelTab.hideBadge();
        tableRow.addView(this.hotelTab);

        this.personalCenterTab = new TabItemView(context);
        this.personalCenterTab.setBackgroundResIds(R.drawable.expander, R.drawable.expander);
        this.personalCenterTab.setIconResIds(R.drawable.plane_m_5, R.drawable.plane_m_5_s);
        this.personalCenterTab.setTextColors(0xFFAAAAAA, 0xFF0B6AC4);
        this.personalCenterTab.setTitle("个人中心");
        this.personalCenterTab.setSelectStatus(false);
        this.personalCenterTab.setTouchListener(tabTouchListener);
        this.personalCenterTab.setIndex(4);
        this.personalCenterTab.hideBadge();
        tableRow.addView(this.personalCenterTab);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setSelectedItemChangedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns true only when the selection actually changed. Repeating the current index, or
     * passing anything outside 0 to 4, changes nothing and returns false without calling the
     * listener. Example: with tab 1 selected, selectTab(3) marks tab 3, clears the other four,
     * sets selectedIndex to 3, notifies with 3 and returns true; a second selectTab(3) returns
     * false.
     */
    public boolean selectTab(int index) {
        boolean isChanged = false;

        if (selectedIndex != index) {
            switch (index) {
                case 0:
                    selectedIndex = index;
                    searchTab.setSelectStatus(true);
                    flightStatusTab.setSelectStatus(false);
                    airportInfoTab.setSelectStatus(false);
                    hotelTab.setSelectStatus(false);
                    personalCenterTab.setSelectStatus(false);
                    // The index is stored and the tabs restyled before the listener runs, so
                    // getSelectedIndex already returns the new value inside the callback.
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(selectedIndex);
                    }

                    isChanged = true;
                    break;

                case 1:
                    selectedIndex = index;
                    searchTab.setSelectStatus(false);
                    flightStatusTab.setSelectStatus(true);
                    airportInfoTab.setSelectStatus(false);
                    personalCenterTab.setSelectStatus(false);
                    hotelTab.setSelectStatus(false);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(selectedIndex);
                    }

                    isChanged = true;
                    break;

                case 2:
                    selectedIndex = index;
                    searchTab.setSelectStatus(false);
                    flightStatusTab.setSelectStatus(false);
                    airportInfoTab.setSelectStatus(true);
                    hotelTab.setSelectStatus(false);
                    personalCenterTab.setSelectStatus(false);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(selectedIndex);
                    }

                    isChanged = true;
                    break;

                case 3:
                    selectedIndex = index;
                    searchTab.setSelectStatus(false);
                    flightStatusTab.setSelectStatus(false);
                    airportInfoTab.setSelectStatus(false);
                    hotelTab.setSelectStatus(true);
                    personalCenterTab.setSelectStatus(false);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(selectedIndex);
                    }

                    isChanged = true;
                    break;

                case 4:
                    selectedIndex = index;
                    searchTab.setSelectStatus(false);
                    flightStatusTab.setSelectStatus(false);
                    airportInfoTab.setSelectStatus(false);
                    hotelTab.setSelectStatus(false);
                    personalCenterTab.setSelectStatus(true);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(selectedIndex);
                    }

                    isChanged = true;
                    break;
            }
        }

        return isChanged;
    }

    /**
     * One tab cell: a full-size Button at the back takes the touches and shows the background, a
     * vertically centred column of icon and title sits over it, and a badge image is pinned to the
     * top right. The normal and selected resources and colors are held here until setSelectStatus
     * applies one set of them.
     */
    public static class TabItemView extends RelativeLayout {

        private Button touchButton;
        private LinearLayout contentLayout;
        private RelativeLayout iconContainer;
        private ImageView iconView;
        private TextView titleView;
        private ImageView badgeView;

        private int normalBackgroundRes;
        private int selectedBackgroundRes;

        private int normalIconRes;
        private int selectedIconRes;

        private int normalTextColor;
        private int selectedTextColor;

        /**
         * Position in the bar, read back by the bar's shared touch listener.
         */
        private int index;

        public TabItemView(Context context) {
            super(context);

            this.touchButton = new Button(context);
            this.contentLayout = new LinearLayout(context);
            this.iconContainer = new RelativeLayout(context);
            this.iconView = new ImageView(context);
            this.titleView = new TextView(context);
            this.badgeView = new ImageView(context);

            RelativeLayout.LayoutParams touchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.touchButton.setLayoutParams(touchParams);
            // The bar's touch listener only receives the button, so this tag is how it finds the
            // tab and its index.
            this.touchButton.setTag(this);
            this.addView(this.touchButton);

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.contentLayout.setLayoutParams(contentParams);
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            // Added after the button, so the icon and title draw over the button's background.
            this.addView(this.contentLayout);

            // The icon is a fixed 25 dp square centred in a full-width container, so it stays in
            // the middle of the cell whatever the cell's width.
            RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 25), AppUtils.dpToPx(context, 25));
            iconViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.iconView.setLayoutParams(iconViewParams);
            this.iconContainer.addView(iconView);
            this.iconContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            this.contentLayout.addView(this.iconContainer);

            this.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            this.titleView.setGravity(Gravity.CENTER);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            this.contentLayout.addView(this.titleView);

            // The badge sits 5 dp below the top and 15 dp in from the right edge.
            RelativeLayout.LayoutParams badgeViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            badgeViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            badgeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badgeViewParams.topMargin = AppUtils.dpToPx(context, 5);
            badgeViewParams.rightMargin = AppUtils.dpToPx(context, 15);
            this.badgeView.setLayoutParams(badgeViewParams);
            this.badgeView.setBackgroundResource(R.drawable.red);
            this.addView(this.badgeView);
        }

        public void setIndex(int value) {
            index = value;
        }

        public int getIndex() {
            return index;
        }

        public void setTouchListener(OnTouchListener listener) {
            touchButton.setOnTouchListener(listener);
        }

        public void setSelectStatus(boolean select) {
            // Reads the ids and colors given to the setters below, so those must be called first;
            // until then the ids are 0, and a zero resource id clears the background.
            touchButton.setBackgroundResource(select ? selectedBackgroundRes : normalBackgroundRes);
            // The icon is set as the image view's background, so it is stretched to fill the 25 dp
            // square.
            iconView.setBackgroundResource(select ? selectedIconRes : normalIconRes);
            titleView.setTextColor(select ? selectedTextColor : normalTextColor);
        }

        public void setBackgroundResIds(int normal, int selected) {
            normalBackgroundRes = normal;
            selectedBackgroundRes = selected;
        }

        public void setIconResIds(int normal, int selected) {
            normalIconRes = normal;
            selectedIconRes = selected;
        }

        public void setTextColors(int normal, int selected) {
            normalTextColor = normal;
            selectedTextColor = selected;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void hideBadge() {
            // INVISIBLE keeps the badge in the layout but draws nothing.
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by selectTab with the new index, and only when the selection changes.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
