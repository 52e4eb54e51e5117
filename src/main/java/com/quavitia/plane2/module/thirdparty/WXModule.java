/*
 * Creates and registers the WeChat API object for the app id and uses it to share plane info.
 * onCreate stores both the API object and the context. sharePlaneWithWeixin reads both, so it must
 * only be called after onCreate.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavitia.core.KxActivity;
import com.quavitia.model.ShareWithWeixinModel;
import com.quavitia.dalritec.plane.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXModule extends BaseModule<IWXAPI> {
    private final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    private IWXAPI mWXapi;
    private Context context;

    @Override
    public IWXAPI onCreate(Context context) {
        mWXapi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID, false);
        mWXapi.registerApp(WEIXIN_APPID);
        this.context = context;
        return mWXapi;
    }

    public void sharePlaneWithWeixin(KxActivity act, String name, String content, String share_url) {
        // Decodes the launcher icon from resources on every share and passes it to
        // ShareWithWeixinModel as the thumbnail.
        Bitmap thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_ic_launcher);
        //share by wx now
        ShareWithWeixinModel shareModel = new ShareWithWeixinModel();
        shareModel.sendMessge(act, mWXapi, name, thumbBitmap, content, share_url);
    }

    @Override
    public void onDestroy() {

    }
}
