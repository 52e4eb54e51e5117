/*
 * Hosts the two search tabs of a status screen: a route panel with departure, arrival and date,
 * and a flight-number panel with a date, switched by two tab buttons and a sliding selector.
 * initViews inflates the layout, finds the child views, wires the listeners and restores the last
 * departure, arrival and flight number from shared preferences, then shows the route tab. The city
 * and flight-number setters write to preferences before updating the child view, so the values
 * survive a restart. The search buttons forward to listeners that the host screen sets, and the
 * static accessors expose private state to code holding only a reference to this view.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.R;
import android.view.MotionEvent;


public class TabContentStatusView extends RelativeLayout {
    private TabSelectorView selector;
    private Button leftTabButton;
    private Button rightTabButton;
    private TabSearchInputView searchInput;
    private TabFnInputView fnInput;
    /**
     * -1 matches no tab, so the first selectTab call in initViews always passes the same-tab check
     * and paints both buttons.
     */
    private int currentTab = -1;
    private Context context;
    /**
     * Set by the host screen through setFnSearchClickListener and null until then; the nested
     * search listener checks for null before calling it.
     */
    private OnClickListener fnSearchClickListener;
    /**
     * Same contract as fnSearchClickListener, but for the route search button.
     */
    private OnClickListener departArriveSearchClickListener;
    /**
     * Stays null when getSharedPreferences returns null; every city and flight-number setter
     * writes through it.
     */
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;

    public TabContentStatusView(Context context) {
        super(context);
        initViews(context);
    }

    public TabContentStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TabContentStatusView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so these listeners already exist when initViews attaches them.
     */
    private OnTouchListener tabTouchListener = new TabTouchListener(this);
    private OnClickListener swapClickListener = new SwapClickListener(this);
    private OnClickListener searchClickListener = new FnSearchClickListener(
            this);

    // Accessors used by the listener classes.
    public static Context contextOf(TabContentStatusView view) {
        return view.context;
    }

    /**
     * Static twin of the private selectTab; index and animate pass through unchanged.
     */
    public static void selectTab(TabContentStatusView view, int index, boolean animate) {
        view.selectTab(index, animate);
    }

    public static void startIntent(TabContentStatusView view, Intent intent) {
        view.startIntent(intent);
    }

    public static SharedPreferences.Editor preferencesEditorOf(TabContentStatusView view) {
        return view.preferencesEditor;
    }

    public static TabSearchInputView searchInputOf(TabContentStatusView view) {
        return view.searchInput;
    }

    public static int currentTabOf(TabContentStatusView view) {
        return view.currentTab;
    }

    public static OnClickListener departArriveSearchClickListenerOf(TabContentStatusView view) {
        return view.departArriveSearchClickListener;
    }

    public static TabFnInputView fnInputOf(TabContentStatusView view) {
        return view.fnInput;
    }

    public static OnClickListener fnSearchClickListenerOf(TabContentStatusView view) {
        return view.fnSearchClickListener;
    }

    private void initViews(Context context) {
        this.context = context;

        // MODE_PRIVATE keeps the file to this app; the keys DEPART, ARRIVE and FN are shared with
        // the setters below.
        this.preferences = this.context.getSharedPreferences(
                "STATUS_INPUT_DATA",
                Context.MODE_PRIVATE);
        if (this.preferences != null) {
            this.preferencesEditor = this.preferences.edit();
        }

        View root = LayoutInflater.from(context).inflate(
                R.layout.include_tabcontent_status, null);
        // The inflated tree must be attached here, before the later findViewById calls on this
        // view, or they could not reach its buttons.
        addView(root);

        leftTabButton = (Button) root
                .findViewById(R.id.tabcontent_status_button_tableft);
        rightTabButton = (Button) root
                .findViewById(R.id.tabcontent_status_button_tabright);

        // One listener serves both buttons and tells them apart by identity against
        // rightTabButton.
        leftTabButton.setOnTouchListener(tabTouchListener);
        rightTabButton.setOnTouchListener(tabTouchListener);

        selector = (TabSelectorView) root
                .findViewById(R.id.tabcontent_status_selector);
        searchInput = (TabSearchInputView) root
                .findViewById(R.id.tabcontent_status_searchinput);
        fnInput = (TabFnInputView) root
                .findViewById(R.id.tabcontent_status_fninput);

        searchInput.setSwapClickListener(swapClickListener);

        Button departArriveSearchButton = (Button) findViewById(R.id.tabcontent_status_searchinput_button_search);
        departArriveSearchButton
                .setOnClickListener(new StatusSearchClickListener(this));

        Button fnSearchButton = (Button) findViewById(R.id.tabcontent_status_fninput_button_search);
        // The flight-number button goes through searchClickListener, which stores the typed number
        // before forwarding to fnSearchClickListener.
        fnSearchButton.setOnClickListener(searchClickListener);

        // Restores the last saved values, falling back to built-in defaults for keys never
        // written; they go straight to the children, so nothing is written back here.
        if (this.preferences != null) {
            this.searchInput.setDepart(this.preferences.getString(
                    "DEPART", "北京"));
            this.searchInput.setArrive(this.preferences.getString(
                    "ARRIVE", "上海"));
            this.fnInput.setFn(this.preferences.getString("FN",
                    "CA1501"));
        }

        selectTab(0, false);

    }

    /**
     * Only 0 (route) and 1 (flight number) are handled; any other index, or the tab already shown,
     * changes nothing, so repeated touches do not replay the slide.
     */
    private void selectTab(int index, boolean animate) {
        if (currentTab != index) {
            switch (index) {
            case 0: {
                currentTab = index;
                leftTabButton.setTextColor(getResources().getColor(
                        R.color.tab_tabbutton_text_color_active));
                rightTabButton.setTextColor(getResources().getColor(
                        R.color.tab_tabbutton_text_color_normal));
                searchInput.show(animate);
                fnInput.hide(animate);
                selector.showLeft();
                break;
            }
            case 1: {
                currentTab = index;
                leftTabButton.setTextColor(getResources().getColor(
                        R.color.tab_tabbutton_text_color_normal));
                rightTabButton.setTextColor(getResources().getColor(
                        R.color.tab_tabbutton_text_color_active));
                searchInput.hide(animate);
                fnInput.show(animate);
                selector.showRight();
                break;
            }
            }
        }
    }

    /**
     * Routes through MainActivity.startNextActivity when the view sits in that activity; any other
     * context starts the activity directly.
     */
    private void startIntent(Intent intent) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).startNextActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public void setDateClickListener(OnClickListener onClickListener) {
        searchInput.setDateClickListener(onClickListener);
        fnInput.setDateClickListener(onClickListener);
    }

    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        // Turns the zero-based month into one-based text with no padding, e.g. monthOfYear 0 and
        // dayOfMonth 5 give a string ending in "-1-5"; both panels get the same date.
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        searchInput.setDate(date);
        fnInput.setDate(date);
    }

    public void setDepartClickListener(OnClickListener onClickListener) {
        searchInput.setDepartClickListener(onClickListener);
    }

    public void setDepart(String departCity) {
        // commit writes synchronously before the display changes, so the saved city matches the
        // one shown.
        preferencesEditor.putString("DEPART", departCity);
        preferencesEditor.commit();
        searchInput.setDepart(departCity);
    }

    public void setArriveClickListener(OnClickListener onClickListener) {
        searchInput.setArriveClickListener(onClickListener);
    }

    public void setArrive(String arriveCity) {
        preferencesEditor.putString("ARRIVE", arriveCity);
        preferencesEditor.commit();
        searchInput.setArrive(arriveCity);
    }

    public void setFn(String fn) {
        // Uppercased before saving; the panel's setFn also removes spaces, so "ab 12" is stored as
        // "AB 12" but shown as "AB12".
        fn = fn.toUpperCase();
        preferencesEditor.putString("FN", fn);
        preferencesEditor.commit();
        fnInput.setFn(fn);
    }

    public String getDepart() {
        return searchInput.getDepart();
    }

    public String getArrive() {
        return searchInput.getArrive();
    }

    public String getFn() {
        return fnInput.getFn();
    }

    public void setFollowedFlightTipVisibility(boolean visible) {
        View tipLeftView = findViewById(R.id.tabcontent_status_textview_tipleft);
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift.
        tipLeftView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public String getDate() {
        return searchInput.getDate();
    }

    /**
     * Reads the route panel's date string back into numbers, with the month zero-based like
     * Calendar. A string without exactly three dash-separated parts gives {0, 0, 0}; if a part
     * fails to parse, the parts read before it keep their values and the rest stay 0.
     */
    public int[] getSearchDateYearMonthDay() {
        int result[] = { 0, 0, 0 }; // 年、月、日
        String date = getDate();
        String st[] = date.split("-");
        int s = st.length;
        if (s == 3) {
            try {
                result[0] = Integer.parseInt(st[0]);
                // Undoes the +1 from setDate, so a "-1-" month part gives 0.
                result[1] = Integer.parseInt(st[1]) - 1;
                result[2] = Integer.parseInt(st[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setDepartArriveSearchClickListener(OnClickListener onClickListener) {
        // Read at click time by StatusSearchClickListener, which stays attached to the button, so
        // setting or replacing this after initViews still takes effect.
        this.departArriveSearchClickListener = onClickListener;
    }

    public void setFnSearchClickListener(OnClickListener onClickListener) {
        // Also read at click time, by FnSearchClickListener, so it may be set at any point after
        // construction.
        this.fnSearchClickListener = onClickListener;
    }

    /** Touching a tab button shows its panel. */
    private static class TabTouchListener implements OnTouchListener {
        private final TabContentStatusView view;

        TabTouchListener(TabContentStatusView view) {
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts on ACTION_DOWN, so the tab switches as soon as a finger lands; returning false
            // lets the button still handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.selectTab(v == view.rightTabButton ? 1 : 0, true);
            }
            return false;
        }
    }

    /** After the cities swapped, keeps them for the next start. */
    private static class SwapClickListener implements OnClickListener {
        private final TabContentStatusView view;

        SwapClickListener(TabContentStatusView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Writes the current cities back through the setters, which saves both to preferences
            // and sets them again on the route panel.
            view.setDepart(view.getDepart());
            view.setArrive(view.getArrive());
        }
    }

    /** Keeps the flight number typed, then hands the search to the screen. */
    private static class FnSearchClickListener implements OnClickListener {
        private final TabContentStatusView view;

        FnSearchClickListener(TabContentStatusView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Saving first means the normalized number from getFn is stored and shown before the
            // host screen reacts.
            view.setFn(view.getFn());
            if (view.fnSearchClickListener != null) {
                view.fnSearchClickListener.onClick(v);
            }
        }
    }

    /** Hands the route search to the screen. */
    private static class StatusSearchClickListener implements OnClickListener {
        private final TabContentStatusView view;

        StatusSearchClickListener(TabContentStatusView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the route search button does nothing.
            if (view.departArriveSearchClickListener != null) {
                view.departArriveSearchClickListener.onClick(v);
            }
        }
    }
}
