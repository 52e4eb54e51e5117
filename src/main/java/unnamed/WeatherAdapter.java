package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** A city's days: "今天 2013-05-04  晴  18~26℃". */
public class WeatherAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Weather> items = new ArrayList<Weather>();

    public WeatherAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<Weather> weathers) {
        items.clear();
        items.addAll(weathers);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Weather getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = AppUtils.dp2px(context, 12);
        row.setPadding(pad, pad, pad, pad);
        Weather w = items.get(position);
        row.setText(w.week + " " + w.date + "    " + w.description + "  " + w.temperature);
        return row;
    }
}
