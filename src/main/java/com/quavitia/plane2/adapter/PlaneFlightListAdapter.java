/*
 * Feeds a ListView with one-way flights from two lists: data, the master copy in the order it was
 * given, and showData, which rows are drawn from and which every sort reorders in place. The
 * constructor and setData fill both lists, and resetShowData copies data back over showData. Each
 * sort records its order in sortType and calls notifyDataSetChanged so the list redraws. sortType
 * starts at 0, which equals SortType_Price_Desc, so reflushSort before any explicit sort orders by
 * price, highest first.
 */
package com.quavitia.plane2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaneFlightListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * getCount, getItem and getView read this list; sorting reorders it but never touches data.
	 */
	private ArrayList<PlaneFlight2> showData = new ArrayList<PlaneFlight2>();
	/**
	 * Master copy in the given order; resetShowData rebuilds showData from it.
	 */
	private ArrayList<PlaneFlight2> data = new ArrayList<PlaneFlight2>();

	public static final int SortType_Price_Desc = 0;
	public static final int SortType_Price_Asc = 1;
	public static final int SortType_Date_Desc = 16;
	public static final int SortType_Date_Asc = 17;
	
	/**
	 * Last applied order; sortByPrice, sortByDate and reflushSort read it to choose the next sort.
	 */
	public int sortType;
	
	public PlaneFlightListAdapter(Context context, ArrayList<PlaneFlight2> data){
		super();
		this.context = context;
		showData.addAll(data);
		this.data.addAll(data);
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
        // A recycled view is reused only if it carries this adapter's ViewHolder tag; any other
        // row view is dropped and a fresh row is inflated.
        if (convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
            convertView = View.inflate(context, R.layout.item_flight_list, null);
            convertView.setBackgroundResource(R.drawable.bg_item_underline_list_selector);
            holder = new ViewHolder();
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.departTime = (TextView) convertView.findViewById(R.id.depart_time);
            holder.arriveTime = (TextView) convertView.findViewById(R.id.arrive_time);
            holder.arrive_station = (TextView) convertView.findViewById(R.id.arrive_station);
            holder.depart_station = (TextView) convertView.findViewById(R.id.depart_station);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlaneFlight2 mPlaneFlight2 = showData.get(position);
        // Concatenating with an empty string turns the numeric price into text.
        holder.price.setText("" + mPlaneFlight2.getPrice());
        holder.departTime.setText(mPlaneFlight2.getsTime());
        holder.arriveTime.setText(mPlaneFlight2.getaTime());
        // Airport name and station value are joined directly, with no separator.
        holder.arrive_station.setText(mPlaneFlight2.getaAirportName() + mPlaneFlight2.getaStation());
        holder.depart_station.setText(mPlaneFlight2.getsAirportName() + mPlaneFlight2.getsStation());
        holder.discount.setText(mPlaneFlight2.getDis());

        // Only status 1 shows the status label; any other value hides it, which also clears a
        // label left visible on a recycled row.
        if(mPlaneFlight2.getStatus() == 1){
            holder.status.setText("票少");
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // For example, coName "CA", fn "1234", planeType "738", one stop and shared gives "CA
        // 1234｜738｜(经停 共享)"; with neither marker nothing is appended after the plane type.
        String title = mPlaneFlight2.getCoName() + " " + mPlaneFlight2.getFn();
        if (!TextUtils.isEmpty(mPlaneFlight2.getPlaneType())) {
            title += "｜" + mPlaneFlight2.getPlaneType();
        }

        String others = "";
        if (mPlaneFlight2.getStopTimes() > 0)
            others += "经停";

        if (mPlaneFlight2.isShared()) {
            if (!TextUtils.isEmpty(others)) {
                others += " ";
            }
            others += "共享";
        }

        if (!TextUtils.isEmpty(others)) {
            others = "｜(" + others + ")";
            title += others;
        }

        // Status 1 also ends the title with a trailing separator bar.
        if (mPlaneFlight2.getStatus() == 1) {
            title += "｜";
        }
        holder.title.setText(title);

        return convertView;
	}
	
	/**
	 * Replaces both lists with the same items but neither re-sorts nor notifies; call reflushSort
	 * afterwards to redraw in the stored order.
	 */
	public void setData(ArrayList<PlaneFlight2> data) {
		showData.clear();
		showData.addAll(data);
		
		this.data.clear();
		this.data.addAll(data);
	}
	
	/**
	 * Returns the live list, not a copy, so caller changes alter the master data.
	 */
	public ArrayList<PlaneFlight2> getData(){
		return data;
	}

	public ArrayList<PlaneFlight2> getShowData() {
		return showData;
	}

	/**
	 * Undoes any sort by copying data back, without changing sortType or notifying the list.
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
                // sTime must be hours:minutes. "09:45" becomes 945 and "13:05" becomes 1305, so
                // comparing the numbers orders flights by clock time within one day. A value
                // without a colon, or with non-numeric parts, throws during the sort.
                String [] ts1 = lhs.getsTime().split(":");
                String [] ts2 = rhs.getsTime().split(":");
                int timeLong1 = Integer.valueOf(ts1[0]) * 100 + Integer.valueOf(ts1[1]);
                int timeLong2 = Integer.valueOf(ts2[0]) * 100 + Integer.valueOf(ts2[1]);
                int result = 0;

                if (timeLong1 < timeLong2)
                    result = -1;
                else if (timeLong1 > timeLong2)
                    result = 1;
                else
                    result = 0;

                return result;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Same key as sortByDateAsc with the results reversed, so the latest departure comes first.
     */
    public void sortByDateDesc() {
        sortType = SortType_Date_Desc;
        Collections.sort(showData, new Comparator<PlaneFlight2>() {
            @Override
            public int compare(PlaneFlight2 lhs, PlaneFlight2 rhs) {
                String [] ts1 = lhs.getsTime().split(":");
                String [] ts2 = rhs.getsTime().split(":");
                int timeLong1 = Integer.valueOf(ts1[0]) * 100 + Integer.valueOf(ts1[1]);
                int timeLong2 = Integer.valueOf(ts2[0]) * 100 + Integer.valueOf(ts2[1]);
                int result = 0;

                if (timeLong1 < timeLong2)
                    result = 1;
                else if (timeLong1 > timeLong2)
                    result = -1;
                else
                    result = 0;

                return result;
            }
        });
        notifyDataSetChanged();
    }

	/**
	 * Toggles price order. From ascending it goes to descending; from any other state, including a
	 * date order, it goes to ascending. Returns the new sortType.
	 */
	public int sortByPrice() {
		if (sortType == SortType_Price_Asc)
			sortByPriceDesc();
		else
			sortByPriceAsc();

        return sortType;
	}

    /**
     * Same toggle on departure time; the result is always SortType_Date_Asc or SortType_Date_Desc.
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
				// Cheapest first; flights with equal prices keep their relative order because
				// Collections.sort is stable.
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
     * Reapplies the stored order, for example after setData or resetShowData has put showData back
     * in input order. A sortType outside the four constants leaves the list as it is and does not
     * notify.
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
	 * Caches a row's views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView price;
		TextView departTime;
		TextView arriveTime;
		TextView depart_station;
		TextView arrive_station;
		TextView discount;
		TextView title;
		TextView status;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
