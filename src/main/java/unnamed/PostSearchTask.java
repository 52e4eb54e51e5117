/*
 * Records a flight search in the Umeng analytics, but only when AppUtils.analyticsEnabled is set.
 * The event "flight_search" carries the search view's current depart city, arrive city and date as
 * parameters.
 */
package unnamed;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.view.TabContentSearchView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/** After a search was sent: counts it (route and day) in the usage statistics. */
public class PostSearchTask implements Runnable {

    private final MainActivity activity;

    public PostSearchTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With analytics off, nothing is read from the search view at all.
        if (AppUtils.analyticsEnabled) {
            TabContentSearchView searchView = MainActivity.getSearchView(activity);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("depart", searchView.getSearchDepart());
            params.put("arrive", searchView.getSearchArrive());
            params.put("date", searchView.getSearchDate());
            MobclickAgent.onEvent(activity, "flight_search", params);
        }
    }
}
