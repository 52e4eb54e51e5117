/*
 * Shows the user's followed flights in a list and marks the ones with a pending status message.
 * setItems takes the caller's list and then updateFlightStatusTip scans the application's image
 * directory for files named stno_<sid>_…, flags each flight whose mSid matches and records in
 * hasTip whether any flight matched. getView reuses rows through a Views holder and looks up
 * departure and arrival city names in a city database for every bind. The Context passed in must
 * be a KxActivity whose application is a KxApplication, because both the tip scan and getView cast
 * to those types.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.Tools;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.PlaneCityDatabaseHelper;
import com.quavitia.model.plane.bean.PlaneFlightStatus;
import com.quavitia.dalritec.plane.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class PlaneFollowedFlightListItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLif;
    private ArrayList<PlaneFlightStatus> mItems;
    /**
     * True when at least one current item has hasNewMessage set. It is only recomputed by
     * updateFlightStatusTip, so clear and deleteItemWithSid leave it unchanged.
     */
    private boolean hasTip = false;

    public PlaneFollowedFlightListItemAdapter(Context context) {
        this.context = context;
        this.mLif = LayoutInflater.from(context);
        this.mItems = new ArrayList<PlaneFlightStatus>();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the old list stays. Otherwise the adapter holds the caller's
     * list itself, so later changes the caller makes to it show up here. The tip scan ends with
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<PlaneFlightStatus> items) {
        if (items != null) {
            mItems = items;
            updateFlightStatusTip();
        }
    }

    public void updateFlightStatusTip() {
        // Throws ClassCastException if the context is not a KxActivity.
        KxActivity act = (KxActivity) context;
        KxApplication app = (KxApplication) act.getApplication();

        File file = new File(app.getImagePath());

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("stno_"); // 固定的图片缓存名称
            }
        };

        // File.list returns null when the directory is missing or cannot be read, so an empty
        // array stands in and every flight ends up unflagged.
        String[] fileNameArray = file.list(filter);
        if (fileNameArray == null) {
            fileNameArray = new String[0];
        }
        ArrayList<String> sidArray = new ArrayList<String>();

        for (String name : fileNameArray) {
            // Splitting "stno_123_27410392410345" gives ["stno", "123", "27410392410345"], so sid
            // "123" is collected. A bare "stno_" splits to ["stno"] because trailing empty strings
            // are dropped, and the length check skips it.
            String[] parts = name.split("_"); // stno_123_27410392410345
            if (parts.length >= 2) {
                sidArray.add(parts[1]);
            }
        }

        // Reset before the loop so a flag whose file has since been removed is cleared rather than
        // kept from the previous scan.
        hasTip = false;
        for (PlaneFlightStatus fs : mItems) {
            fs.hasNewMessage = sidArray.contains(fs.mSid);
            hasTip |= fs.hasNewMessage;
        }

        notifyDataSetChanged();
    }

    public boolean isHasTip() {
        return hasTip;
    }

    /**
     * Removes only the first item whose non-empty mSid equals sid. The break is required because
     * continuing the for-each after remove would throw ConcurrentModificationException.
     */
    public void deleteItemWithSid(String sid) {
        for (PlaneFlightStatus hs : mItems) {
            if (!Tools.isEmpty(hs.mSid)) {
                if (hs.mSid.equals(sid)) {
                    mItems.remove(hs);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PlaneFlightStatus getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Views views;

        // Inflate and look up child views only for new rows. Recycled rows carry their holder in
        // the tag.
        if (convertView == null) {
            views = new Views();
            convertView = mLif.inflate(R.layout.view_plane_followed_flight_list_item, null);
            views.root = convertView.findViewById(R.id.root);
            views.fn = (TextView) convertView.findViewById(R.id.item_fn);
            views.co = (TextView) convertView.findViewById(R.id.item_co);
            views.dtime = (TextView) convertView.findViewById(R.id.item_depart_time);
            views.atime = (TextView) convertView.findViewById(R.id.item_arrive_time);
            views.datename = (TextView) convertView.findViewById(R.id.item_date_name);
            views.date = (TextView) convertView.findViewById(R.id.item_date);
            views.tip = convertView.findViewById(R.id.flight_status_tip);
            views.rightTip = convertView.findViewById(R.id.right_tip);
            convertView.setTag(views);
        } else {
            views = (Views) convertView.getTag();
        }

        PlaneFlightStatus hb = mItems.get(position);

        views.fn.setText(hb.mFn);
        views.co.setText(Tools.isEmpty(hb.mCoShort) ? "" : hb.mCoShort);

        // The helper is opened and closed on every bind, and the two lookups must happen between
        // open and close.
        PlaneCityDatabaseHelper cityDB = new PlaneCityDatabaseHelper((KxApplication) ((KxActivity) context).getApplication());
        cityDB.open();
        String departName = cityDB.getNameByCode(hb.mDepart);
        String arriveName = cityDB.getNameByCode(hb.mArrive);
        cityDB.close();

        views.dtime.setText(hb.mPlanstarttime + " " + departName);
        views.atime.setText(hb.mPlanarrivetime + " " + arriveName);

        views.datename.setText(Tools.checkHangbanStatus(hb.mState));
        views.datename.setBackgroundColor(Tools.getHangbanStatusColor(hb.mState));

        // Shows mDate without its first two characters, so mDate must have at least two characters
        // or substring throws.
        views.date.setText(hb.mDate.substring(2));

        // INVISIBLE rather than GONE keeps the row layout the same width whether or not the tip
        // shows.
        views.tip.setVisibility(hb.hasNewMessage ? View.VISIBLE : View.INVISIBLE);

        // 不可用的条目显示灰色背景
        views.root.setBackgroundColor(hb.mEnable ? Color.TRANSPARENT : 0xffdddddd);
        views.rightTip.setVisibility(hb.mEnable ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Holder kept in each row's tag so getView skips findViewById on reuse.
     */
    public static class Views {
        public TextView fn;
        public TextView co;
        public TextView dtime;
        public TextView atime;
        public TextView datename;
        public TextView date;
        public View tip;
        public View root;

        public View rightTip;
    }

}
