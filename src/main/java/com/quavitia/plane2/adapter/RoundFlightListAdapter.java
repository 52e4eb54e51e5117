/*
 * Backs a list of round-trip flights: getView binds each PlaneRoundFlight2's price, discount and
 * both outbound and return segments into a recycled row, and buildSegmentTitle composes each
 * segment's heading. Both lists are filled from the same input: flights is the display order and
 * originalFlights keeps the order as given. The sort methods reorder only flights, record the
 * chosen mode in sortMode and notify the view. The toggle methods flip between ascending and
 * descending, and reapplySort repeats the recorded sort, since setFlights neither sorts nor
 * notifies.
 */
package com.quavitia.plane2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2.PlaneRoundFlight2Segment;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoundFlightListAdapter extends BaseAdapter {

    /**
     * 价格升序
     */
    public static final int SORT_BY_PRICE_ASC = 1;

    /**
     * 价格降序
     */
    public static final int SORT_BY_PRICE_DESC = 0;

    /**
     * 按起飞时间升序
     */
    public static final int SORT_BY_DEPARTTIME_ASC = 17;

    /**
     * 按起飞时间降序
     */
    public static final int SORT_BY_DEPARTTIME_DESC = 16;

    /**
     * Rows in display order; every sort reorders this list in place, and getCount, getItem and
     * getView all read it by position.
     */
    private ArrayList<PlaneFlight2> flights = new ArrayList<PlaneFlight2>();

    /**
     * 原始数据列表
     */
    private ArrayList<PlaneFlight2> originalFlights = new ArrayList<PlaneFlight2>();

    /**
     * Last applied sort, one of the SORT_BY_* constants. Its default 0 equals SORT_BY_PRICE_DESC,
     * so reapplySort before any sort sorts by price descending, and togglePriceSort from that
     * start goes to ascending.
     */
    public int sortMode;

    /**
     * Holds the row's TextViews, looked up once at inflation and stored as the row view's tag, so
     * recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView price;

        TextView discount;

        TextView forwardDepartTime;
        TextView forwardArriveTime;
        TextView forwardArriveStation;
        TextView forwardDepartStation;
        TextView forwardTitle;
        TextView forwardStatus;

        TextView backwardDepartTime;
        TextView backwardArriveTime;
        TextView backwardArriveStation;
        TextView backwardDepartStation;
        TextView backwardTitle;
        TextView backwardStatus;
    }

    private Context context;

    /**
     * Both lists get the same element references, so sorting flights later leaves originalFlights
     * in the order passed here.
     */
    public RoundFlightListAdapter(Context context, List<PlaneRoundFlight2> flights) {
        this.context = context;
        this.flights.addAll(flights);
        this.originalFlights.addAll(flights);
    }

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Object getItem(int position) {
        return flights.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a given flight's id changes whenever a sort reorders
        // flights.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated when there is no view to recycle or its tag is not a ViewHolder;
        // otherwise the cached holder is reused.
        if (convertView == null || !(convertView != null && convertView.getTag() instanceof ViewHolder)) {
            convertView = View.inflate(context, R.layout.item_round_flight_list, null);
            convertView.setBackgroundResource(R.drawable.bg_item_underline_list_selector);
            holder = new ViewHolder();

            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);

            holder.forwardDepartTime = (TextView) convertView.findViewById(R.id.forward_depart_time);
            holder.forwardArriveTime = (TextView) convertView.findViewById(R.id.forward_arrive_time);
            holder.forwardArriveStation = (TextView) convertView.findViewById(R.id.forward_arrive_station);
            holder.forwardDepartStation = (TextView) convertView.findViewById(R.id.forward_depart_station);
            holder.forwardTitle = (TextView) convertView.findViewById(R.id.forward_title_tv);
            holder.forwardStatus = (TextView) convertView.findViewById(R.id.forward_status);

            holder.backwardDepartTime = (TextView) convertView.findViewById(R.id.backward_depart_time);
            holder.backwardArriveTime = (TextView) convertView.findViewById(R.id.backward_arrive_time);
            holder.backwardArriveStation = (TextView) convertView.findViewById(R.id.backward_arrive_station);
            holder.backwardDepartStation = (TextView) convertView.findViewById(R.id.backward_depart_station);
            holder.backwardTitle = (TextView) convertView.findViewById(R.id.backward_title_tv);
            holder.backwardStatus = (TextView) convertView.findViewById(R.id.backward_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast expects every entry of flights to be a PlaneRoundFlight2, as the constructor
        // and setFlights supply.
        PlaneRoundFlight2 flight = (PlaneRoundFlight2) flights.get(position);
        PlaneRoundFlight2Segment forwardSegment = flight.getForwardSegment();
        PlaneRoundFlight2Segment backwardSegment = flight.getBackwardSegment();

        // Concatenating with an empty string turns the numeric price into text; passing an int
        // directly would make setText treat it as a resource id.
        holder.price.setText("" + flight.getPrice());
        holder.discount.setText(flight.getDis());

        holder.forwardDepartTime.setText(forwardSegment.getDepartTime());
        holder.forwardArriveTime.setText(forwardSegment.getArriveTime());
        // Station text is the airport name followed directly by the station value, with no
        // separator.
        holder.forwardArriveStation.setText(forwardSegment.getArriveAirportName() + forwardSegment.getArriveStation());
        holder.forwardDepartStation.setText(forwardSegment.getDepartAirportName() + forwardSegment.getDepartStation());

        holder.backwardDepartTime.setText(backwardSegment.getDepartTime());
        holder.backwardArriveTime.setText(backwardSegment.getArriveTime());
        holder.backwardArriveStation.setText(backwardSegment.getArriveAirportName()
                + backwardSegment.getArriveStation());
        holder.backwardDepartStation.setText(backwardSegment.getDepartAirportName()
                + backwardSegment.getDepartStation());

        holder.forwardStatus.setVisibility(View.GONE);
        holder.backwardStatus.setVisibility(View.GONE);

        String forwardTitleText = this.buildSegmentTitle(forwardSegment, flight.isShared());
        holder.forwardTitle.setText(forwardTitleText);

        String backwardTitleText = this.buildSegmentTitle(backwardSegment, flight.isShared());
        holder.backwardTitle.setText(backwardTitleText);
        return convertView;
    }

    /**
     * Builds "company flightNo", adds "｜" and the plane type when that is non-empty, then adds a
     * bracketed note holding 经停 when the segment has stops and 共享 when isShared. For example
     * company C, flight F1, type T, one stop and shared gives "C F1｜T｜(经停 共享)"; with no stops and
     * not shared it is just "C F1｜T".
     */
    private String buildSegmentTitle(PlaneRoundFlight2Segment seg, boolean isShared) {
        String titleText = seg.getCompanyName() + " " + seg.getFlightNo();
        if (!TextUtils.isEmpty(seg.getPlaneType()))
            titleText = titleText + "｜" + seg.getPlaneType();

        String morePropText = "";
        if (seg.getStopTimes() > 0) {
            morePropText = morePropText + "经停";
        }
        if (isShared) {
            // The space is added only when 经停 is already present, so a shared non-stop segment
            // gets "(共享)" with no leading space.
            if (!TextUtils.isEmpty(morePropText))
                morePropText = morePropText + " ";
            morePropText = morePropText + "共享";
        }
        if (!TextUtils.isEmpty(morePropText)) {
            morePropText = "｜(" + morePropText + ")";
            titleText = titleText + morePropText;
        }
        return titleText;
    }

    /**
     * Replaces both lists in the given order without re-sorting or calling notifyDataSetChanged;
     * reapplySort restores the recorded sort order.
     */
    public void setFlights(List<PlaneRoundFlight2> flights) {
        this.flights.clear();
        this.flights.addAll(flights);

        originalFlights.clear();
        originalFlights.addAll(flights);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect the adapter.
     */
    public ArrayList<PlaneFlight2> getOriginalFlights() {
        return originalFlights;
    }

    public ArrayList<PlaneFlight2> getFlights() {
        return flights;
    }

    public void sortByDepartTimeAsc() {
        sortMode = SORT_BY_DEPARTTIME_ASC;
        Collections.sort(flights, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
            }

            public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {
                if (lhs instanceof PlaneRoundFlight2 && rhs instanceof PlaneRoundFlight2) {
                    int returnValue = 0;

                    PlaneRoundFlight2Segment forwardSegmentLhs = ((PlaneRoundFlight2) lhs).getForwardSegment();
                    PlaneRoundFlight2Segment forwardSegmentRhs = ((PlaneRoundFlight2) rhs).getForwardSegment();
                    // Pairs where either outbound segment is null, or that are not both
                    // PlaneRoundFlight2, compare as equal; since Collections.sort is stable, such
                    // items keep their relative order.
                    if (forwardSegmentLhs == null || forwardSegmentRhs == null) {
                        return returnValue;
                    }

                    String lhsTime = forwardSegmentLhs.getDepartTime();
                    String rhsTime = forwardSegmentRhs.getDepartTime();

                    // Times are split on ":" and folded into an HHMM integer, so "08:45" becomes
                    // 845 and "13:05" becomes 1305, which orders correctly. A time without a colon
                    // or with non-digit parts throws while sorting.
                    String[] lhsArray = lhsTime.split(":");
                    String[] rhsArray = rhsTime.split(":");

                    int lhsTimeInt = Integer.valueOf(lhsArray[0]) * 100 + Integer.valueOf(lhsArray[1]);
                    int rhsTimeInt = Integer.valueOf(rhsArray[0]) * 100 + Integer.valueOf(rhsArray[1]);

                    return (lhsTimeInt < rhsTimeInt ? -1 : (lhsTimeInt == rhsTimeInt ? 0 : 1));

                }
                return 0;
            }
        });
        this.notifyDataSetChanged();
    }

    /**
     * Same comparison as sortByDepartTimeAsc with the sign reversed, so the latest outbound
     * departure comes first; equal times and skipped pairs still return 0.
     */
    public void sortByDepartTimeDesc() {
        sortMode = SORT_BY_DEPARTTIME_DESC;
        Collections.sort(flights, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
            }

            public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {
                if (lhs instanceof PlaneRoundFlight2 && rhs instanceof PlaneRoundFlight2) {
                    int returnValue = 0;

                    PlaneRoundFlight2Segment forwardSegmentLhs = ((PlaneRoundFlight2) lhs).getForwardSegment();
                    PlaneRoundFlight2Segment forwardSegmentRhs = ((PlaneRoundFlight2) rhs).getForwardSegment();
                    if (forwardSegmentLhs == null || forwardSegmentRhs == null) {
                        return returnValue;
                    }

                    String lhsTime = forwardSegmentLhs.getDepartTime();
                    String rhsTime = forwardSegmentRhs.getDepartTime();

                    String[] lhsArray = lhsTime.split(":");
                    String[] rhsArray = rhsTime.split(":");

                    int lhsTimeInt = Integer.valueOf(lhsArray[0]) * 100 + Integer.valueOf(lhsArray[1]);
                    int rhsTimeInt = Integer.valueOf(rhsArray[0]) * 100 + Integer.valueOf(rhsArray[1]);

                    return lhsTimeInt < rhsTimeInt ? 1 : (lhsTimeInt == rhsTimeInt ? 0 : -1);
                }
                return 0;
            }

        });
        this.notifyDataSetChanged();
    }

    /**
     * Goes to descending only when the current mode is price ascending; from any other mode,
     * including a time sort, it goes to ascending. Returns the new mode.
     */
    public int togglePriceSort() {
        if (sortMode == SORT_BY_PRICE_ASC) {
            sortByPriceDesc();
        } else {
            sortByPriceAsc();

        }
        return sortMode;
    }

    public int toggleTimeSort() {
        if (sortMode == SORT_BY_DEPARTTIME_ASC) {
            sortByDepartTimeDesc();
        } else {
            sortByDepartTimeAsc();
        }

        return sortMode;
    }

    public void sortByPriceAsc() {

        Collections.sort(flights, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {

                return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
            }

            public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {

                // The sign of the price difference puts cheaper flights first; prices 800 and 1200
                // give -400, placing 800 ahead.
                return lhs.getPrice() - rhs.getPrice();
            }
        });
        sortMode = SORT_BY_PRICE_ASC;

        this.notifyDataSetChanged();
    }

    public void sortByPriceDesc() {
        Collections.sort(flights, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFlights((PlaneFlight2) lhs, (PlaneFlight2) rhs);
            }

            public int compareFlights(PlaneFlight2 lhs, PlaneFlight2 rhs) {
                return rhs.getPrice() - lhs.getPrice();
            }

        });
        sortMode = SORT_BY_PRICE_DESC;
        this.notifyDataSetChanged();
    }

    /**
     * Repeats the sort named by sortMode on the current flights; a value matching no constant
     * leaves the order unchanged and sends no notification.
     */
    public void reapplySort() {
        switch (sortMode) {
            case SORT_BY_DEPARTTIME_ASC:
                this.sortByDepartTimeAsc();
                break;
            case SORT_BY_DEPARTTIME_DESC:
                this.sortByDepartTimeDesc();
                break;
            case SORT_BY_PRICE_ASC:
                this.sortByPriceAsc();
                break;
            case SORT_BY_PRICE_DESC:
                this.sortByPriceDesc();
                break;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
