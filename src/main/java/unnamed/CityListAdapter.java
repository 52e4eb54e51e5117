/*
 * Flattens the city table into one list. A hot-city section comes first when any hot cities exist,
 * then every city follows in pinyin order, with a title row inserted wherever the first letter
 * changes. Title rows are disabled and drawn smaller and grey, and getSectionPosition lets a
 * caller jump to a section by its label.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** All cities: "热门城市" first, then one section per pinyin letter, each under its title row. */
public class CityListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CityItem> items = new ArrayList<CityItem>();

    public CityListAdapter(Context context) {
        this.context = context;
        // The database is read once here, on the constructing thread, so later table updates don't
        // reach this adapter.
        CitiesDatabaseHelper db = CitiesDatabaseHelper.getCitiesDatabaseHelper(context);
        db.open();
        ArrayList<CityItem> hot = db.getHotCities();
        ArrayList<CityItem> all = db.getAllCities();
        db.close();
        if (!hot.isEmpty()) {
            items.add(new CityItem("热门城市", null, null, true));
            items.addAll(hot);
        }
        // Because the list is sorted by pinyin, each letter normally starts one section: beijing,
        // chengdu, chongqing gives B, beijing, C, chengdu, chongqing. Hot cities appear again in
        // their letter section.
        String letter = null;
        for (CityItem city : all) {
            if (!city.getLetter().equals(letter)) {
                letter = city.getLetter();
                items.add(new CityItem(letter, null, null, true));
            }
            items.add(city);
        }
    }

    /** The row of the section's title, or -1. */
    public int getSectionPosition(String label) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isTitle() && items.get(i).getName().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CityItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !items.get(position).isTitle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        CityItem item = items.get(position);
        // Title rows get a third of this padding vertically, so a 36 px pad gives 12 px.
        int pad = AppUtils.dp2px(context, 12);
        row.setText(item.getName());
        if (item.isTitle()) {
            row.setPadding(pad, pad / 3, pad, pad / 3);
            row.setBackgroundColor(0xffe8ecf0);
            row.setTextColor(Color.GRAY);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(Color.WHITE);
            row.setTextColor(Color.BLACK);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        return row;
    }
}
