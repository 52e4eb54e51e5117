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

/** Opens the city picker for the tao_depart field (result 10869, tag "tao_depart"). */
public class TaoDepartClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public TaoDepartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        // This tag is the only thing that marks the result as the bargain form's departure city.
        intent.putExtra("result_tag", "tao_depart");
        intent.putExtra("title", "出发城市");
        activity.startInputActivityForResult(intent, 10869);
    }
}
