package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.view.TabContentSearchView;

/** After the bargain form's cities swapped: the search form follows, and the fare trend is fetched anew. */
public class TaoSwapClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public TaoSwapClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TabContentSearchView searchView = MainActivity.getSearchView(activity);
        searchView.setSearchDepart(searchView.getTaoDepart());
        searchView.setSearchArrive(searchView.getTaoArrive());
        MainActivity.queryFlightWithQushi(activity);
    }
}
