/*
 * Binds BaseMonitorService to a fixed batch endpoint and app id, both passed through the
 * constructor, and supplies the client identifier from CommonUtils.getUUID(). The interceptor
 * creates one instance of it.
 */
package com.dianping.monitor;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.quavitia.framework.utils.CommonUtils;

public class DefaultMonitorService extends BaseMonitorService {
    private static final String URL = "http://metrics.example/broker-service/api/batch";
    private static final int APP_ID = 23;

    public DefaultMonitorService(Context context) {
        super(context, URL, APP_ID);
    }

    /**
     * dpid of this client, the UUID of this device.
     */
    @Override
    protected String getDpid() {
        return CommonUtils.getUUID();
    }
}
