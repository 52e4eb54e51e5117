package unnamed;

import android.content.Intent;
import android.os.RemoteException;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.model.SyncService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sync: posts the logged-in account's passengers and contacts that changed on the phone to
 * infosync as {"uname", "sign" (the account's token), "deviceid", "items": [each record's sync
 * form {"type": "P"/"C", "data": {..., "syncflag": "n"/"m"/"d"}}]}; the answer (the account's
 * records on the server, as "items" in the same form) comes to the service's status receiver.
 * Without an account nothing is synced.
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
                JSONArray items = items(dao, account.getUname(), "P");
                JSONArray contacts = items(dao, account.getUname(), "C");
                for (int i = 0; i < contacts.length(); i++) {
                    items.put(contacts.get(i));
                }
                body.put("uname", account.getUname());
                body.put("sign", account.getSign());
                body.put("deviceid", AppUtils.getDeviceId(service));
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
            engine.startPost("infosync", "token=?&deviceid=?",
                    new String[] {account.getSign(), AppUtils.getDeviceId(service)}, body.toString());
            service.sendBroadcast(new Intent("SyncService_START_Broadcast").setPackage(service.getPackageName()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static JSONArray items(AccountDao dao, String owner, String type) {
        JSONArray array = new JSONArray();
        for (SyncItem bean : dao.getUnsyncedJSONBeans(owner, type)) {
            array.put(bean.getSyncJSONObject());
        }
        return array;
    }
}
