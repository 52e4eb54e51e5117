/*
 * Feeds a ListView with round flights. Each row shows the forward and backward segment of one
 * PlaneRoundFlight2, plus one price and one discount for the whole trip. Items are kept as
 * PlaneFlight2 in two lists: data holds the given order, and showData is drawn from and reordered
 * in place by every sort. The constructor and setData accept only PlaneRoundFlight2 lists, which
 * keeps the cast in getView valid. Sort methods set sortType and call notifyDataSetChanged. Date
 * sorts use the forward segment's departure time and price sorts use the overall price;
 * reflushSort reapplies whichever order is stored.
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
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaneRoundFlightListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Typed with the base class, but every element added comes from a PlaneRoundFlight2 list.
	 */
	private ArrayList<PlaneFlight2> showData = new ArrayList<PlaneFlight2>();
	private ArrayList<PlaneFlight2> data = new ArrayList<PlaneFlight2>();

	public static final int SortType_Price_Desc = 0;
	public static final int SortType_Price_Asc = 1;
	public static final int SortType_Date_Desc = 16;
	public static final int SortType_Date_Asc = 17;
	
	/**
	 * Starts at 0, which equals SortType_Price_Desc, so reflushSort before any explicit sort
	 * orders by price, highest first.
	 */
	public int sortType;
	
	public PlaneRoundFlightListAdapter(Context context, List<PlaneRoundFlight2> list){
		super();
		this.context = context;
		showData.addAll(list);
		this.data.addAll(list);
	}
	
	@Override
	public int getCount() {
		return showData.size();
	}

	@Override
	public Object getItem(int position) {
		return showData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a view tagged with this adapter's ViewHolder is reused; anything else is replaced
        // by a newly inflated round-flight row.
        if (convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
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
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast holds because only PlaneRoundFlight2 items reach showData. Both segments are
        // used below without null checks, so an item needs non-null forward and backward segments
        // to be drawn.
        PlaneRoundFlight2 mPlaneFlight2 = (PlaneRoundFlight2) showData.get(position);
        PlaneRoundFlight2.PlaneRoundFlight2Segment forwardSegment = mPlaneFlight2.getForwardSegment();
        PlaneRoundFlight2.PlaneRoundFlight2Segment backwardSegment = mPlaneFlight2.getBackwardSegment();

        // Price and discount belong to the round flight as a whole and appear once per row.
        holder.price.setText("" + mPlaneFlight2.getPrice());
        holder.discount.setText(mPlaneFlight2.getDis());

        holder.forwardDepartTime.setText(forwardSegment.getDepartTime());
        holder.forwardArriveTime.setText(forwardSegment.getArriveTime());
        holder.forwardArriveStation.setText(forwardSegment.getArriveAirportName() + forwardSegment.getArriveStation());
        holder.forwardDepartStation.setText(forwardSegment.getDepartAirportName() + forwardSegment.getDepartStation());

        holder.backwardDepartTime.setText(backwardSegment.getDepartTime());
        holder.backwardArriveTime.setText(backwardSegment.getArriveTime());
        holder.backwardArriveStation.setText(backwardSegment.getArriveAirportName() + backwardSegment.getArriveStation());
        holder.backwardDepartStation.setText(backwardSegment.getDepartAirportName() + backwardSegment.getDepartStation());

        // Both status labels are hidden on every bind, including on recycled rows; no status value
        // changes that here.
        holder.forwardStatus.setVisibility(View.GONE);
        holder.backwardStatus.setVisibility(View.GONE);

        // The shared flag comes from the whole round flight, so both titles carry the same share
        // marker, while each stop marker depends on its own segment.
        String forwardTitle = getTitleContent(forwardSegment, mPlaneFlight2.isShared());
        holder.forwardTitle.setText(forwardTitle);

        String backwardTitle = getTitleContent(backwardSegment, mPlaneFlight2.isShared());
        holder.backwardTitle.setText(backwardTitle);


        return convertView;
	}

    /**
     * Joins company name, a space and flight number, then "｜" and the plane type if it is
     * non-empty, then a bracketed marker group. For example, "MU", "5101", type "320", no stops
     * and shared gives "MU 5101｜320｜(共享)". Unlike the one-way title, no trailing bar is added.
     */
    private String getTitleContent(PlaneRoundFlight2.PlaneRoundFlight2Segment segment, boolean isShare) {

        String title = segment.getCompanyName() + " " + segment.getFlightNo();
        if (!TextUtils.isEmpty(segment.getPlaneType())) {
            title += "｜" + segment.getPlaneType();
        }

        String others = "";
        if (segment.getStopTimes() > 0)
            others += "经停";

        if (isShare) {
            // The space only separates two markers, so a lone share marker gets none.
            if (!TextUtils.isEmpty(others)) {
                others += " ";
            }
            others += "共享";
        }

        if (!TextUtils.isEmpty(others)) {
            others = "｜(" + others + ")";
            title += others;
        }

        return title;
    }
	
	/**
	 * Replaces both lists without re-sorting or notifying; call reflushSort to redraw in the
	 * stored order.
	 */
	public void setData(List<PlaneRoundFlight2> list) {
		showData.clear();
		showData.addAll(list);
		
		this.data.clear();
		this.data.addAll(list);
	}
	
	/**
	 * Live list, not a copy; caller changes alter the master data.
	 */
	public ArrayList<PlaneFlight2> getData(){
		return data;
	}

	public ArrayList<PlaneFlight2> getShowData() {
		return showData;
	}

	/**
	 * Restores the given order without changing sortType or notifying the list.
	 */
	public void resetShowData() {
		showData.clear();
		showData.addAll(data);
	}

    public void sortByDateAsc() {
        sortType = SortType_Date_Asc;
        Collections.sort(showData, new Comparator<PlaneFlight2>() {
            @Override
            public int compare(PlaneFlight2 lhs, PlaneFlight2 rhs) {
                int result = 0;

                // Pairs that are not both PlaneRoundFlight2, or where either forward segment is
                // null, return 0 and are treated as equal.
                if ((lhs instanceof PlaneRoundFlight2) && (rhs instanceof PlaneRoundFlight2)) {
                    PlaneRoundFlight2.PlaneRoundFlight2Segment forwardSegmentFirst = ((PlaneRoundFlight2) lhs).getForwardSegment();
                    PlaneRoundFlight2.PlaneRoundFlight2Segment forwardSegmentSecond = ((PlaneRoundFlight2) rhs).getForwardSegment();

                    if ((forwardSegmentFirst != null) && (forwardSegmentSecond != null)) {
                        String [] ts1 = forwardSegmentFirst.getDepartTime().split(":");
                        String [] ts2 = forwardSegmentSecond.getDepartTime().split(":");
                        // A departure time of hours:minutes becomes hours*100+minutes, so "07:30"
                        // gives 730 and "21:15" gives 2115. Only the forward segment is compared;
                        // the backward time never affects the order. A time without a colon, or
                        // with non-numeric parts, throws during the sort.
                        int timeLong1 = Integer.valueOf(ts1[0]) * 100 + Integer.valueOf(ts1[1]);
                        int timeLong2 = Integer.valueOf(ts2[0]) * 100 + Integer.valueOf(ts2[1]);

                        if (timeLong1 < timeLong2)
                            result = -1;
                        else if (timeLong1 > timeLong2)
                            result = 1;
                        else
                            result = 0;
                    }
                }

                return result;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Same key and null handling as sortByDateAsc with the results reversed, so the latest forward
     * departure comes first.
     */
    public void sortByDateDesc() {
        sortType = SortType_Date_Desc;
        Collections.sort(showData, new Comparator<PlaneFlight2>() {
            @Override
            public int compare(PlaneFlight2 lhs, PlaneFlight2 rhs) {
                int result = 0;

                if ((lhs instanceof PlaneRoundFlight2) && (rhs instanceof PlaneRoundFlight2)) {
                    PlaneRoundFlight2.PlaneRoundFlight2Segment forwardSegmentFirst = ((PlaneRoundFlight2) lhs).getForwardSegment();
                    PlaneRoundFlight2.PlaneRoundFlight2Segment forwardSegmentSecond = ((PlaneRoundFlight2) rhs).getForwardSegment();

                    if ((forwardSegmentFirst != null) && (forwardSegmentSecond != null)) {
                        String [] ts1 = forwardSegmentFirst.getDepartTime().split(":");
                        String [] ts2 = forwardSegmentSecond.getDepartTime().split(":");
                        int timeLong1 = Integer.valueOf(ts1[0]) * 100 + Integer.valueOf(ts1[1]);
                        int timeLong2 = Integer.valueOf(ts2[0]) * 100 + Integer.valueOf(ts2[1]);

                        if (timeLong1 < timeLong2)
                            result = 1;
                        else if (timeLong1 > timeLong2)
                            result = -1;
                        else
                            result = 0;
                    }
                }

                return result;
            }
        });
        notifyDataSetChanged();
    }

	/**
	 * From ascending price it switches to descending; from any other state, including a date
	 * order, it switches to ascending. Returns the new sortType.
	 */
	public int sortByPrice() {
		if (sortType == SortType_Price_Asc)
			sortByPriceDesc();
		else
			sortByPriceAsc();

        return sortType;
	}

    /**
     * Same toggle on forward departure time; the result is always one of the two date constants.
     */
    public int sortByDate() {
        if (sortType == SortType_Date_Asc)
            sortByDateDesc();
        else
            sortByDateAsc();
        return sortType;
    }
	
	public void sortByPriceAsc() {
		Collections.sort(showData, new Comparator<PlaneFlight2>() {
			@Override
			public int compare(PlaneFlight2 lhs, PlaneFlight2 rhs) {
				// Orders by the round flight's overall price, cheapest first; the segments are not
				// consulted.
				return lhs.getPrice() - rhs.getPrice();
			}
		});
        sortType = SortType_Price_Asc;
        notifyDataSetChanged();
	}
	
	public void sortByPriceDesc() {
		Collections.sort(showData, new Comparator<PlaneFlight2>() {
			@Override
			public int compare(PlaneFlight2 lhs, PlaneFlight2 rhs) {
				return rhs.getPrice() - lhs.getPrice();
			}
		});
        sortType = SortType_Price_Desc;

        notifyDataSetChanged();
	}

    /**
     * Reapplies the stored order after setData or resetShowData. A sortType outside the four
     * constants leaves showData untouched and does not notify.
     */
    public void reflushSort() {
        switch (sortType) {
            case SortType_Price_Desc:
                sortByPriceDesc();
                break;
            case SortType_Price_Asc:
                sortByPriceAsc();
                break;
            case SortType_Date_Desc:
                sortByDateDesc();
                break;
            case SortType_Date_Asc:
                sortByDateAsc();
                break;
            default:
                break;
        }
    }

	/**
	 * Holds a row's views, one group per segment, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView price;
		TextView discount;

		TextView forwardDepartTime;
		TextView forwardArriveTime;
        TextView forwardTitle;
		TextView forwardDepartStation;
		TextView forwardArriveStation;
        TextView forwardStatus;

        TextView backwardDepartTime;
        TextView backwardArriveTime;
        TextView backwardTitle;
        TextView backwardDepartStation;
        TextView backwardArriveStation;
        TextView backwardStatus;
    }

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
