/*
 * Handles account requests and each owner's passengers and contacts, keeping all state in Store's
 * maps under a lock on Store.class. Each action name is registered with BackendServer, and
 * arguments are read through arg, either as a request parameter or from the "content" JSON. Login
 * and register issue a fresh random token, while logout and password reset clear it, so
 * Store.accountByToken stops finding the account. Passenger and contact handlers file records
 * under Store.ownerKey, which is the account or else the device, give new records ids from
 * Store.nextId, and refuse a token that no account holds. Register and relevance move a device's
 * kept records to the account.
 */
package backend;

import backend.BackendServer.Json;
import backend.BackendServer.Req;
import backend.Store.Account;
import backend.Store.Owner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts and what they keep: usercenterlogin, usercenterregister, usercenterverification,
 * usercentersetpass, usercenterchangepass, usercenterlogout, relevance, infosync, namescheck,
 * getpassengerlist, passengeroperation, getcontactslist, contactsoperation, getAlipayAccountInfo.
 */
final class UserActions {
    static final int FAILED = 10006;
    static final int NO_DATA = 10001;
    static final int USER_EXISTS = 60000;
    static final int LOGIN_EXPIRED = 90004;

    private UserActions() {
    }

    static void register() {
        BackendServer.register("usercenterlogin", UserActions::login);
        BackendServer.register("usercenterregister", UserActions::register);
        BackendServer.register("usercenterverification", UserActions::sendVerification);
        BackendServer.register("usercentersetpass", UserActions::setPassword);
        BackendServer.register("usercenterchangepass", UserActions::changePassword);
        BackendServer.register("usercenterlogout", UserActions::logout);
        BackendServer.register("relevance", UserActions::relevance);
        BackendServer.register("infosync", UserActions::sync);
        BackendServer.register("namescheck", UserActions::namesCheck);
        BackendServer.register("getpassengerlist", UserActions::passengers);
        BackendServer.register("passengeroperation", UserActions::passengerOperation);
        BackendServer.register("getcontactslist", UserActions::contacts);
        BackendServer.register("contactsoperation", UserActions::contactOperation);
        BackendServer.register("getAlipayAccountInfo", UserActions::alipayAccount);
    }

    /** A value sent either as a parameter or inside the "content" JSON. */
    static String arg(Req req, String key) {
        String v = req.get(key);
        return v.isEmpty() ? req.content().optString(key).trim() : v;
    }

    static boolean validPhone(String s) {
        return s.matches("1\\d{10}");
    }

    /** The login answer the readers keep as the saved user. */
    static JSONObject userJson(Account a, String key) {
        Owner o;
        synchronized (Store.class) {
            o = Store.owner(key);
        }
        boolean hasOrders = false;
        synchronized (Store.class) {
            for (Order order : Store.ORDERS.values()) {
                hasOrders |= key.equals(order.owner);
            }
        }
        return Json.of("uname", a.uname, "userid", a.userid, "token", a.token, "sign", a.token, "msg", "",
                "p", !o.passengers.isEmpty(), "c", !o.contacts.isEmpty(), "o", hasOrders);
    }

    static Object login(Req req) {
        String uname = arg(req, "uname"), pass = arg(req, "pass");
        if (uname.isEmpty() || pass.isEmpty()) {
            return Json.fail(FAILED, "请输入手机号和密码");
        }
        Account a;
        synchronized (Store.class) {
            a = Store.ACCOUNTS.get(uname);
            if (a == null) {
                return Json.fail(FAILED, "该手机号尚未注册");
            }
            if (!a.pass.equals(pass)) {
                return Json.fail(FAILED, "密码错误");
            }
            a.token = UUID.randomUUID().toString().replace("-", "");
        }
        return Json.ok(userJson(a, "u:" + a.uname));
    }

