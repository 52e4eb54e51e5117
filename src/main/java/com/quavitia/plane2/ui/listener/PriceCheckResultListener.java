/*
 * Handles the outcome of a price check made before payment, and each callback except onStart first
 * hides the current activity's loading overlay. A Map result means the price changed: it posts a
 * PlaneThirdCheckPriceChangeEvent and asks the user, in a dialog that cannot be cancelled, whether
 * to pay anyway. A success result pays at once through PaymentHelper, and a message result shows a
 * toast.
 */
package com.quavitia.plane2.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.eventbus.pay.PlaneThirdCheckPriceChangeEvent;
import com.quavitia.plane2.module.checkprice.PaymentHelper;
import com.quavitia.plane2.module.checkprice.PriceCheckListener;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PriceCheckResultListener implements PriceCheckListener {
   @Override
   public void onResult(Object obj){
      AppContextUtils.getCurrentActivity().hideLoading();
      if (obj instanceof Map) {
         // Both values are read from fixed Map keys, and the check result is cast without a type
         // test, so the producer must put a Plane3stCheckPrice under that key.
         final Plane3stCheckPrice checkPrice = (Plane3stCheckPrice)(((Map) obj).get("plane3stCheckPriceResult"));
         // A missing change message becomes an empty string, which makes the dialog fall back to
         // its built-in prompt.
         String msg = ((Map) obj).get("plane3stCheckPriceResultChangeMsg") == null ? "" : ((Map) obj).get("plane3stCheckPriceResultChangeMsg").toString();
         // The event is posted before the dialog shows, so subscribers learn of the change whether
         // or not the user goes on to pay.
         EventBus.getDefault().post(new PlaneThirdCheckPriceChangeEvent());

         AlertDialog dialog = new AlertDialog.Builder(AppContextUtils.getCurrentActivity()).create();
         // Back and outside touches do nothing, so the dialog closes only through its two buttons.
         dialog.setCancelable(false);
         dialog.setMessage(msg.isEmpty() ? "验价发生变化，是否继续支付？" : msg);
         dialog.setButton(DialogInterface.BUTTON_POSITIVE, "继续支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // This uses the two-argument pay overload and passes no pay channel, unlike
               // onSuccess.
               PaymentHelper.getInstance().pay(checkPrice.getWebpayurl(), checkPrice.getPayinfo());
            }
         });
         dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               //不继续支付
            }
         });
         dialog.show();
      }
   }

   @Override
   public void onSuccess(Object obj){
      AppContextUtils.getCurrentActivity().hideLoading();
      // On success the payment goes ahead. A Pair carries the pay channel in first and the
      // check result in second. A bare result pays with a null channel.
      if (obj instanceof Plane3stCheckPrice) {
         Plane3stCheckPrice checkPrice = (Plane3stCheckPrice)obj;
         PaymentHelper.getInstance().pay(checkPrice.getWebpayurl(), checkPrice.getPayinfo(), null);
      }else if(obj instanceof Pair && ((Pair) obj).second instanceof Plane3stCheckPrice){
         Pair pair = (Pair)obj;
         Plane3stCheckPrice checkPrice = (Plane3stCheckPrice) pair.second;
         // The first element is cast without a check, so any Pair whose second element is a check
         // result must carry a PayChannelType first.
         PlanePayChannelFragment.PayChannelType payChannelType = (PlanePayChannelFragment.PayChannelType)pair.first;

         PaymentHelper.getInstance().pay(checkPrice.getWebpayurl(), checkPrice.getPayinfo(), payChannelType);
      }
   }

   @Override
   public void onStart() {

   }

   @Override
   public void onMessage(String msg){
      AppContextUtils.getCurrentActivity().hideLoading();
      // A null or empty message falls back to a generic retry toast.
      if (msg == null || msg.isEmpty()) {
         ToastUtils.makeToast("支付验证失败，请重试！").show();
      } else {
         ToastUtils.makeToast(msg).show();
      }
   }
}
