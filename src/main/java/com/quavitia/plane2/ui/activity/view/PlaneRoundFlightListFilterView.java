/*
 * Shows a slide-in filter panel over a round-trip flight list and narrows flights by outbound
 * departure period, return departure period and airline. A two-page pager holds a transparent page
 * 0 and the filter content on page 1. show() scrolls to page 1 and hide() scrolls back, and the
 * view becomes invisible only once the pager settles on page 0. Each option list holds a "不限" row
 * at index 0 followed by concrete options, and the row views share their FilterItem objects, so
 * tapping a row updates the list that the selection getters read. The confirm button hands the
 * checked labels, with airlines as codes, to OnFilterCompleteListener, and applyFilter then
 * narrows a flight list by them and stores them for reuse.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.core.ScrollEndViewPager;
import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.AirlineCache;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.module.StorageModule;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Receives the pager's page events itself, so page selection drives the dimmed backdrop and the
 * final hide.
 */
public class PlaneRoundFlightListFilterView extends FrameLayout implements ScrollEndViewPager.OnPageChangeListener {
    /**
     * Positions in the three-slot range array and in the plane_round_filter_time_items string
     * array. Position 0 is morning, 1 is noon and 2 is evening, and both toTimeRanges and
     * setTimeRangeItems rely on this order.
     */
    private static final int TIME_RANGE_MORNING = 0;
    private static final int TIME_RANGE_NOON = 1;
    private static final int TIME_RANGE_EVENING = 2;

    /**
     * Bounds compared against DateUtils.parseTime results: 600, 1200, 1800 and 2400. A range
     * excludes its start and includes its end, so a parsed 1200 counts as morning and 1201 as
     * noon.
     */
    private static final int TIME_MORNING_START = 10 * 60;
    private static final int TIME_MORNING_END = 20 * 60;
    private static final int TIME_NOON_START = 20 * 60;
    private static final int TIME_NOON_END = 30 * 60;
    private static final int TIME_EVENING_START = 30 * 60;
    private static final int TIME_EVENING_END = 40 * 60;

    private Context context;
    private ScrollEndViewPager pager;
    /**
     * Reassigned by every new FilterPagerAdapter, so these point at the most recently built panel.
     */
    private View contentView;
    private FilterPagerAdapter adapter;
    private ScrollView filterScroll;
    private LinearLayout forwardTimeContent;
    private LinearLayout backwardTimeContent;
    private LinearLayout coContent;
    /**
     * When null, the confirm button only hides the panel and reports nothing.
     */
    private OnFilterCompleteListener completeListener;
    /**
     * Created lazily on the first touch in handleTouch.
     */
    private SwipeTracker gestureHelper;
    private ScrollEndViewPager.ScrollEndPageListener scrollEndListener;

    /**
     * Last position reported by onPageSelected; 0 is the transparent page, and
     * onPageScrollStateChanged uses this to decide when to hide.
     */
    private int selectedPage;
    /**
     * Set by applyFilter to whether any of the three selections is non-empty, and left unchanged
     * when a filter matches nothing.
     */
    private boolean hasFilter;
    /**
     * Selection model: once filled by setTimeItems or setCoItems, index 0 is the "不限" row and the
     * checked flags here are what the getters and filters read.
     */
    private ArrayList<FilterItem> forwardTimeItems = new ArrayList<FilterItem>();
    private ArrayList<FilterItem> backwardTimeItems = new ArrayList<FilterItem>();
    private ArrayList<FilterItem> coItems = new ArrayList<FilterItem>();

    /**
     * Filled by the adapter in the same order as the item lists, so a view's tag equals its item
     * index.
     */
    private ArrayList<FilterItemView> forwardTimeViews = new ArrayList<FilterItemView>();
    private ArrayList<FilterItemView> backwardTimeViews = new ArrayList<FilterItemView>();
    private ArrayList<FilterItemView> coViews = new ArrayList<FilterItemView>();

