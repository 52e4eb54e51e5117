/*
 * A long press on a past search asks for confirmation; confirming deletes that entry through the
 * history adapter, and cancelling only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.quavitia.dalritec.plane.FlightSearchHistoryActivity;

/** A long press offers to delete the past search. */
public class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final FlightSearchHistoryActivity activity;

    public HistoryItemLongClickListener(FlightSearchHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final SearchHistoryAdapter adapter = FlightSearchHistoryActivity.getHistoryAdapter(activity);
        // The entry is taken when pressed, so the dialog deletes that same object even if the list
        // changes before the user confirms.
        final SearchHistory history = adapter.getItem(position);
        new AlertDialog.Builder(activity)
                .setMessage("删除这条搜索记录？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.delete(history);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Returning true marks the long press as handled, so no ordinary item click follows it.
        return true;
    }
}
