/*
 * Feeds round-trip price items into a list: row 0 is always a transparent spacer whose height
 * comes from setSpacerHeight, and every other row is built by a new OtaListHolder bound to the
 * item at that position. setItems replaces the backing list and triggers a refresh; a null list
 * gives zero rows.
 */
package com.quavitia.plane2.otaList.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.model.BasePriceItem;
import com.quavitia.plane2.model.RoundTripPriceItem;
import com.quavitia.plane2.otaList.holder.OtaListHolder;

import java.util.ArrayList;

public class OtaListAdapter extends BaseAdapter {
    private ArrayList<? extends BasePriceItem> items;
    private int spacerHeight = 0;


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first row is a transparent spacer of the configured height
        if (position == 0) {
            View view = new View(AppContextUtils.getContext());
            // The height is in pixels and is read each time this row is built.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, spacerHeight);
            view.setLayoutParams(lp);
            view.setBackgroundResource(android.R.color.transparent);
            return view;
        }
        OtaListHolder holder = new OtaListHolder();
        // Entries after index 0 must be RoundTripPriceItem or the cast throws ClassCastException;
        // the item at index 0 is never shown because its slot is the spacer.
        holder.setData((RoundTripPriceItem) items.get(position));
        return holder.getView();
    }

    public void setItems(ArrayList<? extends BasePriceItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
    /**
     * The list is not notified, so the new height applies only to spacer rows built afterwards,
     * for example after the next setItems.
     */
    public void setSpacerHeight(int spacerHeight){
        this.spacerHeight = spacerHeight;
    }
}
