package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.view.TabContentSearchView;

/** After the search form's cities swapped: the bargain form follows, and the fare trend is fetched anew. */
public class SearchSwapClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SearchSwapClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TabContentSearchView searchView = MainActivity.getSearchView(activity);
        searchView.setTaoDepart(searchView.getSearchDepart());
        searchView.setTaoArrive(searchView.getSearchArrive());
        MainActivity.queryFlightWithQushi(activity);
    }
}