    static Object register(Req req) {
        String uname = arg(req, "uname"), pass = arg(req, "pass");
        if (!validPhone(uname)) {
            return Json.fail(FAILED, "请输入正确的手机号");
        }
        if (pass.length() < 6) {
            return Json.fail(FAILED, "密码至少6位");
        }
        Account a;
        synchronized (Store.class) {
            if (Store.ACCOUNTS.containsKey(uname)) {
                return Json.fail(USER_EXISTS, "该手机号已注册");
            }
            a = new Account(uname, pass, Store.nextId("U"));
            a.token = UUID.randomUUID().toString().replace("-", "");
            Store.ACCOUNTS.put(uname, a);
            // What this device kept before registering becomes the account's.
            Owner device = Store.OWNERS.remove("d:" + arg(req, "deviceid"));
            if (device != null) {
                Store.OWNERS.put("u:" + uname, device);
            }
        }
        return Json.ok(userJson(a, "u:" + a.uname));
    }

    /** Sends a six-digit code to the phone of an existing account. */
    static Object sendVerification(Req req) {
        String uname = arg(req, "uname");
        synchronized (Store.class) {
            Account a = Store.ACCOUNTS.get(uname);
            if (a == null) {
                return Json.fail(USER_EXISTS, "该手机号尚未注册");
            }
            a.verification = String.format(Locale.ROOT, "%06d", Math.abs((uname + Catalog.now()).hashCode()) % 1000000);
            Store.SMS_CODES.put(uname, a.verification);
        }
        return Json.ok(Json.of("msg", "验证码已发送至" + uname));
    }

    static Object setPassword(Req req) {
        String uname = arg(req, "uname"), code = arg(req, "verification"), pass = arg(req, "pass");
        synchronized (Store.class) {
            Account a = Store.ACCOUNTS.get(uname);
            if (a == null) {
                return Json.fail(USER_EXISTS, "该手机号尚未注册");
            }
            if (a.verification.isEmpty() || !a.verification.equals(code)) {
                return Json.fail(FAILED, "验证码错误");
            }
            if (pass.length() < 6) {
                return Json.fail(FAILED, "密码至少6位");
            }
            a.pass = pass;
            a.verification = "";
            a.token = null;
        }
        return Json.ok(Json.of("msg", "密码已重置", "uname", uname));
    }

