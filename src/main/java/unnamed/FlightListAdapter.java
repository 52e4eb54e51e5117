/*
 * Turns the last search result held in AppUtils.lastFlightListResult into list rows. updateItems
 * filters every flight into groups, applySort orders groups, and buildRows flattens them into
 * rows, adding the opened flight's offers list right after it, then notifies the list. Every
 * change of filter, order or opened flight ends in buildRows, so rows always follows the current
 * state. Calling updateItems also closes any opened flight.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.view.FlightListItemView;
import com.quavitia.dalritec.plane.view.FlightOtaItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The last search's flights, filtered (departure periods, airlines) and sorted (0 price up, 1
 * price down, 2 departure up, 3 departure down); a flight whose offers are open is followed by a
 * row of its agencies.
 */
public class FlightListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Flights that pass the filters, in the current order; rows is always rebuilt from this list.
     */
    private final ArrayList<FlightGroup> groups = new ArrayList<FlightGroup>();
    /**
     * Holds FlightGroup entries and, directly after the opened flight, its ArrayList of
     * FlightInfo; getItemViewType tells the two apart by class.
     */
    private final ArrayList<Object> rows = new ArrayList<Object>();
    /**
     * At most one flight is open at a time; it is compared by identity, not by content.
     */
    private FlightGroup expanded;
    /**
     * Values 1 to 3 pick the orders in applySort; 0 and any other value sort by price ascending.
     */
    private int sortType = 0;
    private ArrayList<String> filterTimes = new ArrayList<String>();
    private ArrayList<String> filterCos = new ArrayList<String>();
    private View.OnClickListener flightClickListener;
    private View.OnLongClickListener flightLongClickListener;
    private View.OnClickListener otaClickListener;

    public FlightListAdapter(Context context) {
        this.context = context;
        // Filling at construction means a freshly attached adapter already shows the last search.
        updateItems();
    }

    public void setFlightClickListener(View.OnClickListener listener) {
        flightClickListener = listener;
    }

    public void setFlightLongClickListener(View.OnLongClickListener listener) {
        flightLongClickListener = listener;
    }

    public void setOtaClickListener(View.OnClickListener listener) {
        otaClickListener = listener;
    }

    private ArrayList<FlightGroup> all() {
        // Before any search the result is null, and an empty list lets every caller loop without a
        // check.
        return AppUtils.lastFlightListResult == null ? new ArrayList<FlightGroup>()
                : AppUtils.lastFlightListResult.getFlightList();
    }

    /** Takes the last search's flights again, with the filters and order in force. */
    public void updateItems() {
        groups.clear();
        for (FlightGroup group : all()) {
            if (matches(group)) {
                groups.add(group);
            }
        }
        // The opened flight may have been filtered out, so the opening is dropped rather than left
        // pointing at a hidden flight.
        expanded = null;
        applySort();
    }

    private boolean matches(FlightGroup group) {
        // The airline filter and the time filter must both pass; within the time filter any one
        // period is enough, so with ["06:00-12:00", "18:00-24:00"] a 19:10 departure (1150
        // minutes) passes through the second period.
        if (!filterCos.isEmpty() && !filterCos.contains(group.getCo())) {
            return false;
        }
        if (!filterTimes.isEmpty()) {
            for (String range : filterTimes) {
                if (inRange(group, range)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** "06:00-12:00": from the first time, before the second. */
    private static boolean inRange(FlightGroup group, String range) {
        String[] ends = range.split("-");
        // A period that does not split into exactly two ends matches no flight.
        if (ends.length != 2) {
            return false;
        }
        int minutes = group.getDepartMinutes();
        // The period is half-open: "06:00-12:00" covers minutes 360 to 719, so a 12:00 departure
        // belongs to a period that starts at 12:00.
        return minutes >= minutes(ends[0]) && minutes < minutes(ends[1]);
    }

    private static int minutes(String hm) {
        // trim lets ends written with spaces around the dash, as in "06:00 - 12:00", still parse;
        // a malformed end reads as 0.
        String[] p = hm.trim().split(":");
        return p.length == 2 ? AppUtils.stringToInteger(p[0]) * 60 + AppUtils.stringToInteger(p[1]) : 0;
    }

    public void cleanFilters() {
        // Only resets the lists: the shown rows stay as they are until updateItems or filter runs.
        filterTimes = new ArrayList<String>();
        filterCos = new ArrayList<String>();
    }

    /** Filters by departure periods and airline codes (empty lists: no filter). */
    public void filter(ArrayList<String> times, ArrayList<String> cos) {
        // The caller's lists are kept as they are, not copied, so getLastFilterTimes and
        // getLastFilterCos hand back those same objects.
        filterTimes = times == null ? new ArrayList<String>() : times;
        filterCos = cos == null ? new ArrayList<String>() : cos;
        updateItems();
    }

    public ArrayList<String> getLastFilterTimes() {
        return filterTimes;
    }

    public ArrayList<String> getLastFilterCos() {
        return filterCos;
    }

    public boolean isUsedFilter() {
        return !filterTimes.isEmpty() || !filterCos.isEmpty();
    }

    /** The periods of the day (R.array.time) that some flight of the search leaves in. */
    public ArrayList<String> getHasDepartTimes() {
        ArrayList<String> times = new ArrayList<String>();
        // Checks all flights of the search, not the filtered ones, so a period stays on offer
        // while a filter is in force.
        for (String range : context.getResources().getStringArray(R.array.time)) {
            for (FlightGroup group : all()) {
                if (inRange(group, range)) {
                    times.add(range);
                    break;
                }
            }
        }
        return times;
    }

    /** The lowest fare of the search's flights, 0 without flights. */
    public int getLowestPrice() {
        int lowest = 0;
        for (FlightGroup group : all()) {
            // Prices of 0 or below are ignored, so prices 0, 880 and 650 give 650.
            if (group.getPrice() > 0 && (lowest == 0 || group.getPrice() < lowest)) {
                lowest = group.getPrice();
            }
        }
        return lowest;
    }

    public int getSortType() {
        return sortType;
    }

    public void sort(int type) {
        sortType = type;
        applySort();
    }

    public void changePriceSort() {
        // Toggles 0 and 1; from a departure order (2 or 3) it switches to 0, price ascending.
        sort(sortType == 0 ? 1 : 0);
    }

    public void changeDepartTimeSort() {
        // Toggles 2 and 3; from a price order it switches to 2, departure ascending.
        sort(sortType == 2 ? 3 : 2);
    }

    private void applySort() {
        // Collections.sort is stable, so flights with equal keys keep the search's order.
        Collections.sort(groups, new Comparator<FlightGroup>() {
            @Override
            public int compare(FlightGroup a, FlightGroup b) {
                switch (sortType) {
                case 1:
                    return b.getPrice() - a.getPrice();
                case 2:
                    return a.getDepartMinutes() - b.getDepartMinutes();
                case 3:
                    return b.getDepartMinutes() - a.getDepartMinutes();
                default:
                    return a.getPrice() - b.getPrice();
                }
            }
        });
        // Rows follow the order of groups, so they are rebuilt after every sort.
        buildRows();
    }

    /** Opens (or closes) the row of the flight's agencies. */
    public void expandFlightOtas(FlightGroup group, boolean expand) {
        // Passing false closes whichever flight is open, not only the given one.
        expanded = expand ? group : null;
        buildRows();
    }

    public boolean isExpanded(FlightGroup group) {
        return expanded != null && expanded == group;
    }

    private void buildRows() {
        rows.clear();
        for (FlightGroup group : groups) {
            rows.add(group);
            // An opened flight whose offers have not been set yet gets no offers row until
            // buildRows runs again.
            if (group == expanded && group.getOtas() != null) {
                rows.add(group.getOtas());
            }
        }
        notifyDataSetChanged();
    }

    /** Flights only: the agencies' rows are not counted. */
    @Override
    public int getCount() {
        return rows.size();
    }

    public int getFlightCount() {
        // Counts only the filtered flights, without the offers row.
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle flight rows and offer rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a flight; anything else in rows is an offers list, which is type 1.
        return rows.get(position) instanceof FlightGroup ? 0 : 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof FlightGroup) {
            // A recycled view is reused only when it is of the matching class; otherwise a new one
            // is made.
            FlightListItemView view = convertView instanceof FlightListItemView ? (FlightListItemView) convertView
                    : new FlightListItemView(context);
            // The fixed 75 dp height is set again on every bind, including on reused views.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dp2px(context, 75)));
            view.setFlight((FlightGroup) row);
            view.setOnClickListener(flightClickListener);
            view.setOnLongClickListener(flightLongClickListener);
            return view;
        }
        FlightOtaItemView view = convertView instanceof FlightOtaItemView ? (FlightOtaItemView) convertView
                : new FlightOtaItemView(context);
        // The only rows besides FlightGroup that buildRows adds are getOtas() lists, which is what
        // this cast relies on.
        view.setOtas((ArrayList<FlightInfo>) row);
        view.setOtaClickListener(otaClickListener);
        return view;
    }
}
