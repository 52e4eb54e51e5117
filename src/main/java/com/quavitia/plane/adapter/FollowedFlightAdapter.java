/*
 * Lists flights and marks those the user follows, a followed flight being one with a file named
 * stno_ plus its id in the directory given by the application's package tag. setFlights adopts a
 * list and calls refreshFollowState, which scans that directory, sets each flight's followed flag
 * and redraws. getView then shows the flag, greys inactive flights and looks up city names for
 * both airports. The context must be a KxActivity whose application is a KxApplication, since both
 * the scan and each bind cast it.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.CityDatabase2;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * 航班关注页面用的适配器
 */
public class FollowedFlightAdapter extends BaseAdapter {
    private ArrayList<FlightStatus> flights;
    private Context context;
    private LayoutInflater inflater;
    /**
     * True after a refresh when at least one flight in the current list is followed.
     */
    private boolean anyFollowed = false;

    public FollowedFlightAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        flights = new ArrayList<>();
    }

    public void setFlights(ArrayList<FlightStatus> flights) {
        // A null list is ignored; otherwise the caller's list itself is held, not a copy, and its
        // follow flags are recomputed.
        if (flights != null) {
            this.flights = flights;
            refreshFollowState();
        }
    }

    /**
     * 刷新航班关注状态
     */
    public void refreshFollowState() {
        KxApplication app = (KxApplication) ((KxActivity) context).getApplication();
        File f = new File(app.getPackageTag());
        String[] files = f.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("stno_");
            }
        });
        // File.list returns null when the directory is missing or unreadable; that counts as no
        // followed flights.
        if (files == null) {
            files = new String[0];
        }
        ArrayList<String> followedFlightIds = new ArrayList<>();
        for (String filename : files) {
            // The id is the text between the first and second underscore: stno_123 and stno_123_2
            // both give 123, while stno_ splits into one part and is skipped.
            String[] lst = filename.split("_");
            if (lst.length >= 2) {
                followedFlightIds.add(lst[1]);
            }
        }
        // Reset first so it ends false when no flight in the current list matches a file.
        anyFollowed = false;
        for (FlightStatus status : this.flights) {
            status.followed = followedFlightIds.contains(status.flightId);
            if (status.followed) {
                anyFollowed = true;
            }
        }
        notifyDataSetChanged();
    }

    public void removeFlight(String flightId) {
        for (FlightStatus f : this.flights) {
            // Flights with an empty id never match. Only the first match is removed, and breaking
            // right after the removal keeps the for-each from throwing
            // ConcurrentModificationException.
            if (!StringUtils.isEmpty(f.flightId)
                    && f.flightId.equals(flightId)) {
                this.flights.remove(f);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Object getItem(int position) {
        return getFlight(position);
    }

    public FlightStatus getFlight(int position) {
        return flights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlightViewHolder holder;
        if (convertView == null) {
            holder = new FlightViewHolder();
            convertView = inflater.inflate(R.layout.view_plane_followed_flight_list_item, null);
            holder.rootView = convertView.findViewById(R.id.root);
            holder.flightNoView = (TextView)convertView.findViewById(R.id.item_fn);
            holder.companyView = (TextView)convertView.findViewById(R.id.item_co);
            holder.departTimeView = (TextView)convertView.findViewById(R.id.item_depart_time);
            holder.arriveTimeView = (TextView)convertView.findViewById(R.id.item_arrive_time);
            holder.dateNameView = (TextView)convertView.findViewById(R.id.item_date_name);
            holder.dateView = (TextView)convertView.findViewById(R.id.item_date);
            holder.statusTipView = convertView.findViewById(R.id.flight_status_tip);
            holder.rightTipView = convertView.findViewById(R.id.right_tip);
            convertView.setTag(holder);
        } else {
            holder = (FlightViewHolder) convertView.getTag();
        }
        FlightStatus flight = flights.get(position);
        holder.flightNoView.setText(flight.flightNo);
        holder.companyView.setText(StringUtils.isEmpty(flight.airlineName) ? "":flight.airlineName);

        // The city database is opened and closed on every bind, once per row shown, to resolve
        // both airport codes.
        CityDatabase2 cd = new CityDatabase2((KxApplication)((KxActivity)context).getApplication());
        cd.open();
        String departCityName = cd.findCityByCode(flight.departAirportCode);
        String arriveCityName = cd.findCityByCode(flight.arriveAirportCode);
        cd.close();

        holder.departTimeView.setText(flight.departTime+" "+departCityName);
        holder.arriveTimeView.setText(flight.arriveTime+" "+arriveCityName);

        holder.dateNameView.setText(StringUtils.normalizeStatus(flight.statusCode));
        holder.dateNameView.setBackgroundColor(StringUtils.statusColor(flight.statusCode));
        // Drops the first two characters of the date, so a 10-character date shows its last 8; a
        // date shorter than two characters would throw.
        holder.dateView.setText(flight.date.substring(2));
        holder.statusTipView.setVisibility(flight.followed?View.VISIBLE:View.INVISIBLE);

        // Active flights get a transparent background and the right-hand tip; inactive ones get
        // light grey and no tip.
        holder.rootView.setBackgroundColor(flight.active?0:0xFFDDDDDD);
        holder.rightTipView.setVisibility(flight.active?View.VISIBLE:View.INVISIBLE);
        return convertView;
    }

    public static class FlightViewHolder {
        public View rootView;
        public TextView flightNoView;
        public TextView companyView;
        public TextView departTimeView;
        public TextView arriveTimeView;
        public TextView dateNameView;
        public TextView dateView;
        public View statusTipView;
        public View rightTipView;
    }
}