    /**
     * Runs after FilterItemView has already toggled the tapped row, then restores the rule that
     * "不限" excludes specific airlines.
     */
    private View.OnClickListener coClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalystManager.trackPage(pageName, "resultpage_choosepage_depart");
            int index = ((Integer) v.getTag()).intValue();
            // Tapping "不限" leaves it checked and clears every airline, even when that tap had just
            // unchecked it.
            if (index == 0) {
                coViews.get(0).setChecked(true);
                for (int i = 1; i < coViews.size(); i++) {
                    coViews.get(i).setChecked(false);
                }
            } else {
                // Reads the shared FilterItem flags, so the toggle just made is already counted.
                ArrayList<FilterItem> selectedCos = getSelectedFilterCoItems();
                // Unchecking the last airline falls back to "不限" rather than leaving nothing
                // selected.
                if (selectedCos.size() == 0) {
                    if (coItems.size() > 0) {
                        coViews.get(0).setChecked(true);
                    }
                } else if (selectedCos.size() == coItems.size() - 1) {
                    // With a single airline (size 2), checking it is kept as an explicit choice
                    // instead of collapsing.
                    if (coViews.size() == 2 && index == 1) {
                        coViews.get(0).setChecked(false);
                        coViews.get(1).setChecked(true);
                    } else {
                        coViews.get(0).setChecked(true);
                        for (int i = 1; i < coViews.size(); i++) {
                            coViews.get(i).setChecked(false);
                        }
                    }
                } else {
                    // Any partial choice turns "不限" off.
                    coViews.get(0).setChecked(false);
                }
            }
        }
    };

    /**
     * Returns false so the scroll view still scrolls; the listener only watches the gesture for
     * tracking.
     */
    private OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            handleTouch(event);
            return false;
        }
    };

    private View.OnClickListener completeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (completeListener != null) {
                AnalystManager.trackPage(pageName, "resultpage_choosepage_ensure");
                ArrayList<String> forwardTextItems = new ArrayList<String>();
                ArrayList<String> backwardTextItems = new ArrayList<String>();
                ArrayList<String> coTextItems = new ArrayList<String>();

                // getSelectedTimeItems skips index 0, so a direction left at "不限" yields an empty
                // list.
                ArrayList<FilterItem> forwardItems = getSelectedTimeItems(Direction.FORWARD);
                ArrayList<FilterItem> backwardItems = getSelectedTimeItems(Direction.BACKWARD);
                // Holds only the checked company rows.
                ArrayList<FilterItem> selectedCos = getSelectedFilterCoItems();

                for (FilterItem item : forwardItems) {
                    forwardTextItems.add(item.text);
                }
                for (FilterItem item : backwardItems) {
                    backwardTextItems.add(item.text);
                }

                // Airline rows display short names, so they are mapped back to codes here and the
                // listener receives codes like those passed to setCoItems.
                StorageModule module = ModuleRegistry.getModule(StorageModule.class);
                AirlineCache airlineCache = AirlineCache.getInstance(context, module.getFilesDir());
                for (FilterItem item : selectedCos) {
                    coTextItems.add(airlineCache.getCodeByShortName(item.text));
                }
                // The cache is opened for each confirm and closed once the lookups are done.
                airlineCache.close();

                // When the listener returns false the panel stays open with its current selection.
                if (completeListener.onFilterComplete(PlaneRoundFlightListFilterView.this, forwardTextItems, backwardTextItems, coTextItems)) {
                    hide();
                }
            } else {
                hide();
            }
        }
    };

    /**
     * 已经应用的过滤条件,用于再次过滤时重新使用
     */
    private ArrayList<String> selectedForwardTimes = new ArrayList<String>();
    private ArrayList<String> selectedBackwardTimes = new ArrayList<String>();
    private ArrayList<String> selectedCompanies = new ArrayList<String>();

    /**
     * Analytics page name used by most tracking calls in this view.
     */
    String pageName = "m.jipiao.result";

    /**
     * Every constructor goes through initView, so the pager and default period rows exist before
     * any setter runs.
     */
    public PlaneRoundFlightListFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PlaneRoundFlightListFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlaneRoundFlightListFilterView(Context context) {
        super(context);
        initView(context);
    }

    public void setCompleteListener(OnFilterCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Builds the pager with an adapter, then loads the default period labels for both directions.
     * Each loadTimeItems call rebuilds the adapter, so the pages end up showing both period lists.
     * The airline list stays empty until setCoItems is called.
     */
    private void initView(Context context) {
        this.context = context;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager = new ScrollEndViewPager(this.context);
        pager.setLayoutParams(params);
        pager.setId(551169);

        addView(pager);

        // Tracks the pager's end-of-scroll callbacks and forwards them to the listener given to
        // setScrollEndPageListener, if one is set.
        pager.setScrollEndPageListener(new ScrollEndViewPager.ScrollEndPageListener() {

            @Override
            public void onScroll(int unConsumeXOffset) {
                AnalystManager.trackPage(pageName, "onScroll " + unConsumeXOffset);
                if (scrollEndListener != null) {
                    scrollEndListener.onScroll(unConsumeXOffset);
                }
            }

            @Override
            public void onScrollEndPage() {
                AnalystManager.trackPage(pageName, "onScrollEndPage");
                if (scrollEndListener != null) {
                    scrollEndListener.onScrollEndPage();
                }
            }
        });

        adapter = new FilterPagerAdapter();
        pager.setAdapter(adapter);
        // Page changes come back to this view's onPageSelected and onPageScrollStateChanged, which
        // handle dimming and hiding.
        pager.setOnPageChangeListener(this);

        loadTimeItems(Direction.FORWARD);
        loadTimeItems(Direction.BACKWARD);
    }

    /**
     * Only a detectDirection result of 1 is tracked; every other result is ignored.
     */
    public void handleTouch(MotionEvent event) {
        if (gestureHelper == null) {
            gestureHelper = new SwipeTracker(context);
        }
        switch (gestureHelper.detectDirection(event)) {
        case 1:
            AnalystManager.trackPage(pageName, "resultpage_choosepage_slide");
            break;
        default:
            break;
        }
    }

    public void setScrollEndPageListener(ScrollEndViewPager.ScrollEndPageListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    /**
     * Acts only when not already visible. The animated move to page 1 triggers onPageSelected(1),
     * which dims the backdrop.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            pager.setCurrentItem(1, true);
        }
    }

    /**
     * Posted so the page change runs after the current event, such as the confirm click.
     * Visibility is not changed here: the view stays visible until the scroll settles on page 0
     * and onPageScrollStateChanged hides it.
     */
    public void hide() {
        pager.post(new Runnable() {

            @Override
            public void run() {
                pager.setCurrentItem(0, true);
            }
        });
        AnalystManager.trackPage("jipiao.bookflight.flightlist", "cancle_filter");

    }

    /**
     * Still true while the hide animation runs, because visibility changes only when the pager
     * goes idle on page 0.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Starts at 1 to skip "不限" and returns the live checked items. Any direction other than
     * BACKWARD reads the outbound list.
     */
    public ArrayList<FilterItem> getSelectedTimeItems(Direction direction) {
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();
        ArrayList<FilterItem> srcItems = forwardTimeItems;
        if (Direction.BACKWARD == direction) {
            srcItems = backwardTimeItems;
        }
        for (int i = 1; i < srcItems.size(); i++) {
            FilterItem item = srcItems.get(i);
            if (item.checked) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same scan as for periods: index 0 ("不限") is skipped and the live checked airline items are
     * returned.
     */
    public ArrayList<FilterItem> getSelectedFilterCoItems() {
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();
        for (int i = 1; i < coItems.size(); i++) {
            FilterItem item = coItems.get(i);
            if (item.checked) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Restores the full period list from the string array, undoing any narrowing by
     * setTimeRangeItems and resetting that direction to "不限".
     */
    public void loadTimeItems(Direction direction) {
        String[] times = this.context.getResources().getStringArray(R.array.plane_round_filter_time_items);
        ArrayList<String> items = new ArrayList<String>();
        for (String label : times) {
            items.add(label);
        }
        setTimeItems(items, direction);
    }

    /**
     * Replaces one direction's rows with "不限" (checked) followed by the given labels (unchecked),
     * so that direction's earlier selection is lost. The rebuilt adapter redraws every list from
     * its current items.
     */
    public void setTimeItems(Collection<String> times, Direction direction) {
        ArrayList<FilterItem> srcItems = forwardTimeItems;
        if (Direction.BACKWARD == direction) {
            srcItems = backwardTimeItems;
        }
        srcItems.clear();
        FilterItem item = new FilterItem();
        item.text = "不限";
        item.checked = true;
        srcItems.add(item);

        for (String label : times) {
            FilterItem time = new FilterItem();
            time.text = label;
            srcItems.add(time);
        }

        adapter = new FilterPagerAdapter();
        pager.setAdapter(adapter);
    }

    /**
     * Takes airline codes and shows their short names in the given order, resets the selection to
     * "不限" and rebuilds the pages.
     */
    public void setCoItems(Collection<String> coItems) {
        this.coItems.clear();
        FilterItem item = new FilterItem();
        item.text = "不限";
        item.checked = true;
        this.coItems.add(item);

        StorageModule module = ModuleRegistry.getModule(StorageModule.class);
        AirlineCache airlineCache = AirlineCache.getInstance(context, module.getFilesDir());
        for (String code : coItems) {
            FilterItem co = new FilterItem();
            co.text = airlineCache.getShortNameByCode(code);
            this.coItems.add(co);
        }
        airlineCache.close();

        adapter = new FilterPagerAdapter();
        pager.setAdapter(adapter);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Tracks every state change; the hide check below depends on selectedPage being set by
        // onPageSelected first.
        AnalystManager.trackPage(pageName, "onPageScrollStateChanged " + state);
        // Reaching the idle scroll state while page 0 is selected is what finally hides the view.
        if (selectedPage == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        AnalystManager.trackPage(pageName, "onPageScrolled " + position);
    }

    /**
     * Page 1 gets the translucent black 0xbb000000 backdrop behind the panel, and page 0 clears it
     * so the list shows through while closing.
     */
    @Override
    public void onPageSelected(int position) {
        AnalystManager.trackPage(pageName, "onPageScrollStateChanged " + position);
        selectedPage = position;
        setBackgroundColor(selectedPage == 0 ? Color.TRANSPARENT : 0xbb000000);
    }

    /**
     * 可以把一些过滤条件设置为不可用的,比如给过时间段,如果某一时间没有包含在该时间段内,就把该过滤条件设置为不可选.
     */
    public void setTimeRangeItems(Collection<String> times, Direction direction) {
        // Keeps only the periods that at least one departure time falls in, in array order, then
        // replaces that direction's rows. For example, times that parse to 900 and 2000 enable
        // labels 0 and 2, and noon is dropped.
        String[] translatedTimeItems = getContext().getResources().getStringArray(R.array.plane_round_filter_time_items);
        boolean[] timeRanges = new boolean[3];

        // Here a parsed 0 counts as evening, while exactly 600 or 2400 enables no period.
        for (String time : times) {
            int departTime = DateUtils.parseTime(time);
            if (departTime > TIME_MORNING_START && departTime <= TIME_MORNING_END) {
                timeRanges[TIME_RANGE_MORNING] = true;
            } else if (departTime > TIME_NOON_START && departTime <= TIME_NOON_END) {
                timeRanges[TIME_RANGE_NOON] = true;
            } else if ((departTime > TIME_EVENING_START && departTime < TIME_EVENING_END) || departTime == 0) {
                timeRanges[TIME_RANGE_EVENING] = true;
            }
        }

        ArrayList<String> enableItems = new ArrayList<String>();
        // Reads positions 0 to 2 of the string array, so the array must hold at least three
        // labels.
        for (int i = 0; i < timeRanges.length; i++) {
            String label = translatedTimeItems[i];
            if (timeRanges[i]) {
                enableItems.add(label);
            }
        }

        setTimeItems(enableItems, direction);
    }

    /**
     * Lets a caller test a selection before applying it. It uses the same rules as applyFilter and
     * returns false when any list is null.
     */
    public boolean hasFlights(ArrayList<PlaneFlight2> originFlights, ArrayList<String> forwardItems, ArrayList<String> backwardItems, ArrayList<String> companies) {
        ArrayList<PlaneFlight2> flights = filterFlights(originFlights, forwardItems, backwardItems, companies);
        return flights.size() > 0;
    }

    /**
     * Filters by time first and then by airline, so the result is the intersection. If any of the
     * three lists is null, the result is empty.
     */
    private ArrayList<PlaneFlight2> filterFlights(ArrayList<PlaneFlight2> originFlights, ArrayList<String> forwardItems, ArrayList<String> backwardItems, ArrayList<String> companies) {
        ArrayList<PlaneFlight2> ret = new ArrayList<PlaneFlight2>();
        // 按去程、返程时间段和航空公司过滤
        if (forwardItems != null && backwardItems != null && companies != null) {
            ArrayList<PlaneFlight2> flights = new ArrayList<PlaneFlight2>();
            flights.addAll(originFlights);
            // 把选中的时间段转换为起止时间
            String[] translatedTimes = getContext().getResources().getStringArray(R.array.plane_round_filter_time_items);
            ArrayList<String> times = new ArrayList<String>();
            for (String time : translatedTimes) {
                times.add(time);
            }
            ArrayList<Integer> forwardTimerRange = toTimeRanges(forwardItems, times);
            ArrayList<Integer> backwardTimerRange = toTimeRanges(backwardItems, times);
            ArrayList<PlaneFlight2> filterTimeFlights = new ArrayList<PlaneFlight2>();
            // When neither direction has a period, time filtering is skipped and flights that are
            // not PlaneRoundFlight2 pass through. Once any period or airline is set, only
            // PlaneRoundFlight2 entries can survive.
            if (forwardTimerRange.size() > 0 || backwardTimerRange.size() > 0) {
                for (PlaneFlight2 flight : flights) {
                    if (flight instanceof PlaneRoundFlight2) {
                        PlaneRoundFlight2.PlaneRoundFlight2Segment forwardSegment = ((PlaneRoundFlight2) flight).getForwardSegment();
                        PlaneRoundFlight2.PlaneRoundFlight2Segment backwardSegment = ((PlaneRoundFlight2) flight).getBackwardSegment();
                        // A direction with no periods accepts any time, but a null segment fails
                        // matchesTimeRange, so such a flight is dropped whenever a period is set
                        // on either side.
                        if (!matchesTimeRange(forwardSegment, forwardTimerRange)) {
                            continue;
                        }
                        if (!matchesTimeRange(backwardSegment, backwardTimerRange)) {
                            continue;
                        }
                        filterTimeFlights.add(flight);
                    }
                }
            } else {
                filterTimeFlights.addAll(flights);
            }
            if (companies.size() > 0) {
                for (PlaneFlight2 flight : filterTimeFlights) {
                    if (flight instanceof PlaneRoundFlight2) {
                        PlaneRoundFlight2.PlaneRoundFlight2Segment forwardSegment = ((PlaneRoundFlight2) flight).getForwardSegment();
                        // Only the outbound segment's company is compared with the selected
                        // values.
                        if (companies.contains(forwardSegment.getCompany())) {
                            ret.add(flight);
                        }
                    }
                }
            } else {
                ret.addAll(filterTimeFlights);
            }
        }
        return ret;
    }

    /**
     * Takes ranges as flat start/end pairs. Empty or null ranges accept any time, and a null
     * segment never matches. Example: ranges [600, 1200, 1800, 2400] and a parsed 600 fail the
     * first pair because the start is excluded, but match the second because its end is 2400 and
     * the time is 600.
     */
    private boolean matchesTimeRange(PlaneRoundFlight2.PlaneRoundFlight2Segment segment, ArrayList<Integer> timeRanges) {
        boolean ret = false;
        if (segment != null) {
            if (timeRanges == null || timeRanges.size() == 0) {
                return true;
            }
            int time = DateUtils.parseTime(segment.getDepartTime());
            // Steps by two, which relies on toTimeRanges adding bounds in pairs.
            for (int i = 0; i < timeRanges.size(); i = i + 2) {
                int start = timeRanges.get(i).intValue();
                int end = timeRanges.get(i + 1).intValue();
                if ((time > start && time <= end) || ((time == TIME_MORNING_START || time == 0) && end == TIME_EVENING_END)) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * 计算出包含的时间段start,end
     */
    private ArrayList<Integer> toTimeRanges(ArrayList<String> items, ArrayList<String> timeItems) {
        // Labels are looked up by position in the string array. A label that is missing (index -1)
        // or beyond position 2, such as "不限", adds nothing. For example, [evening label, morning
        // label] gives [1800, 2400, 600, 1200].
        ArrayList<Integer> times = new ArrayList<Integer>();
        for (String item : items) {
            int index = timeItems.indexOf(item);
            switch (index) {
            case TIME_RANGE_MORNING:
                times.add(TIME_MORNING_START);
                times.add(TIME_MORNING_END);
                break;
            case TIME_RANGE_NOON:
                times.add(TIME_NOON_START);
                times.add(TIME_NOON_END);
                break;
            case TIME_RANGE_EVENING:
                times.add(TIME_EVENING_START);
                times.add(TIME_EVENING_END);
                break;
            default:
                break;
            }
        }
        return times;
    }

    /**
     * 应用所设置的过滤条件进行过滤,过滤结果是条件的交集.全部为空时返回全部数据.
     */
    public void applyFilter(ArrayList<PlaneFlight2> originFlights, ArrayList<PlaneFlight2> filterResults, ArrayList<String> forwardItems, ArrayList<String> backwardItems, ArrayList<String> companies) {
        // Any null list makes this a no-op, leaving the results and the stored selection as they
        // were.
        if (forwardItems == null || backwardItems == null || companies == null) {
            return;
        }

        ArrayList<PlaneFlight2> flights = filterFlights(originFlights, forwardItems, backwardItems, companies);
        // A selection that matches nothing is not applied: filterResults, the stored selections
        // and hasFilter keep their previous values, so the caller's list is not emptied here.
        if (flights.size() > 0) {
            hasFilter = forwardItems.size() > 0 || backwardItems.size() > 0 || companies.size() > 0;
            filterResults.clear();
            filterResults.addAll(flights);
            selectedForwardTimes.clear();
            selectedBackwardTimes.clear();
            selectedCompanies.clear();
            // Stored copies let the two-argument overload reapply the same choice to a new flight
            // list.
            selectedForwardTimes.addAll(forwardItems);
            selectedBackwardTimes.addAll(backwardItems);
            selectedCompanies.addAll(companies);
        }
    }

    public void applyFilter(ArrayList<PlaneFlight2> originFlights, ArrayList<PlaneFlight2> filterResults) {
        // Copies are needed because the five-argument version clears the stored lists before
        // adding the arguments; passing the stored lists directly would empty them first.
        applyFilter(originFlights, filterResults, new ArrayList<String>(selectedForwardTimes), new ArrayList<String>(selectedBackwardTimes), new ArrayList<String>(selectedCompanies));
    }

    /**
     * Builds both pages in its constructor. Creating a new adapter re-inflates the panel and
     * rebinds the outer container fields to the new views.
     */
    private class FilterPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews = new ArrayList<View>();

        public FilterPagerAdapter() {
            // Page 0 is a transparent full-size button, so the list below shows through when the
            // panel is scrolled away.
            Button emptyView = new Button(context);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(emptyView);

            contentView = LayoutInflater.from(context).inflate(R.layout.view_plane_round_flight_list_filter, null);
            filterScroll = (ScrollView) contentView.findViewById(R.id.filter_scroll);
            contentView.findViewById(R.id.filter_complete).setOnClickListener(completeClickListener);
            forwardTimeContent = (LinearLayout) contentView.findViewById(R.id.filter_forward_timer_items_content);
            backwardTimeContent = (LinearLayout) contentView.findViewById(R.id.filter_backward_timer_items_content);
            coContent = (LinearLayout) contentView.findViewById(R.id.filter_co_items_content);

            // The view lists are cleared before refilling so their positions keep matching the
            // item indexes used as tags; the freshly inflated containers start empty.
            forwardTimeViews.clear();
            backwardTimeViews.clear();

            filterScroll.setOnTouchListener(touchListener);

            // Each direction gets its own listener bound to that direction's item and view lists.
            addFilterItems(forwardTimeItems, forwardTimeViews, forwardTimeContent, new FilterClickListener(Direction.FORWARD));
            addFilterItems(backwardTimeItems, backwardTimeViews, backwardTimeContent, new FilterClickListener(Direction.BACKWARD));

            coViews.clear();
            for (int i = 0; i < coItems.size(); i++) {
                FilterItem item = coItems.get(i);
                FilterItemView itemView = new FilterItemView(context);
                // The tag is the position in coItems, which coClickListener reads back to tell
                // "不限" from an airline.
                itemView.setTag(i);
                itemView.bind(item);
                itemView.setItemClickListener(coClickListener);
                coContent.addView(itemView);
                coViews.add(itemView);
            }

            pageViews.add(contentView);
        }

        /**
         * Creates one row per item, tags it with its index and binds the shared item so its
         * checked state stays in sync.
         */
        private void addFilterItems(ArrayList<FilterItem> srcItems, ArrayList<FilterItemView> targetViews, LinearLayout parentLayout, OnClickListener clickListener) {
            for (int i = 0; i < srcItems.size(); i++) {
                FilterItem item = srcItems.get(i);
                FilterItemView itemView = new FilterItemView(context);
                itemView.setTag(i);
                itemView.bind(item);
                itemView.setItemClickListener(clickListener);
                parentLayout.addView(itemView);
                targetViews.add(itemView);
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Pages are prebuilt views. Returning the view itself pairs with isViewFromObject's
         * identity test.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view, 0);
            return view;
        }

        /**
         * Removes the same prebuilt view, so it can be added again later without rebuilding.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Applies the same exclusive "不限" rule as coClickListener to one period list. The captured
     * list references stay valid because those fields are only cleared and refilled, never
     * reassigned.
     */
    private class FilterClickListener implements View.OnClickListener {
        private Direction direction;
        private ArrayList<FilterItem> items;
        private ArrayList<FilterItemView> views;

        public FilterClickListener(Direction direction) {
            this.direction = direction;
            this.items = Direction.FORWARD == direction ? forwardTimeItems : backwardTimeItems;
            this.views = Direction.FORWARD == direction ? forwardTimeViews : backwardTimeViews;
        }

        @Override
        public void onClick(View v) {
            AnalystManager.trackPage(pageName, "resultpage_choosepage_company");
            int index = ((Integer) v.getTag()).intValue();
            if (index == 0) {
                views.get(0).setChecked(true);
                for (int i = 1; i < views.size(); i++) {
                    views.get(i).setChecked(false);
                }
            } else {
                ArrayList<FilterItem> selectedTimes = getSelectedTimeItems(direction);
                if (selectedTimes.size() == 0) {
                    if (views.size() > 0) {
                        views.get(0).setChecked(true);
                    }
                } else if (selectedTimes.size() == items.size() - 1) {
                    if (items.size() == 2 && index == 1) {
                        views.get(0).setChecked(false);
                        views.get(1).setChecked(true);
                    } else {
                        views.get(0).setChecked(true);
                        for (int i = 1; i < views.size(); i++) {
                            views.get(i).setChecked(false);
                        }
                    }
                } else {
                    views.get(0).setChecked(false);
                }
            }
        }
    }

    /**
     * One 45dp row: a full-width selector button catches clicks, with the title on the left, a
     * check icon on the right and a divider along the top.
     */
    class FilterItemView extends RelativeLayout {

        private int itemHeight = 0;
        private Button button;
        private TextView titleView;
        private ImageView checkView;
        private FilterItem item = new FilterItem();
        private OnClickListener itemClickListener;

        public FilterItemView(Context context) {
            super(context);
            itemHeight = AppUtils.dpToPx(context, 45);
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));

            LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            buttonLayoutParams.leftMargin = buttonLayoutParams.rightMargin = AppUtils.dpToPx(context, 10);
            button = new Button(context);
            button.setLayoutParams(buttonLayoutParams);
            button.setBackgroundResource(R.drawable.list_selector);
            // The button, not the row, gets the clicks, so the outer listeners receive the button
            // as their view.
            button.setOnClickListener(innerClickListener);
            addView(button);

            LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleView = new TextView(context);
            titleView.setLayoutParams(titleLayoutParams);
            titleView.setHeight(itemHeight);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(0xFF666666);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setPadding(AppUtils.dpToPx(context, 20), 0, 0, 0);
            addView(titleView);

            LayoutParams imgLayoutParams = new LayoutParams(AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 20));
            imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgLayoutParams.rightMargin = AppUtils.dpToPx(context, 20);
            checkView = new ImageView(context);
            checkView.setLayoutParams(imgLayoutParams);
            addView(checkView);

            LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lineLayoutParams.leftMargin = lineLayoutParams.rightMargin = AppUtils.dpToPx(context, 10);
            ImageView lineView = new ImageView(context);
            lineView.setLayoutParams(lineLayoutParams);
            lineView.setBackgroundColor(Color.LTGRAY);
            addView(lineView);
        }

        /**
         * The tag is copied onto the button because the listeners read the index from the clicked
         * view, which is the button.
         */
        @Override
        public void setTag(Object object) {
            super.setTag(object);
            button.setTag(object);
        }

        public void setTitle(String title) {
            item.text = title;
            titleView.setText(item.text);
        }

        /**
         * Writes the flag into the bound FilterItem, the same object held in the outer item lists,
         * so the selection getters see the change.
         */
        public void setChecked(boolean check) {
            item.checked = check;
            checkView.setImageResource(item.checked ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        }

        /**
         * Keeps the caller's object instead of copying it; this sharing is what ties row state to
         * the item lists.
         */
        public void bind(FilterItem item) {
            this.item = item;
            setTitle(item.text);
            setChecked(item.checked);
        }

        public void setItemClickListener(OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Toggles first and then calls the outer listener, which may override the toggle, for
         * example by re-checking "不限".
         */
        private OnClickListener innerClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                setChecked(!item.checked);
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        };
    }

    /**
     * text is the displayed label (an airline short name for airline rows); checked is the
     * selection state read by the getters.
     */
    class FilterItem {
        public String text;
        public boolean checked;
    }

    /**
     * Period lists carry labels and the airline list carries codes mapped from the displayed short
     * names. An empty list means no restriction for that criterion in filterFlights.
     */
    public interface OnFilterCompleteListener {
        /**
         * 时间段数据只可能是plane_round_filter_time_items的子集.此外,没有选中即返回size为0的列表
         * 
         * @return true退出过滤菜单,false无法退出过滤菜单
         */
        public boolean onFilterComplete(PlaneRoundFlightListFilterView view, ArrayList<String> forwardSelectedItems, ArrayList<String> backwardSelectedItems, ArrayList<String> coSelectedItems);
    }

}
