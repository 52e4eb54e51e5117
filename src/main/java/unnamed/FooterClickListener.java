/*
 * Handles the book button: it checks the local account store, opens login when no account is
 * stored, and otherwise opens the order form with the detail screen's query id and price check
 * result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.CommitOrderActivity;
import com.quavitia.dalritec.plane.FlightDetailActivity;
import com.quavitia.dalritec.plane.UserCenterLoginActivity;

/** Book: the order form (an order belongs to an account, so logged out it asks to log in first). */
public class FooterClickListener implements View.OnClickListener {

    private final FlightDetailActivity activity;

    public FooterClickListener(FlightDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountDao dao = new AccountDao(activity);
        dao.open();
        // Any stored account counts as logged in; the store is closed before branching, so neither
        // path leaves it open.
        boolean loggedIn = dao.getFirstAccount() != null;
        dao.close();
        if (!loggedIn) {
            activity.startNextActivity(new Intent(activity, UserCenterLoginActivity.class));
            return;
        }
        Intent intent = new Intent(activity, CommitOrderActivity.class);
        intent.putExtra("queryid_result", FlightDetailActivity.getQueryId(activity));
        intent.putExtra("check_flight_price_result", FlightDetailActivity.getPriceResult(activity));
        activity.startNextActivity(intent);
    }
}
