/*
 * Click handler that starts SelectCityActivity through the main activity's launcher, with a title
 * extra and a result tag. The depart and arrive pickers of both forms all use request code 10869,
 * and the tag is the extra that names the field being filled.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.SelectCityActivity;

/** Opens the city picker for the status_arrive field (result 10869, tag "status_arrive"). */
public class StatusArriveClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public StatusArriveClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        // This tag is the only thing that marks the result as the status tab's arrival city.
        intent.putExtra("result_tag", "status_arrive");
        intent.putExtra("title", "到达城市");
        activity.startInputActivityForResult(intent, 10869);
    }
}
