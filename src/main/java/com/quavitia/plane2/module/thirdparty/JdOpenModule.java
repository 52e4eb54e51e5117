/*
 * Fetches a remote switch and starts the NetworkBench agent according to it. requestOpenConfig
 * registers this object on the default EventBus, then issues a getjdconf request carrying the app
 * name and device id, with JDOpenEvent as the response type. onEventMainThread starts the agent,
 * then starts it again with location service enabled when apiCode is 10000 and getIsOpen is true.
 * It then unregisters, so only one event is handled.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;

import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.eventbus.JDOpenEvent;
import com.networkbench.agent.impl.NBSAppAgent;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class JdOpenModule extends ThirdPartyModule
{
    private Context context;

    @Override
    public Object create(Context applicationContext)
    {
        return requestOpenConfig(applicationContext);
    }

    public Void requestOpenConfig(final Context applicationContext)
    {
        this.context = applicationContext;
        EventBus.getDefault().register(this);
        // 初始化配置参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appname", AppConfig.DeviceInfo.appName);
        params.put("deviceid", AppConfig.DeviceInfo.deviceId);

        HttpExecutor.getInstance()
                .getRequest(applicationContext, "getjdconf", params, JDOpenEvent.class, null, this);
        return null;
    }

    public void onEventMainThread(JDOpenEvent event)
    {
        NBSAppAgent.setLicenseKey("YOUR_NETWORKBENCH_LICENSE_KEY").start(context);
        if (event.getApiCode() == 10000 && event.getData().getIsOpen())
        {
            NBSAppAgent.setLicenseKey("YOUR_NETWORKBENCH_LICENSE_KEY").withLocationServiceEnabled(true).start(context);

        }
        EventBus.getDefault().unregister(this);
    }
}
