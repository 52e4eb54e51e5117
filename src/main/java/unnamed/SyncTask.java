package unnamed;

import android.content.Intent;
import android.os.RemoteException;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.model.SyncService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sync: posts the logged-in account and its records that changed on the phone to infosync
 * ({"uname", "deviceid", "items": [{"type", "data"}...]}); the answer comes to the service's
 * status receiver. Without an account nothing is synced.
 */
public class SyncTask implements Runnable {

    private final SyncService service;

    public SyncTask(SyncService service) {
        this.service = service;
    }

    @Override
    public void run() {
        IQueryHelper engine = SyncService.getRemoteEngine(service);
        if (engine == null) {
            return;
        }
        AccountDao dao = new AccountDao(service);
        dao.open();
        Account account = dao.getFirstAccount();
        JSONObject body = new JSONObject();
        try {
            if (account != null) {
                body.put("uname", account.getUname());
                body.put("sign", account.getSign());
                body.put("deviceid", AppUtils.getDeviceId(service));
                JSONArray items = new JSONArray();
                for (SyncItem bean : dao.getUnsyncedJSONBeans(account.getUname())) {
                    items.put(bean.getSyncJSONObject());
                }
                body.put("items", items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dao.close();
        if (account == null) {
            service.sendBroadcast(new Intent("SyncService_END_Broadcast").setPackage(service.getPackageName()));
            return;
        }
        try {
            engine.startPost("infosync", null, null, body.toString());
            service.sendBroadcast(new Intent("SyncService_START_Broadcast").setPackage(service.getPackageName()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
