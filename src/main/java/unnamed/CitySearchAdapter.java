/*
 * Keeps a copy of all cities, loaded once in the constructor, and on each search call filters it
 * by prefix, showing the matches as plain rows in pinyin order.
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

/** The cities whose name, pinyin or code begins with the text typed. */
public class CitySearchAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CityItem> all;
    private final ArrayList<CityItem> items = new ArrayList<CityItem>();

    public CitySearchAdapter(Context context) {
        this.context = context;
        CitiesDatabaseHelper db = CitiesDatabaseHelper.getCitiesDatabaseHelper(context);
        db.open();
        all = db.getAllCities();
        db.close();
    }

    public void search(String text) {
        items.clear();
        // The text is trimmed and lower-cased. An empty or null key leaves the list empty rather
        // than showing every city.
        String key = text == null ? "" : text.trim().toLowerCase();
        if (key.length() > 0) {
            for (CityItem city : all) {
                // Pinyin and code are compared lower-cased and the name as it is. For example,
                // "sh" matches 上海 by pinyin shanghai and by code SHA, and also matches shenzhen
                // and shenyang.
                if (city.getName().startsWith(key) || city.getPinyin().toLowerCase().startsWith(key)
                        || (city.getCode() != null && city.getCode().toLowerCase().startsWith(key))) {
                    items.add(city);
                }
            }
        }
        // Notifies on every call, so a cleared result also refreshes the list.
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when it is a TextView, and all styling is set again each time.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = AppUtils.dp2px(context, 12);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(Color.WHITE);
        row.setTextColor(Color.BLACK);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(items.get(position).getName());
        return row;
    }
}
