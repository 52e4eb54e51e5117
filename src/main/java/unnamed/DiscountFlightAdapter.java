/*
 * Holds its own copy of the bargain list, keeps it sorted by the current sort type and renders
 * each entry as a single TextView row. setItems and sort both re-sort and then notify the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.FlightDiscount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/** The bargain days of a route: "5月4日 周六  ￥420  4.2折", by fare (0) or by day (2). */
public class DiscountFlightAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<FlightDiscount> items = new ArrayList<FlightDiscount>();
    /**
     * Starts as 2, so lists are sorted by day until sort(0) is called; any type other than 0 also
     * sorts by day.
     */
    private int sortType = 2;

    public DiscountFlightAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<FlightDiscount> list) {
        items.clear();
        if (list != null) {
            // The entries are copied, so later changes to the caller's list do not reach the
            // adapter.
            items.addAll(list);
        }
        sort(sortType);
    }

    public int getSortType() {
        return sortType;
    }

    public void sort(int type) {
        sortType = type;
        Collections.sort(items, new Comparator<FlightDiscount>() {
            @Override
            public int compare(FlightDiscount a, FlightDiscount b) {
                if (sortType == 0) {
                    // Sorts by ascending fare: for fares "420" and "380" the difference is 40, so
                    // the 380 entry comes first.
                    return AppUtils.stringToInteger(a.price) - AppUtils.stringToInteger(b.price);
                }
                // Compares the longs directly instead of subtracting them, since a difference of
                // day times in milliseconds can exceed the int range.
                return a.date < b.date ? -1 : a.date == b.date ? 0 : 1;
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FlightDiscount getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView; padding, color and size are set on
        // every call.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = AppUtils.dp2px(context, 14);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(Color.BLACK);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FlightDiscount d = items.get(position);
        Calendar c = AppUtils.getEast8CalendarTimeIs0();
        c.setTimeInMillis(d.date);
        row.setText((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 "
                + AppUtils.getWeekString(c.get(Calendar.DAY_OF_WEEK)) + "    ￥" + d.price + "    " + d.discount);
        return row;
    }
}
