/*
 * A back button handler that finishes the pay result activity, so the screen below it in the task
 * shows again.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.OrderPayResultActivity;

public class OrderPayResultBackListener implements View.OnClickListener {

    private final OrderPayResultActivity activity;

    public OrderPayResultBackListener(OrderPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
