/*
 * Sends a "getjdconf" request with the app name and device id, and starts the NBSAppAgent SDK when
 * a JDOpenEvent comes back. onCreate registers on the default EventBus and sends a request that
 * names JDOpenEvent as its result type. onEventMainThread starts the agent, then starts it again
 * with location service enabled when the event has code 10000 and isOpen is true. Afterwards it
 * unregisters.
 */
package com.quavitia.plane2.module.thirdparty;

import android.content.Context;

import com.quavitia.framework.app.AppRuntime;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.eventbus.JDOpenEvent;
import com.networkbench.agent.impl.NBSAppAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class JDModule extends BaseModule<Void> {

    private static final String ModuleKEY_JD_KEY = "YOUR_NBS_LICENSE_KEY";

    @Override
    public void onDestroy() {

    }

    private Context context;

    @Override
    public Void onCreate(Context context) {
        this.context = context;
        // Registration must happen before any JDOpenEvent is posted, or onEventMainThread is never
        // called.
        EventBus.getDefault().register(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appname", AppRuntime.clientInfo.appname);
        params.put("deviceid", AppRuntime.clientInfo.deviceid);
        String module = "getjdconf";
        HttpExecutor.getInstance().getRequest(context, module, params, JDOpenEvent.class, null, this);
        return null;
    }

    public void onEventMainThread(JDOpenEvent jdOpenEvent) {

        // 一定是先配置key，然后才能start
        NBSAppAgent.setLicenseKey(ModuleKEY_JD_KEY).start(context);

        // Any other code, or isOpen false, skips the second start.
        if (jdOpenEvent.getApiCode() == 10000) {
            if (jdOpenEvent.getData().getIsOpen()) {
                NBSAppAgent.setLicenseKey(ModuleKEY_JD_KEY)
                        .withLocationServiceEnabled(true)
                        .start(context);
            }
        }

        // Unregistering makes this handler run at most once per registration; start uses the
        // context stored in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
