package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * The backend stand-in's memory: accounts, each owner's passengers, contacts and addresses,
 * orders, followed flights, messages and promo codes. An owner is an account (when the request
 * carries a known token, or the older app's uname) or, without either, the device.
 *
 * <p>Payment is billing: no request marks an order paid. Only test code may do so, through
 * {@link #markPaid(String)}.
 */
public final class Store {
    private static final String MARK_PAID_KEY = "backend.store.markPaid";

    static final class Account {
        final String uname;
        String pass;
        String token;
        final String userid;
        /** The verification code last sent to this account, for a password reset. */
        String verification = "";

        Account(String uname, String pass, String userid) {
            this.uname = uname;
            this.pass = pass;
            this.userid = userid;
        }
    }

    /** Per-owner lists: passengers, contacts (with addresses), followed flight ids. */
    static final class Owner {
        final Map<String, JSONObject> passengers = new LinkedHashMap<>();
        final Map<String, JSONObject> contacts = new LinkedHashMap<>();
        final List<String> follows = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
    }

    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    static final Map<String, Owner> OWNERS = new LinkedHashMap<>();
    static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** Price-check sessions: sessid to the quote the first check gave. */
    static final Map<String, JSONObject> SESSIONS = new LinkedHashMap<>();
    /** Devices that called start: deviceid to appname. */
    static final Map<String, String> DEVICES = new LinkedHashMap<>();
    /** Promo codes: code to {price, start, end, used, owner}. */
    static final Map<String, JSONObject> PROMO_CODES = new LinkedHashMap<>();
    /** Broadcast messages everyone sees. */
    static final List<JSONObject> BROADCASTS = new ArrayList<>();
    /** SMS codes sent: phone (or order id) to code. */
    static final Map<String, String> SMS_CODES = new LinkedHashMap<>();

    private static final AtomicInteger SEQ = new AtomicInteger(1000);

    static {
        // The JVM-wide entry that markPaid uses, so a test running in another class loader than
        // the one serving requests still reaches the live store.
        Properties p = System.getProperties();
        synchronized (p) {
            if (!p.containsKey(MARK_PAID_KEY)) {
                Consumer<String> marker = Store::doMarkPaid;
                p.put(MARK_PAID_KEY, marker);
            }
        }
        long now = Catalog.now();
        BROADCASTS.add(Json.of("id", "b1", "title", "新用户首单立减", "content", "注册后首次下单可用优惠码立减20元",
                "detailUrl", BackendServer.ROOT + "/page/welcome", "pushtime", String.valueOf(now / 1000 - 86400)));
        BROADCASTS.add(Json.of("id", "b2", "title", "航班动态提醒上线", "content", "关注航班后可收到起飞、到达提醒",
                "detailUrl", BackendServer.ROOT + "/page/follow", "pushtime", String.valueOf(now / 1000 - 3 * 86400)));
    }

    private Store() {
    }

    static synchronized String nextId(String prefix) {
        return prefix + SEQ.incrementAndGet();
    }

    /**
     * Owner key of the user the request names (as a parameter or in its JSON content): "u:"+uname
     * for a known token, else for the uname the older app sends alone, else "d:"+deviceid.
     */
    static String ownerKey(BackendServer.Req req) {
        Account a = accountByToken(UserActions.arg(req, "token"));
        if (a != null) {
            return "u:" + a.uname;
        }
        String uname = UserActions.arg(req, "uname");
        return uname.isEmpty() ? "d:" + UserActions.arg(req, "deviceid") : "u:" + uname;
    }

    /** True when the request names no user: no token, uname or deviceid. */
    static boolean nameless(BackendServer.Req req) {
        return UserActions.arg(req, "token").isEmpty() && UserActions.arg(req, "uname").isEmpty()
                && UserActions.arg(req, "deviceid").isEmpty();
    }

    static synchronized Owner owner(String key) {
        return OWNERS.computeIfAbsent(key, k -> new Owner());
    }

    static synchronized Account accountByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account a : ACCOUNTS.values()) {
            if (token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    /** True when the request carries a token that no account holds (logged out or made up). */
    static boolean staleToken(BackendServer.Req req) {
        String t = req.get("token");
        if (t.isEmpty()) {
            t = req.content().optString("token");
        }
        return !t.isEmpty() && accountByToken(t) == null;
    }

    /**
     * Marks an order paid (and its tickets issued). Billing stand-in: only test code calls this;
     * no request to the server can.
     */
    public static void markPaid(String orderId) {
        @SuppressWarnings("unchecked")
        Consumer<String> marker = (Consumer<String>) System.getProperties().get(MARK_PAID_KEY);
        marker.accept(orderId);
    }

    private static void doMarkPaid(String orderId) {
        synchronized (Store.class) {
            Order o = ORDERS.get(orderId);
            if (o == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            o.paid = true;
            o.status = Order.TICKETED;
            for (int i = 0; i < o.passengers.length(); i++) {
                JSONObject p = o.passengers.optJSONObject(i);
                BackendServer.Json.put(p, "ticketid", "999-" + String.format(java.util.Locale.ROOT, "%010d",
                        Math.abs((o.id + i).hashCode()) % 1000000000L));
            }
        }
    }

    /** Order ids, newest last, for test code that needs the order the app just made. */
    public static synchronized List<String> orderIds() {
        return new ArrayList<>(ORDERS.keySet());
    }

    /**
     * The last code the stand-in "sent by SMS" to this phone (password reset, order search, card
     * payment), or null: what the phone would show, for test code.
     */
    public static synchronized String smsTo(String phone) {
        return SMS_CODES.get(phone);
    }

    /** Adds a message to a device's (and its account's) personal list, as the push would. */
    static synchronized void addMessage(String ownerKey, JSONObject message) {
        owner(ownerKey).messages.add(0, message);
    }

    static JSONArray values(Map<String, JSONObject> map) {
        JSONArray a = new JSONArray();
        for (JSONObject o : map.values()) {
            a.put(o);
        }
        return a;
    }

    private static final class Json {
        static JSONObject of(Object... kv) {
            return BackendServer.Json.of(kv);
        }
    }
}
