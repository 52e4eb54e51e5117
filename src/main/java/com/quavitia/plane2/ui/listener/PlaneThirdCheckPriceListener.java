/*
 * Handles the outcome of the third payment price check. Every callback except onStart first hides
 * the loading indicator of the foreground activity. A changed price arrives in onResult as a map,
 * which posts a change event and asks the user before paying. An unchanged check arrives in
 * onSuccess and pays at once. Failure text arrives in onMessage as a toast. Both payment paths
 * call the shared PaymentHelper with the web pay URL and pay info from a Plane3stCheckPrice.
 */
package com.quavitia.plane2.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.eventbus.pay.PlaneThirdCheckPriceChangeEvent;
import com.quavitia.plane2.module.checkprice.PriceCheckListener;
import com.quavitia.plane2.module.checkprice.PaymentHelper;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment.PayChannelType;

import de.greenrobot.event.EventBus;

import java.util.Map;

import static com.quavitia.plane2.utils.Constant.PLANE_CHECK_PRICE_KEY_THIRD_RESULT_CHANGE_MSG;
import static com.quavitia.plane2.utils.Constant.PLANE_CHECK_PRICE_KEY_THIRD_RESULT_DATA;

public class PlaneThirdCheckPriceListener implements PriceCheckListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onResult(Object msg) {
        UIUtils.getForegroundActivity().hideLoading();
        // Anything other than a map is ignored once loading is hidden, so no dialog appears.
        if (msg instanceof Map) {
            final Map<String, Object> data = (Map<String, Object>) msg;
            // The map carries the result bean under the data key and an optional server message
            // under the change-message key, both taken from Constant.
            final Plane3stCheckPrice plane3stCheckPrice = (Plane3stCheckPrice) data.get(PLANE_CHECK_PRICE_KEY_THIRD_RESULT_DATA);
            String message = "";
            // A missing message stays empty, which makes the dialog use its default prompt below.
            if ((data.get(PLANE_CHECK_PRICE_KEY_THIRD_RESULT_CHANGE_MSG)) == null) {
                message = "";
            } else {
                message = data.get(PLANE_CHECK_PRICE_KEY_THIRD_RESULT_CHANGE_MSG).toString();
            }
            //支付验价发生了变化
            EventBus.getDefault().post(new PlaneThirdCheckPriceChangeEvent());
            // The change event is posted before the dialog is built, so subscribers learn of the
            // new price whether or not the user goes on to pay.
            AlertDialog dlg = new AlertDialog.Builder(UIUtils.getForegroundActivity()).create();
            // Not cancelable, so the back key cannot dismiss it and the user must press one of the
            // two buttons.
            dlg.setCancelable(false);
            dlg.setMessage(message.isEmpty() ? "验价发生变化，是否继续支付？" : message);
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, "继续支付",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the two-argument pay with no channel type, unlike onSuccess.
                            PaymentHelper.getInstance().pay(plane3stCheckPrice.getWebpayurl(), plane3stCheckPrice.getPayinfo());
                        }
                    });
            // Cancel only closes the dialog, and no payment is made.
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dlg.show();
        }

    }

    @Override
    public void onSuccess(Object msg) {
        UIUtils.getForegroundActivity().hideLoading();
        Plane3stCheckPrice plane3stCheckPrice = null;
        // Stays null when msg is the bare bean, so that branch pays with no channel type.
        PayChannelType payType = null;
        if (msg instanceof Plane3stCheckPrice) {
            plane3stCheckPrice = (Plane3stCheckPrice) msg;
            PaymentHelper.getInstance().pay(plane3stCheckPrice.getWebpayurl(), plane3stCheckPrice.getPayinfo(), payType);
        } else if (msg instanceof Pair && ((Pair) msg).second instanceof Plane3stCheckPrice) {
            // A Pair must hold the bean as second and the channel type as first. A Pair with
            // anything else as second is ignored.
            plane3stCheckPrice = (Plane3stCheckPrice) ((Pair) msg).second;
            payType = (PayChannelType) ((Pair) msg).first;
            PaymentHelper.getInstance().pay(plane3stCheckPrice.getWebpayurl(), plane3stCheckPrice.getPayinfo(), payType);
        }
    }

    @Override
    public void onMessage(String msg) {
        UIUtils.getForegroundActivity().hideLoading();
        // A null or empty text falls back to a generic retry message.
        if (msg == null || msg.isEmpty()) {
            ToastUtils.makeToast("支付验证失败，请重试！").show();
        } else {
            ToastUtils.makeToast(msg).show();

        }
    }
}