    static Object changePassword(Req req) {
        Account a = Store.accountByToken(arg(req, "token"));
        if (a == null) {
            return Json.fail(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        String old = arg(req, "oldpass"), pass = arg(req, "pass");
        synchronized (Store.class) {
            if (!a.pass.equals(old)) {
                return Json.fail(FAILED, "原密码错误");
            }
            if (pass.length() < 6) {
                return Json.fail(FAILED, "新密码至少6位");
            }
            a.pass = pass;
        }
        return Json.ok(Json.of("msg", "密码修改成功"));
    }

    static Object logout(Req req) {
        Account a = Store.accountByToken(arg(req, "token"));
        if (a != null) {
            synchronized (Store.class) {
                a.token = null;
            }
        }
        return Json.ok(Json.of("msg", "已退出登录"));
    }

    /** Links what the device kept while logged out to the logged-in account. */
    static Object relevance(Req req) {
        Account a = Store.accountByToken(arg(req, "token"));
        if (a == null) {
            return Json.fail(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        synchronized (Store.class) {
            Owner device = Store.OWNERS.remove("d:" + arg(req, "deviceid"));
            if (device != null) {
                Owner user = Store.owner("u:" + a.uname);
                user.passengers.putAll(device.passengers);
                user.contacts.putAll(device.contacts);
                for (String f : device.follows) {
                    if (!user.follows.contains(f)) {
                        user.follows.add(f);
                    }
                }
            }
            for (Order o : Store.ORDERS.values()) {
                if (o.owner.equals("d:" + arg(req, "deviceid"))) {
                    o.owner = "u:" + a.uname;
                }
            }
        }
        return Json.ok(Json.of("msg", "关联成功"));
    }

    /**
     * The older generation's account sync. Takes {uname, sign, deviceid, items: [{type, data}]}
     * (type P passenger, C contact; data.syncflag "n" new, "m" changed, "d" deleted) and answers
     * the account's records as "items" in the same form.
     */
    static Object sync(Req req) {
        JSONObject c = req.content();
        String uname = c.optString("uname", arg(req, "uname"));
        String sign = c.optString("sign", arg(req, "token"));
        JSONArray items = new JSONArray();
        synchronized (Store.class) {
            Account a = Store.ACCOUNTS.get(uname);
            if (a == null || a.token == null || !a.token.equals(sign)) {
                return Json.fail(LOGIN_EXPIRED, "登录超时，请重新登录");
            }
            Owner o = Store.owner("u:" + uname);
            JSONArray in = c.optJSONArray("items");
            for (int i = 0; in != null && i < in.length(); i++) {
                JSONObject item = in.optJSONObject(i);
                JSONObject data = item == null ? null : item.optJSONObject("data");
                if (data == null) {
                    continue;
                }
                String type = item.optString("type");
                Map<String, JSONObject> into = "P".equals(type) ? o.passengers : "C".equals(type) ? o.contacts : null;
                if (into == null) {
                    continue;
                }
                String sid = data.optString("sid");
                if ("d".equals(data.optString("syncflag"))) {
                    into.remove(sid);
                    continue;
                }
                if (sid.isEmpty() || !into.containsKey(sid)) {
                    sid = Store.nextId(type);
                }
                Json.put(data, "sid", sid);
                Json.put(data, "owner", uname);
                Json.put(data, "syncflag", "y");
                into.put(sid, data);
            }
            for (JSONObject p : o.passengers.values()) {
                items.put(Json.of("type", "P", "data", p));
            }
            for (JSONObject ct : o.contacts.values()) {
                items.put(Json.of("type", "C", "data", ct));
            }
        }
        JSONObject out = Json.ok(items);
        Json.put(out, "items", items);
        return out;
    }

    // ------------------------------------------------------------------ names and ID numbers

    /** True for an 18-character resident ID number with a valid check character and birthday. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String check = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if (Character.toUpperCase(id.charAt(17)) != check.charAt(sum % 11)) {
            return false;
        }
        int m = Integer.parseInt(id.substring(10, 12)), d = Integer.parseInt(id.substring(12, 14));
        return m >= 1 && m <= 12 && d >= 1 && d <= 31;
    }

    /** A passenger name: Chinese characters, or Latin letters with a "/" between surname and name. */
    static boolean validName(String name) {
        return name != null && (name.matches("[\\u4e00-\\u9fa5·]{2,20}") || name.matches("[A-Za-z]+/[A-Za-z ]+"));
    }

    static Object namesCheck(Req req) {
        String name = arg(req, "name"), card = arg(req, "cardnum");
        if (!validName(name)) {
            return Json.fail(FAILED, "姓名格式不正确，英文姓名请用/分隔姓和名");
        }
        if (!card.isEmpty() && !validIdNumber(card)) {
            return Json.fail(FAILED, "身份证号码有误");
        }
        JSONObject data = Json.of("name", name, "cardnum", card, "msg", "");
        if (!card.isEmpty()) {
            Json.put(data, "birthday", card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14));
            Json.put(data, "sex", (card.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        }
        return Json.ok(data);
    }

    // ------------------------------------------------------------------ passengers

    static Object passengers(Req req) {
        // A list answer never carries an object as data: the plane2 beans read data as a list.
        // The older readers use only the code of these failures; all readers take 10001 as
        // "none kept".
        if (Store.staleToken(req)) {
            return Json.error(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        JSONArray list;
        synchronized (Store.class) {
            list = Store.values(Store.owner(Store.ownerKey(req)).passengers);
        }
        if (list.length() == 0) {
            return Json.error(NO_DATA, "没有常用乘机人");
        }
        return Json.ok(list);
    }

    static Object passengerOperation(Req req) {
        if (Store.staleToken(req)) {
            return Json.fail(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        String type = req.get("type", "add");
        JSONObject p = req.content();
        String sid = p.optString("sid");
        synchronized (Store.class) {
            Owner o = Store.owner(Store.ownerKey(req));
            if ("delete".equals(type)) {
                JSONObject removed = o.passengers.remove(sid);
                return removed == null ? Json.fail(FAILED, "乘机人不存在") : Json.ok(removed);
            }
            String name = p.optString("name").trim(), card = p.optString("cardnum").trim();
            if (!validName(name)) {
                return Json.fail(FAILED, "姓名格式不正确，英文姓名请用/分隔姓和名");
            }
            if (card.isEmpty()) {
                return Json.fail(FAILED, "请填写证件号码");
            }
            if (p.optInt("cardtype", 0) == 0 && !validIdNumber(card)) {
                return Json.fail(FAILED, "身份证号码有误");
            }
            for (JSONObject other : o.passengers.values()) {
                if (card.equalsIgnoreCase(other.optString("cardnum")) && !other.optString("sid").equals(sid)) {
                    return Json.fail(FAILED, "该证件号码的乘机人已存在");
                }
            }
            if ("edit".equals(type)) {
                if (!o.passengers.containsKey(sid)) {
                    return Json.fail(FAILED, "乘机人不存在");
                }
            } else {
                sid = Store.nextId("P");
            }
            Json.put(p, "sid", sid);
            if (p.optInt("cardtype", 0) == 0) {
                Json.put(p, "birthday", card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14));
                Json.put(p, "sex", (card.charAt(16) - '0') % 2 == 1 ? 1 : 2);
                Json.put(p, "age", age(card));
                Json.put(p, "type", age(card) < 12 ? 1 : 0);
            }
            Json.put(p, "syncflag", "y");
            o.passengers.put(sid, p);
        }
        return Json.ok(p);
    }

    static int age(String idNumber) {
        Calendar now = Catalog.today();
        int y = Integer.parseInt(idNumber.substring(6, 10)), m = Integer.parseInt(idNumber.substring(10, 12)),
                d = Integer.parseInt(idNumber.substring(12, 14));
        int age = now.get(Calendar.YEAR) - y;
        if (now.get(Calendar.MONTH) + 1 < m || (now.get(Calendar.MONTH) + 1 == m && now.get(Calendar.DAY_OF_MONTH) < d)) {
            age--;
        }
        return Math.max(0, age);
    }

    // ------------------------------------------------------------------ contacts and addresses

    static Object contacts(Req req) {
        // A list answer never carries an object as data: the plane2 beans read data as a list.
        // The older readers use only the code of these failures; all readers take 10001 as
        // "none kept".
        if (Store.staleToken(req)) {
            return Json.error(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        JSONArray list = new JSONArray();
        synchronized (Store.class) {
            for (JSONObject c : Store.owner(Store.ownerKey(req)).contacts.values()) {
                list.put(addressForm(req, c));
            }
        }
        if (list.length() == 0) {
            return Json.error(NO_DATA, "没有常用联系人");
        }
        return Json.ok(list);
    }

    static Object contactOperation(Req req) {
        if (Store.staleToken(req)) {
            return Json.fail(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        String type = req.get("type", "add");
        JSONObject c = req.content();
        String sid = c.optString("sid");
        synchronized (Store.class) {
            Owner o = Store.owner(Store.ownerKey(req));
            if ("delete".equals(type)) {
                JSONObject removed = o.contacts.remove(sid);
                return removed == null ? Json.fail(FAILED, "联系人不存在") : Json.ok(removed);
            }
            if (c.optString("name").trim().isEmpty()) {
                return Json.fail(FAILED, "请填写联系人姓名");
            }
            if (!validPhone(c.optString("phonenum").trim())) {
                return Json.fail(FAILED, "请填写正确的手机号码");
            }
            if ("edit".equals(type)) {
                if (!o.contacts.containsKey(sid)) {
                    return Json.fail(FAILED, "联系人不存在");
                }
            } else {
                sid = Store.nextId("C");
            }
            Json.put(c, "sid", sid);
            Json.put(c, "syncflag", "y");
            o.contacts.put(sid, c);
        }
        return Json.ok(addressForm(req, c));
    }

    /** A contact's addresses as the readers hold them: an array, even when one object was sent. */
    static JSONObject addressForm(Req req, JSONObject contact) {
        JSONObject c = Json.obj(contact.toString());
        Object address = c.opt("address");
        if (address instanceof JSONObject) {
            JSONArray a = new JSONArray();
            a.put(address);
            Json.put(c, "address", a);
        } else if (!(address instanceof JSONArray)) {
            Json.put(c, "address", new JSONArray());
        }
        return c;
    }

    /** Third-party sign-in is not rebuilt: the stand-in refuses it. */
    static Object alipayAccount(Req req) {
        return Json.fail(FAILED, "支付宝授权登录暂不可用");
    }
}
