/*
 * Loads all past searches from SearchHistoryDatabase when built and again after each delete,
 * opening and closing the database each time. The in-memory list is the adapter's only data. Rows
 * are plain TextViews built in code and reused when the list hands one back.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The past searches as rows "北京 - 上海  2013-3-15" (the day only when shown). */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<SearchHistory> items = new ArrayList<SearchHistory>();
    private boolean showDate = true;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        reload();
    }

    private void reload() {
        SearchHistoryDatabase db = new SearchHistoryDatabase(context);
        db.open();
        // The list is replaced, not merged, so after a reload the rows mirror the database.
        items = db.getAllSearchHistory();
        db.close();
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
        notifyDataSetChanged();
    }

    public void delete(SearchHistory history) {
        SearchHistoryDatabase db = new SearchHistoryDatabase(context);
        db.open();
        db.deleteSearchHistory(history);
        db.close();
        // Reloading reads the whole table again rather than removing the one item from memory.
        reload();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchHistory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a delete and cannot identify a search across
        // reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is created.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding and text size are set on every call, so recycled rows get them too.
        int pad = AppUtils.dp2px(context, 14);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        SearchHistory h = items.get(position);
        // Example: with showDate on, the row reads depart, " - ", arrive, four spaces, then the
        // date; with it off, the date and the spaces are left out.
        row.setText(h.getDepart() + " - " + h.getArrive() + (showDate ? "    " + h.getDate() : ""));
        return row;
    }
}
