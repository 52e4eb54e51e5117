/*
 * Model behind a startup screen that sends GET requests to the server: a start request fired as
 * soon as the model is created, a configuration request whose reply may trigger a listener, and a
 * background request for airline data that carries the locally cached table version. Each request
 * is tagged with one of the action strings, and onQueryCompleled dispatches on that tag; only the
 * configuration reply is handled here. The listener set through setJDisStartListener is the only
 * way a result goes back to the caller.
 */
package com.quavitia.model;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.plane.PlaneLoginActModel;
import com.quavitia.model.plane.bean.PlaneUserInfo;
import com.quavitia.plane2.bean.TableVersion;
import com.quavitia.plane2.controller.ModuleController;
import com.quavitia.plane2.db.DataCacheManager;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class WelcomeActModel extends KxActModel {
    public static final String HttpAppStart_QueryAction = "WelcomeActModel.HttpAppStart_QueryAction";
    public static final String HttpPlaneAirprotLineQueryAction = "WelcomeActModel.HttpPlaneAirprotLineQueryAction";
    public static final String HttpJDisStart_QueryAction = "WelcomeActModel.HttpJDisStart_QueryAction";

    /**
     * The start request goes out only after the base class has set the model up, so each creation
     * of this model sends exactly one start request.
     */
    @Override
    public KxActModel onCreate(KxActivity act) {
        KxActModel m = super.onCreate(act);
        httpAppStart();
        return m;
    }

    public WelcomeActModel(KxApplication app) {
        super(app);
    }

    /**
     * With apiCode 10000 the listener fires with the chance given by data:probability, read as a
     * whole-number percent; any other code always fires it.
     */
    @Override
    protected void onQueryCompleled(QueryResult queryResult) {
        String action = queryResult.getQuery().getAction();
        if (HttpJDisStart_QueryAction.equals(action)) {
            if ("10000".equals(queryResult.getApiCode())) {
                // Notify only when a random roll 1..100 falls within the server-given probability
                int probability = new Random().nextInt(100) + 1;
                // The value must parse as an int or parseInt throws. Example: "30" lets rolls 1 to
                // 30 pass, about 30 in 100; "0" never notifies and 100 or more always does.
                if (probability <= Integer.parseInt((String) queryResult.getObjectWithJsonKey("data:probability")) && jDisStartListenr != null) {
                    jDisStartListenr.onResponse();
                }
            } else if (jDisStartListenr != null) {
                jDisStartListenr.onResponse();
            }
        }
    }

    /**
     * There is no isQuerying check here, so each call sends its own request; the reply arrives
     * later in onQueryCompleled under HttpJDisStart_QueryAction.
     */
    public void httpJDisStart() {
        GetMethod q = new GetMethod();
        q.setAction(HttpJDisStart_QueryAction);
        q.setUrl(getFullUrl("getjdconf"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appname", getAPPNAME());
        params.put("deviceid", getDEVICEID());
        q.setParams(params);
        startQuery(q);
    }

    /**
     * The token is added only when a logged-in user record exists, so an anonymous start sends
     * just appname and deviceid.
     */
    protected void httpAppStart() {
        GetMethod q = new GetMethod();
        q.setAction(HttpAppStart_QueryAction);
        q.setUrl(getFullUrl("start"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appname", getAPPNAME());
        params.put("deviceid", getDEVICEID());
        PlaneUserInfo info = PlaneLoginActModel.getPlaneUserInfo(app);
        if (info != null) {
            params.put("token", info.getToken());
        }
        q.setParams(params);
        startQuery(q);
    }

    public void setJDisStartListener(JDisStartListenr listener) {
        jDisStartListenr = listener;
    }

    public interface JDisStartListenr {
        public void onResponse();
    }

    /**
     * Null until setJDisStartListener is called; while null, configuration replies reach no one.
     */
    private JDisStartListenr jDisStartListenr;

    /**
     * Does nothing when no activity is attached. The v parameter is the version in the first
     * cached TableVersion row for the airline database, or "0" when the cache has none; a request
     * already running under the same action suppresses a new one.
     */
    private void queryAirlineBaseData() {
        if (act != null) {
            DataCacheManager dbcache = (DataCacheManager) ModuleController.getModule(DataCacheManager.class);
            List<TableVersion> obj = dbcache.selectAll(DataCacheManager.DB_AIRLINES, TableVersion.class);
            String v = "0";
            if (obj != null && obj.size() != 0) {
                v = obj.get(0).getVersion();
            }
            if (!isQuerying(HttpPlaneAirprotLineQueryAction)) {
                GetMethod q = new GetMethod();
                q.setAction(HttpPlaneAirprotLineQueryAction);
                q.setUrl(getFullUrl("getairlineactercode"));
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("appname", getAPPNAME());
                params.put("deviceid", getDEVICEID());
                params.put("v", v);
                q.setParams(params);
                startQuery(q);
            }
        }
    }

    /**
     * Each call starts a new thread, so the cache read and request setup run off the caller's
     * thread.
     */
    public void httpAllUseBaseDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryAirlineBaseData();
            }
        }).start();
    }

}
