/*
 * Starts a payment through Alipay or WeChat and turns the Alipay result into a PayStatusEvent on
 * EventBus, where status 1 means paid and 2 means failed. Alipay runs on a worker thread because
 * PayTask.pay blocks, then hands its result string to statusHandler, which parses it on the thread
 * that built the helper. WeChat decodes the pay info into a PayReq and sends it to the installed
 * app, or offers a download dialog. getInstance builds a fresh helper per call, so each payment
 * has its own handlers.
 */
package com.quavitia.plane2.module.checkprice;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.alipay.sdk.Result;
import com.alipay.sdk.app.PayTask;
import com.quavitia.framework.app.AppContext;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.eventbus.PayStatusEvent;
import com.quavitia.plane2.ui.activity.dialog.ConfirmDialogs;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

import de.greenrobot.event.EventBus;

public class PaymentHelper {

    /**
     * Returns a new object each time, and its Handler fields bind to the calling thread's Looper,
     * so call it from a thread that has one, such as the main thread.
     */
    public static PaymentHelper getInstance(){
        return new PaymentHelper();
    }

    public void pay(String webpayurl, String payinfo){
         startPay(webpayurl,payinfo);
    }

    /**
     * A null type and ALIPAY both go to Alipay, WX_PAY goes to WeChat with payinfo only, and any
     * other channel starts nothing.
     */
    public void pay(String webpayurl, String payinfo, PlanePayChannelFragment.PayChannelType type){
        if(type==null){
            startPay(webpayurl, payinfo);
            return;
        }
        if(type.ordinal() == PlanePayChannelFragment.PayChannelType.ALIPAY.ordinal()){
            startPay(webpayurl, payinfo);
        }else if(type.ordinal() == PlanePayChannelFragment.PayChannelType.WX_PAY.ordinal()){
            payWechat(payinfo);
        }
    }
    // 接收支付宝支付结果并发布支付状态事件
    private Handler statusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the raw String result from PayTask.pay.
            Result mResult = new Result((String) msg.obj);
            String resultStatus = mResult.resultStatus;

            PayStatusEvent event = new PayStatusEvent();
            // what 1 comes from runAlipay; a what other than 1 or 2 posts the event with no status
            // set.
            switch(msg.what){
                case 1:
                    // 9000 表示支付成功
                    if (TextUtils.equals(resultStatus, "操作成功(9000)")) {
                        event.setStatus(1);
                    }
                    else {
                        event.setStatus(2);
                    }
                    break;
                case 2:
                    event.setStatus(2);
                    break;
            }
            EventBus.getDefault().post(event);
        }
    };

    private PaymentHelper(){}

    protected boolean paying = false;
    protected IAlixPay alixPay = null;
    protected Integer lock = 0;
    final protected int requestCode = 111111;

    private int callbackCode = 1906;
    protected String resultStatusKey = "resultStatus=";

    protected void startPay(String webPayUrl, String orderInfo){
        runAlipay(orderInfo, statusHandler, requestCode);
    }

    private void payWechat(String payinfo){
        // The pay info arrives URL-encoded; decoding comes first so parseWechatOrder sees plain
        // key=value pairs.
        payinfo = URLDecoder.decode(payinfo);
        PayReq payReq = parseWechatOrder(payinfo);

        final String appId = payReq.appId;
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(AppContext.getInstance()
                .getApplicationContext(), appId);
        msgApi.registerApp(appId);
        // 未安装微信或微信版本不支持支付时提示下载
        if(!msgApi.isWXAppInstalled() || msgApi.getWXAppSupportAPI() < 570425345){
            ConfirmDialogs.createConfirmDialog("您还没有安装微信或微信版本需要升级", new ConfirmDialogs.ConfirmAction("取消","去下载") {
                @Override
                public void onPositive(Dialog dialog) {
                    // The positive button only closes the dialog; the negative one closes it and
                    // opens the WeChat download page in a viewer.
                    dialog.dismiss();
                }
                @Override
                public void onNegative(Dialog dialog) {
                    dialog.dismiss();
                    Uri uri = Uri.parse("http://weixin.qq.com/m");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Activity activity = AppContextUtils.getCurrentActivity();
                    // Nothing is launched when AppContextUtils.getCurrentActivity() returns null.
                    if(activity!=null){
                        activity.startActivity(intent);
                    }
                }
            }).show();
        }else{
            msgApi.sendReq(payReq);
        }
    }
    public static PayReq parseWechatOrder(String urlQuery){
        // The placeholder scheme and host let Uri parse a bare query string; for example
        // appid=a&sign=s yields appId a and sign s, and any missing key becomes null.
        Uri uri = Uri.parse("test://test?" + urlQuery);
        PayReq req = new PayReq();
        req.appId = uri.getQueryParameter("appid");
        req.partnerId = uri.getQueryParameter("partnerid");
        req.prepayId = uri.getQueryParameter("prepayid");
        req.nonceStr = uri.getQueryParameter("noncestr");
        req.timeStamp = uri.getQueryParameter("timestamp");
        req.packageValue = uri.getQueryParameter("package");
        req.sign = uri.getQueryParameter("sign");
        return req;
    }

    /**
     * 在子线程中调用支付宝支付，结果交给 statusHandler
     */
    protected void runAlipay(final String orderInfo,
                             final Handler mHandler,
                             final int requestCode){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(AppContextUtils.getCurrentActivity());
                // 调用支付接口
                String result = alipay.pay(orderInfo);

                // Sent to statusHandler with what 1, which marks it as an Alipay result.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                statusHandler.sendMessage(msg);

            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay blocks until the user finishes, so it must not run on the main thread.
        payThread.start();
    }
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // alixPay is set and lock notified under the same monitor, so a thread waiting on lock
            // wakes with the interface in place.
            synchronized (lock) {
                alixPay = IAlixPay.Stub.asInterface(service);
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            alixPay = null;
        }
    };
    protected Handler callbackHandler = new Handler() {
        private int resultCode = 0;
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == requestCode) {
                String str = (String) msg.obj;

                // The status is the text between resultStatus= and ;memo=; {9000} posts status 1,
                // and anything else or a failed substring posts status 2.
                int i = str.indexOf("resultStatus=");
                i += resultStatusKey.length();
                int j = str.indexOf(";memo=");

                PayStatusEvent event = new PayStatusEvent();
                if(i<0||j>=str.length()){
                    event.setStatus(2);
                }else{
                    try {
                        String resultStatus = str.substring(i, j);

                        if ("{9000}".equals(resultStatus)) {
                            resultCode = 0;

                            event.setStatus(1);
                        } else {
                            event.setStatus(2);
                        }
                    } catch (Exception e) {
                        event.setStatus(2);
                    }
                }



                EventBus.getDefault().post(event);
            }
        }
    };


    // 支付宝远程服务回调
    private IRemoteServiceCallback remoteCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public void startActivity(String s, String s1, int i, Bundle bundle) {
            // Builds an explicit launch intent for the package and class given by the remote
            // service, carrying its bundle plus the caller's pid under CallingPid.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            if (bundle == null)
                bundle = new Bundle();
            try {
                bundle.putInt("CallingPid", i);
                intent.putExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.setClassName(s, s1);
            Activity activity = AppContextUtils.getCurrentActivity();
            activity.startActivity(intent);
        }

        @Override
        public boolean isHideLoadingScreen() {
            return false;
        }

        @Override
        public void payEnd(boolean b, String s) {
        }

    };
}
