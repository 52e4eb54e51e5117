/*
 * Tab change handler. It records the index in the main activity, shows the page at that index
 * among the search, status, help, hotel and center pages, hides the others, and then refreshes the
 * page just shown.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;

/** Shows the tab's page and hides the others; the hotel page checks for the hotel app. */
public class TabSelectedListener implements OnItemChangedListener {

    private final MainActivity activity;

    public TabSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChanged(int index) {
        MainActivity.setCurrentTab(activity, index);
        // The array order fixes each page's index (0 search, 1 status, 2 help, 3 hotel, 4 center)
        // and must match the indexes the tab bar reports.
        View[] pages = {MainActivity.getSearchView(activity), MainActivity.getStatusView(activity),
                MainActivity.getHelpView(activity), MainActivity.getHotelView(activity),
                MainActivity.getCenterView(activity)};
        for (int i = 0; i < pages.length; i++) {
            // Null pages are skipped, so a page not created yet is left alone. An index outside 0
            // to 4 hides every page that exists.
            if (pages[i] != null) {
                pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
        switch (index) {
        case 1:
            MainActivity.updateFollowedFlightTip(activity);
            break;
        case 2:
            MainActivity.refreshAirportHelpInfo(activity);
            break;
        case 3:
            // Unlike the loop, this call and the one for tab 4 do not check for null, so the page
            // must exist when its tab is chosen.
            MainActivity.getHotelView(activity).checkHotelApk();
            break;
        case 4:
            MainActivity.getCenterView(activity).updateAccountView();
            MainActivity.updateUserCenterTip(activity);
            break;
        // Index 0, the search page, gets no refresh.
        default:
            break;
        }
    }
}
