package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.bean.Passenger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's records on the phone: the account, passengers, contacts and orders, each kept as its
 * JSON with its class type, ids, owner (the account's user name, "" before login) and sync flag.
 * A record the server knows is marked "d" on delete, so that the next sync removes it there too.
 */
public class AccountDao {

    private static final String TABLE = "beans";

    private final DbHelper helper;
    private SQLiteDatabase db;

    public AccountDao(Context context) {
        helper = new DbHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private static SyncItem newBean(String type) {
        if ("A".equals(type)) return new Account();
        if ("P".equals(type)) return new Passenger();
        if ("C".equals(type)) return new Contacts();
        if ("O".equals(type)) return new Order();
        return null;
    }

    private ArrayList<SyncItem> query(String selection, String[] args) {
        ArrayList<SyncItem> beans = new ArrayList<SyncItem>();
        Cursor c = db.query(TABLE, new String[] {"type", "json"}, selection, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                SyncItem bean = newBean(c.getString(0));
                if (bean == null) continue;
                try {
                    bean.setJSONObject(new JSONObject(c.getString(1)));
                    beans.add(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            c.close();
        }
        return beans;
    }

    private ContentValues row(SyncItem bean) {
        ContentValues cv = new ContentValues();
        cv.put("type", bean.getClassType());
        cv.put("cid", bean.getCid());
        cv.put("sid", bean.getSid());
        cv.put("owner", bean.getOwner() == null ? "" : bean.getOwner());
        cv.put("syncflag", bean.getSyncflag());
        cv.put("json", bean.getJSONObject().toString());
        return cv;
    }

    public Account getFirstAccount() {
        List<Account> accounts = getAccountList();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public List<Account> getAccountList() {
        return getAccountList(false);
    }

    /** The accounts; withDeleted also gives those marked deleted. */
    public List<Account> getAccountList(boolean withDeleted) {
        ArrayList<Account> accounts = new ArrayList<Account>();
        for (SyncItem bean : query(withDeleted ? "type='A'" : "type='A' AND syncflag<>'d'", null)) {
            accounts.add((Account) bean);
        }
        return accounts;
    }

    /** The logged-in user's name, "" when nobody is logged in. */
    public String getCurrentOwner() {
        Account account = getFirstAccount();
        return account == null ? "" : account.getUname();
    }

    private ArrayList<SyncItem> getOwnBeans(String type) {
        return query("type=? AND owner=? AND syncflag<>'d'", new String[] {type, getCurrentOwner()});
    }

    public ArrayList<Passenger> getPassengerList() {
        ArrayList<Passenger> list = new ArrayList<Passenger>();
        for (SyncItem bean : getOwnBeans("P")) list.add((Passenger) bean);
        return list;
    }

    public ArrayList<Contacts> getContactsList() {
        ArrayList<Contacts> list = new ArrayList<Contacts>();
        for (SyncItem bean : getOwnBeans("C")) list.add((Contacts) bean);
        return list;
    }

    /** The orders, newest first. */
    public ArrayList<Order> getOrderList() {
        ArrayList<Order> list = new ArrayList<Order>();
        for (SyncItem bean : getOwnBeans("O")) list.add(0, (Order) bean);
        return list;
    }

    public void insertJSONBean(SyncItem bean) {
        if (bean.getOwner() == null || "".equals(bean.getOwner())) {
            if (!(bean instanceof Account)) {
                setOwner(bean, getCurrentOwner());
            }
        }
        db.insert(TABLE, null, row(bean));
    }

    public void updateJSONBean(SyncItem bean) {
        if (!AppUtils.isEmpty(bean.getSid()) && "s".equals(bean.getSyncflag())) {
            bean.setSyncflag("m");
        }
        int n = db.update(TABLE, row(bean), "cid=?", new String[] {bean.getCid()});
        if (n == 0) {
            db.insert(TABLE, null, row(bean));
        }
    }

    public void deleteJSONBean(SyncItem bean) {
        if (!(bean instanceof Account) && !AppUtils.isEmpty(bean.getSid())) {
            bean.setSyncflag("d");
            db.update(TABLE, row(bean), "cid=?", new String[] {bean.getCid()});
        } else {
            db.delete(TABLE, "cid=?", new String[] {bean.getCid()});
        }
    }

    /** Whether records made before login (no owner) are there to be joined to the account. */
    public boolean hasNoBindJSONBeans() {
        return !query("type<>'A' AND owner='' AND syncflag<>'d'", null).isEmpty();
    }

    /** Gives the records made before login to the account; they go to the server at next sync. */
    public void bindJSONBeans(String owner) {
        for (SyncItem bean : query("type<>'A' AND owner='' AND syncflag<>'d'", null)) {
            setOwner(bean, owner);
            bean.setSyncflag("n");
            db.update(TABLE, row(bean), "cid=?", new String[] {bean.getCid()});
        }
    }

    /** The owner's records of a type that the server does not have as they are now (new, changed, deleted). */
    public ArrayList<SyncItem> getUnsyncedJSONBeans(String owner, String type) {
        return query("type=? AND owner=? AND syncflag IN ('n','m','d')", new String[] {type, owner});
    }

    /**
     * Takes the server's records of a type after a sync (the owner's whole list there): they
     * replace the owner's local ones of that type.
     */
    public void replaceSyncedJSONBeans(String owner, String type, List<JSONObject> serverItems) {
        db.beginTransaction();
        try {
            db.delete(TABLE, "type=? AND owner=?", new String[] {type, owner});
            for (JSONObject item : serverItems) {
                SyncItem bean = newBean(type);
                bean.setJSONObject(item);
                setOwner(bean, owner);
                db.insert(TABLE, null, row(bean));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void setOwner(SyncItem bean, String owner) {
        JSONObject json = bean.getJSONObject();
        try {
            json.put("owner", owner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bean.setJSONObject(json);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "dalritec_account.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (type TEXT, cid TEXT, sid TEXT, owner TEXT, syncflag TEXT, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
