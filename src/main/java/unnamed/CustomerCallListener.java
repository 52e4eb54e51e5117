package unnamed;

import com.quavitia.dalritec.plane.OrderPayResultActivity;

/** Once the service line was called, the order can be checked or paid again from the result screen. */
public class CustomerCallListener implements Runnable {

    private final OrderPayResultActivity activity;

    public CustomerCallListener(OrderPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        OrderPayResultActivity.getUiHandler(activity).post(new Runnable() {
            @Override
            public void run() {
                OrderPayResultActivity.setOrderDetailEnabled(activity, true);
            }
        });
    }
}
