/*
 * Registers order, payment, offer and bank handlers under action names with BackendServer; each
 * handler reads the request's arguments or JSON content and answers through Json.ok, Json.fail,
 * Json.answer or Json.error with a numeric code. Orders, promo codes, sessions and SMS codes live
 * in Store's static maps, which the handlers read and change while holding the lock on
 * Store.class. createOrder first rebuilds the fare legs from the session's or the form's sign,
 * then checks the passengers, the contact and the seats, and only then stores the Order and sells
 * the seats. It answers 50001 when the fare the client saw differs from the current one. payOrder
 * never succeeds: it answers 10006 for an unknown order, 930005 for a cancelled one and 930001
 * otherwise, and no handler here sets an order's paid flag.
 */
package backend;

import backend.BackendServer.Json;
import backend.BackendServer.Req;
import backend.FlightActions.Quote;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Orders and payment: OrderPricecheck, orderpricecheck, paychannelpricecheck, payorder,
 * getOrderStatus, newgetorderdetail, getOrderDetailFromKt, newgetorderlist, refundorder,
 * rescheduleorder, Setorderdelivery, ordersuccessfulsms, Getexpressprice, GetActivity,
 * allPromoCodes, isReduction, getBanklist, getcardinfo, getsiteinfo, getsmscaptcha, pushLog.
 *
 * <p>Payment is billing: payorder and every pay status answer unpaid. Only test code can mark an
 * order paid, through {@link Store#markPaid(String)}.
 */
final class OrderActions {
    static final int FAILED = 10006;
    static final int NO_DATA = 10001;
    static final int PRICE_CHANGED = 50001;
    static final int LOGIN_EXPIRED = 90004;
    static final int PAY_FAILED = 930001;
    static final int CARD_UNSUPPORTED = 930003;
    static final int ORDER_CANCELLED = 930005;
    static final int PAY_PRICE_CHANGED = 930007;

    private OrderActions() {
    }

    static void register() {
        BackendServer.register("OrderPricecheck", OrderActions::createOrder);
        BackendServer.register("orderpricecheck", OrderActions::createOrder);
        BackendServer.register("paychannelpricecheck", OrderActions::payChannelCheck);
        BackendServer.register("payorder", OrderActions::payOrder);
        BackendServer.register("getOrderStatus", OrderActions::orderStatus);
        BackendServer.register("newgetorderdetail", OrderActions::orderDetail);
        BackendServer.register("getOrderDetailFromKt", OrderActions::orderDetail);
        BackendServer.register("newgetorderlist", OrderActions::orderList);
        BackendServer.register("refundorder", OrderActions::refund);
        BackendServer.register("rescheduleorder", OrderActions::reschedule);
        BackendServer.register("Setorderdelivery", OrderActions::setDelivery);
        BackendServer.register("ordersuccessfulsms", OrderActions::orderSms);
        BackendServer.register("Getexpressprice", OrderActions::expressPrice);
        BackendServer.register("GetActivity", OrderActions::activities);
        BackendServer.register("allPromoCodes", OrderActions::promoCodes);
        BackendServer.register("isReduction", OrderActions::isReduction);
        BackendServer.register("getBanklist", OrderActions::banks);
        BackendServer.register("getcardinfo", OrderActions::cardInfo);
        BackendServer.register("getsiteinfo", OrderActions::siteInfo);
        BackendServer.register("getsmscaptcha", OrderActions::smsCaptcha);
        BackendServer.register("pushLog", OrderActions::pushLog);
    }

    static String arg(Req req, String key) {
        return UserActions.arg(req, key);
    }

    /** The order named by orderid (or ordersn), refreshed for expiry; null when unknown. */
    static Order order(Req req) {
        String id = arg(req, "orderid");
        if (id.isEmpty()) {
            id = arg(req, "ordersn");
        }
        synchronized (Store.class) {
            Order o = Store.ORDERS.get(id);
            if (o != null) {
                o.expireIfDue();
            }
            return o;
        }
    }

    // ------------------------------------------------------------------ second price check

    /**
     * Creates the order from the order form: 10000 at the quoted price, 50001 when the fare moved
     * (the order stands at the new price; the client asks the user to go on).
     */
    static Object createOrder(Req req) {
        if (Store.staleToken(req)) {
            return Json.fail(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        JSONObject c = req.content();
        String sessid = c.optString("sessid");
        String sign;
        synchronized (Store.class) {
            JSONObject session = Store.SESSIONS.get(sessid);
            sign = session != null ? session.optString("sign") : "";
        }
        if (sign.isEmpty() && c.optJSONObject("staticdata") != null) {
            sign = c.optJSONObject("staticdata").optString("sign");
        }
        List<Quote> legs = new ArrayList<>();
        for (String s : sign.split("~")) {
            Quote q = Quote.fromSign(s);
            if (q != null) {
                legs.add(q.freeze());
            }
        }
        if (legs.isEmpty()) {
            return Json.fail(FAILED, "预订信息已过期，请重新查询航班");
        }
        JSONArray ps = c.optJSONArray("passengerinfo");
        if (ps == null || ps.length() == 0) {
            return Json.fail(FAILED, "请添加乘机人");
        }
        if (ps.length() > 9) {
            return Json.fail(FAILED, "每个订单最多9位乘机人");
        }
        int adults = 0;
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.optJSONObject(i);
            String name = p == null ? "" : p.optString("name").trim();
            if (!UserActions.validName(name)) {
                return Json.fail(FAILED, "乘机人姓名“" + name + "”格式不正确");
            }
            String card = p.optString("cardnum").trim();
            if (card.isEmpty() || (p.optInt("cardtype", 0) == 0 && !UserActions.validIdNumber(card))) {
                return Json.fail(FAILED, name + "的证件号码有误");
            }
            adults += p.optInt("type", 0) == 1 ? 0 : 1;
        }
        if (adults == 0) {
            return Json.fail(FAILED, "儿童须由成人陪同乘机");
        }
        JSONObject linkman = c.optJSONObject("linkmaninfo");
        if (linkman == null || linkman.optString("name").trim().isEmpty() || !UserActions.validPhone(linkman.optString("phonenum").trim())) {
            return Json.fail(FAILED, "请填写正确的联系人姓名和手机号");
        }
        for (Quote q : legs) {
            if (q.flight.departMillis() < Catalog.now() + 3600_000L) {
                return Json.fail(FAILED, q.flight.fn + "已停止售票");
            }
            if (FlightActions.seatsLeft(q.flight) < ps.length()) {
                return Json.fail(FAILED, q.flight.fn + "余票不足");
            }
        }
        // The fare the client saw: the price block it sends back, else the signed price.
        int seen = 0;
        JSONObject price = c.optJSONObject("price");
        if (price != null) {
            seen = parseInt(price.optString("adultprice"));
        }
        int now = 0;
        for (Quote q : legs) {
            now += q.adultPrice();
        }
        if (seen <= 0) {
            for (String s : sign.split("~")) {
                seen += Math.max(0, Quote.signedPrice(s));
            }
        }
        boolean changed = seen > 0 && seen != now;

        Order o;
        synchronized (Store.class) {
            o = new Order(Store.nextId("8"), Store.ownerKey(req), sessid.isEmpty() ? Store.nextId("S") : sessid);
            o.device = req.get("deviceid", c.optString("deviceid"));
            o.legs.addAll(legs);
            for (int i = 0; i < ps.length(); i++) {
                o.passengers.put(ticketed(o, ps.optJSONObject(i), i, legs.get(0)));
            }
            o.linkman = linkman;
            JSONObject receiver = c.optJSONObject("receiverinfo");
            if (receiver != null && receiver.length() > 0) {
                o.receiver = receiver;
                o.express = receiver.optInt("amount", expressFor(legs.get(0).agency, receiver.optString("regioncode")));
            }
            Store.ORDERS.put(o.id, o);
            for (Quote q : legs) {
                FlightActions.sell(q.flight, ps.length());
            }
        }
        String msg = changed ? "票价已由" + seen + "元变为" + now + "元，是否继续预订？" : "";
        return Json.answer(changed ? PRICE_CHANGED : Json.OK, changed ? msg : "成功", o.checkJson(msg));
    }

    static int parseInt(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A passenger of a new order: ids, sale price and the insurance chosen. */
    static JSONObject ticketed(Order o, JSONObject p, int index, Quote q) {
        JSONObject t = Json.obj(p.toString());
        boolean child = t.optInt("type", 0) == 1;
        Json.put(t, "pkid", o.id + "-" + (index + 1));
        Json.put(t, "ticketid", "");
        Json.put(t, "packagetype", 0);
        Json.put(t, "saleprice", String.valueOf(o.ticketPrice(child)));
        Json.put(t, "originalsaleprice", String.valueOf(o.ticketPrice(child)));
        Json.put(t, "pricestr", (child ? "儿童票 " : "成人票 ") + o.ticketPrice(child) + "元");
        JSONObject chosen = p.optJSONObject("insurance");
        JSONObject ins = new JSONObject();
        JSONArray offered = q.insurances();
        for (int i = 0; i < offered.length(); i++) {
            JSONObject product = offered.optJSONObject(i);
            String kind = product.optString("instype");
            int count = 0;
            if (chosen != null && chosen.optJSONObject(kind) != null) {
                JSONObject ch = chosen.optJSONObject(kind);
                count = ch.optInt("insurancecount", ch.optInt("insurance_count", 0));
            } else if ("aai".equals(kind)) {
                // The older forms send one count for the accident cover.
                count = p.optInt("insuranceaaicount", p.optInt("insurancecount", 0));
            } else {
                count = Math.max(0, p.optInt("insurancefdicount", 0));
            }
            if (count > 0) {
                JSONObject one = Json.of("insurance_id", product.optString("id"), "insurance_price", product.optString("price"),
                        "insurance_count", count, "insurance_name", product.optString("name"),
                        "insurance_cost", String.valueOf(count * parseInt(product.optString("price"))),
                        "insurance_sn", new JSONArray());
                if (o.round()) {
                    // round-trip readers (PlaneRoundOrderDetail) count the cover per leg
                    JSONObject leg = Json.of("insurance_id", product.optString("id"), "insurance_count", count,
                            "insurance_name", product.optString("name"), "insurance_price", product.optString("price"));
                    Json.put(one, "forward", leg);
                    Json.put(one, "backward", Json.obj(leg.toString()));
                }
                Json.put(ins, kind, one);
            }
        }
        Json.put(t, "insurance", ins);
        return t;
    }

    static int expressFor(Catalog.Agency a, String regionCode) {
        String home = "lantian".equals(a.code) ? "11" : "yuncheng".equals(a.code) ? "31" : "44";
        return regionCode != null && regionCode.startsWith(home) ? 10 : 20;
    }

    // ------------------------------------------------------------------ paying

    /**
     * The third check, before handing over to a pay channel. Answers the order's pay data; a
     * promo code sent as actparam lowers the amount. 50001 when the fare moved since the order.
     */
    static Object payChannelCheck(Req req) {
        JSONObject c = req.content();
        String id = c.optString("orderid", arg(req, "orderid"));
        Order o;
        synchronized (Store.class) {
            o = Store.ORDERS.get(id);
            if (o != null) {
                o.expireIfDue();
            }
        }
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        if (o.status == Order.CANCELLED) {
            return Json.fail(ORDER_CANCELLED, "订单已取消，请重新预订");
        }
        if (o.paid) {
            return Json.fail(FAILED, "订单已支付");
        }
        String code = "";
        JSONObject act = c.optJSONObject("actparam");
        if (act != null) {
            code = act.optString("code");
        }
        if (code.isEmpty()) {
            code = c.optString("actcode", arg(req, "code"));
        }
        if (!code.isEmpty()) {
            String err = applyPromo(req, o, code);
            if (err != null) {
                return Json.fail(FAILED, err);
            }
        }
        int sent = parseInt(c.optString("orderrealamount"));
        boolean changed = sent > 0 && sent != o.realAmount();
        String msg = changed ? "订单金额已变为" + o.realAmount() + "元" : "";
        String payUrl = BackendServer.ROOT + "/cashier/pay?orderid=" + o.id;
        JSONObject data = Json.of("sessid", o.sessid, "orderid", o.id, "price", o.staticPrice(),
                "seatspace", o.first().cabinName(), "seatspacecode", o.first().cabin, "payurl", payUrl,
                "webpayurl", payUrl, "payinfo", "orderid=" + o.id + "&amount=" + o.realAmount(),
                "payinfoV2", "orderid=" + o.id + "&amount=" + o.realAmount(), "otamode", "1",
                "staticdata", o.staticData(), "orderprice", o.orderPrice(), "msg", msg,
                "orderamount", o.amount(), "orderrealamount", o.realAmount(),
                "ump", Json.of("amount", String.valueOf(o.realAmount() * 100), "mer_id", o.first().agency.siteNo, "trade_no", o.id));
        return Json.answer(changed ? PRICE_CHANGED : Json.OK, changed ? msg : "成功", data);
    }

    static String applyPromo(Req req, Order o, String code) {
        synchronized (Store.class) {
            JSONObject p = Store.PROMO_CODES.get(code);
            if (p == null) {
                return "优惠码不存在";
            }
            if (!"可用".equals(promoStatus(p))) {
                return "优惠码" + promoStatus(p);
            }
            if (!p.optString("owner").isEmpty() && !p.optString("owner").equals(o.owner)) {
                return "优惠码不属于当前用户";
            }
            o.promoCode = code;
            o.promoAmount = p.optInt("price");
            Json.put(p, "orderid", o.id);
        }
        return null;
    }

    /** Bank-card payment: billing, so it never succeeds here. */
    static Object payOrder(Req req) {
        Order o = order(req);
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        if (o.status == Order.CANCELLED) {
            return Json.fail(ORDER_CANCELLED, "订单已取消");
        }
        return Json.fail(PAY_FAILED, "银行扣款未成功，请稍后重试或更换支付方式");
    }

    static Object orderStatus(Req req) {
        Order o = order(req);
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        return Json.ok(Json.of("status", Order.statusName(o.status), "statusnu", o.payStatusNumber(),
                "statusName", Order.statusName(o.status), "orderstatusno", String.valueOf(o.status), "msg", ""));
    }

    /** Orders are the owner's own; a phone number with the SMS code sent to it finds them too. */
    static boolean mayRead(Req req, Order o) {
        if (o.owner.equals(Store.ownerKey(req))) {
            return true;
        }
        String phone = arg(req, "phonenum"), code = arg(req, "smscode");
        if (!phone.isEmpty() && o.linkman.optString("phonenum").equals(phone)) {
            synchronized (Store.class) {
                return code.equals(Store.SMS_CODES.get(phone));
            }
        }
        return !o.device.isEmpty() && o.device.equals(req.get("deviceid"));
    }

    static Object orderDetail(Req req) {
        Order o = order(req);
        if (o == null || !mayRead(req, o)) {
            return Json.fail(FAILED, "订单不存在");
        }
        return Json.ok(o.detailJson());
    }

    static Object orderList(Req req) {
        if (Store.staleToken(req)) {
            return Json.fail(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        String phone = arg(req, "phonenum");
        if (!phone.isEmpty()) {
            synchronized (Store.class) {
                if (!arg(req, "smscode").equals(Store.SMS_CODES.get(phone))) {
                    return Json.fail(FAILED, "验证码错误");
                }
            }
        }
        String owner = Store.ownerKey(req);
        JSONArray data = new JSONArray();
        synchronized (Store.class) {
            List<Order> all = new ArrayList<>(Store.ORDERS.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Order o = all.get(i);
                o.expireIfDue();
                boolean mine = phone.isEmpty() ? o.owner.equals(owner) : phone.equals(o.linkman.optString("phonenum"));
                if (mine) {
                    data.put(o.listJson());
                }
            }
        }
        if (data.length() == 0) {
            return Json.fail(NO_DATA, "没有订单");
        }
        return Json.ok(data);
    }

    // ------------------------------------------------------------------ after paying

    /** Passenger ids named in a refund or change request. */
    static List<String> passengerIds(JSONObject c) {
        List<String> ids = new ArrayList<>();
        for (String key : new String[]{"passengers", "passenger", "passengerinfo"}) {
            JSONArray a = c.optJSONArray(key);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject p = a.optJSONObject(i);
                if (p != null) {
                    ids.add(p.optString("passenger_id", p.optString("pkid")));
                }
            }
        }
        return ids;
    }

    static JSONObject findPassenger(Order o, String pkid) {
        for (int i = 0; i < o.passengers.length(); i++) {
            if (pkid.equals(o.passengers.optJSONObject(i).optString("pkid"))) {
                return o.passengers.optJSONObject(i);
            }
        }
        return null;
    }

    static Object refund(Req req) {
        JSONObject c = req.content();
        Order o;
        synchronized (Store.class) {
            o = Store.ORDERS.get(c.optString("ordersn", c.optString("orderid")));
        }
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        if (o.status != Order.TICKETED) {
            return Json.fail(FAILED, "该订单当前不能退票");
        }
        List<String> ids = passengerIds(c);
        if (ids.isEmpty()) {
            return Json.fail(FAILED, "请选择需要退票的乘机人");
        }
        synchronized (Store.class) {
            for (String id : ids) {
                JSONObject p = findPassenger(o, id);
                if (p == null) {
                    return Json.fail(FAILED, "乘机人不在该订单中");
                }
                if (p.optBoolean("refunded")) {
                    return Json.fail(FAILED, p.optString("name") + "已申请退票");
                }
            }
            for (String id : ids) {
                JSONObject p = findPassenger(o, id);
                Json.put(p, "refunded", true);
                o.refunds.put(Json.of("passenger_id", id, "remark_info", c.optString("remark_info"), "time", Catalog.now() / 1000));
            }
            o.status = Order.REFUNDING;
        }
        return Json.ok(Json.of("orderid", o.id, "msg", "退票申请已提交"));
    }

    static Object reschedule(Req req) {
        JSONObject c = req.content();
        Order o;
        synchronized (Store.class) {
            o = Store.ORDERS.get(c.optString("ordersn", c.optString("orderid")));
        }
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        if (o.status != Order.TICKETED) {
            return Json.fail(FAILED, "该订单当前不能改签");
        }
        List<String> ids = passengerIds(c);
        if (ids.isEmpty()) {
            return Json.fail(FAILED, "请选择需要改签的乘机人");
        }
        JSONArray a = c.optJSONArray("passengers");
        String date = a != null && a.length() > 0 ? a.optJSONObject(0).optString("intention_date") : c.optString("intention_date");
        Calendar day = Catalog.parseDate(date);
        if (day == null || day.before(Catalog.today())) {
            return Json.fail(FAILED, "请选择改签日期");
        }
        if (Catalog.flights(o.first().flight.from.city, o.first().flight.to.city, day).isEmpty()) {
            return Json.fail(FAILED, "改签日期没有可用航班");
        }
        synchronized (Store.class) {
            for (String id : ids) {
                if (findPassenger(o, id) == null) {
                    return Json.fail(FAILED, "乘机人不在该订单中");
                }
                o.changes.put(Json.of("passenger_id", id, "intention_date", Catalog.ymd(day), "remark_info", c.optString("remark_info")));
            }
            o.status = Order.CHANGING;
        }
        return Json.ok(Json.of("orderid", o.id, "msg", "改签申请已提交"));
    }

    /** Sets where the receipts go: needs a name, a phone and an address. */
    static Object setDelivery(Req req) {
        Order o = order(req);
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        String name = arg(req, "receiver_name"), tel = arg(req, "receiver_tel"), address = arg(req, "linkman_address");
        boolean needPost = !"0".equals(arg(req, "need_post"));
        if (needPost && (name.isEmpty() || !UserActions.validPhone(tel) || address.isEmpty())) {
            return Json.fail(FAILED, "请填写完整的收件人信息");
        }
        synchronized (Store.class) {
            o.receiver = Json.of("name", name, "phonenum", tel, "address", address, "regioncode", arg(req, "receiver_regioncode"),
                    "postcode", arg(req, "linkman_postcode"), "needpost", needPost ? "1" : "0",
                    "needinsuranceinvoice", arg(req, "need_insurance"), "postpayway", arg(req, "post_paytype"),
                    "way", arg(req, "post_way"));
            if (!o.paid) {
                o.express = needPost ? expressFor(o.first().agency, arg(req, "receiver_regioncode")) : 0;
            }
        }
        return Json.ok(Json.of("orderid", o.id, "msg", "报销凭证信息已保存"));
    }

    static Object orderSms(Req req) {
        Order o = order(req);
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        Store.addMessage(o.owner, Json.of("id", Store.nextId("M"), "title", "订单" + o.id + "已提交",
                "description", "请在30分钟内完成支付，金额" + o.realAmount() + "元", "pushtime", String.valueOf(Catalog.now() / 1000),
                "action", "", "url", ""));
        return Json.ok(Json.of("msg", "短信已发送至" + o.linkman.optString("phonenum")));
    }

    static Object expressPrice(Req req) {
        Catalog.Agency agency = null;
        for (Catalog.Agency a : Catalog.AGENCIES.values()) {
            if (a.siteNo.equals(arg(req, "siteno")) || a.code.equals(arg(req, "siteno"))) {
                agency = a;
            }
        }
        if (agency == null) {
            agency = Catalog.AGENCIES.values().iterator().next();
        }
        int price = expressFor(agency, arg(req, "regioncode"));
        return Json.ok(Json.of("price", price, "price0", 10, "price1", 20, "type", 1));
    }

    // ------------------------------------------------------------------ offers

    static String promoStatus(JSONObject p) {
        if (!p.optString("orderid").isEmpty()) {
            Order o = Store.ORDERS.get(p.optString("orderid"));
            if (o != null && o.paid) {
                return "已使用";
            }
        }
        Calendar end = Catalog.parseDate(p.optString("end"));
        if (end != null && end.before(Catalog.today())) {
            return "已过期";
        }
        return "可用";
    }

    /** A new account gets one welcome code; the list then shows the owner's codes. */
    static List<JSONObject> promoCodesOf(String owner) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (Store.class) {
            if (owner.startsWith("u:")) {
                boolean has = false;
                for (JSONObject p : Store.PROMO_CODES.values()) {
                    has |= owner.equals(p.optString("owner"));
                }
                if (!has) {
                    Calendar start = Catalog.today(), end = Catalog.today();
                    end.add(Calendar.DAY_OF_MONTH, 30);
                    String code = String.format(Locale.ROOT, "KX%06d", Math.abs(owner.hashCode()) % 1000000);
                    Store.PROMO_CODES.put(code, Json.of("code", code, "price", "20", "start", Catalog.ymd(start),
                            "end", Catalog.ymd(end), "endtime", Catalog.ymd(end) + " 23:59:59", "owner", owner,
                            "title", "新用户立减20元", "scope", "国内机票")); 
                }
            }
            for (JSONObject p : Store.PROMO_CODES.values()) {
                if (owner.equals(p.optString("owner"))) {
                    JSONObject copy = Json.obj(p.toString());
                    copy.remove("owner");
                    Json.put(copy, "status", promoStatus(p));
                    out.add(copy);
                }
            }
        }
        return out;
    }

    static Object promoCodes(Req req) {
        // A list answer never carries an object as data: the plane2 beans read data as a list.
        if (Store.staleToken(req)) {
            return Json.error(LOGIN_EXPIRED, "登录超时，请重新登录");
        }
        boolean usableOnly = "1".equals(arg(req, "status"));
        JSONArray data = new JSONArray();
        for (JSONObject p : promoCodesOf(Store.ownerKey(req))) {
            if (!usableOnly || "可用".equals(p.optString("status"))) {
                data.put(p);
            }
        }
        if (data.length() == 0) {
            return Json.error(NO_DATA, "没有可用的优惠码");
        }
        return Json.ok(data);
    }

    /** Offers open to an order: promo-code payment (task "2") when the owner holds a usable code. */
    static Object activities(Req req) {
        Order o = order(req);
        String owner = o != null ? o.owner : Store.ownerKey(req);
        int usable = 0;
        for (JSONObject p : promoCodesOf(owner)) {
            usable += "可用".equals(p.optString("status")) ? 1 : 0;
        }
        JSONObject act = new JSONObject();
        JSONArray acts = new JSONArray();
        if (usable > 0 && (o == null || !o.paid)) {
            JSONObject a = Json.of("title", "优惠码支付", "notice", "您有" + usable + "个优惠码可用", "task", "2");
            Json.put(act, "2", a);
            acts.put(Json.of("name", "2", "title", "优惠码支付", "notice", "您有" + usable + "个优惠码可用", "task", "2"));
        }
        JSONObject out = Json.ok(acts);
        Json.put(out, "ump", "true");
        Json.put(out, "act", act);
        Json.put(out, "acts", acts);
        return out;
    }

    static Object isReduction(Req req) {
        Order o = order(req);
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        return Json.ok(Json.of("reduction", o.promoAmount > 0 ? "1" : "0", "amount", String.valueOf(o.promoAmount)));
    }

    // ------------------------------------------------------------------ banks and cards

    /** The most used card banks, which the card bank list shows first. */
    static final List<String> HOT_BANKS = java.util.Arrays.asList("ICBC", "CCB", "CMB");

    /**
     * The bank lists, as both readers (the older app's bank screen and bank model) take them:
     * type "ali" asks for the Alipay banks, {"list": [{name, code}]}; otherwise the card (UMPay,
     * credit) banks of the list version v, {"v", "list", "hot": [codes]}, unless v is current.
     */
    static Object banks(Req req) {
        boolean alipay = "ali".equals(arg(req, "type"));
        if (!alipay && req.getInt("v", 0) >= Catalog.TABLE_VERSION) {
            return Json.fail(FAILED, "已是最新数据");
        }
        JSONArray list = new JSONArray();
        for (Catalog.Bank b : Catalog.BANKS) {
            if (alipay || b.credit) {
                list.put(Json.of("code", b.code, "name", b.name));
            }
        }
        JSONObject data = Json.of("list", list);
        if (!alipay) {
            Json.put(data, "v", Catalog.TABLE_VERSION);
            Json.put(data, "hot", new JSONArray(HOT_BANKS));
        }
        return Json.ok(data);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /**
     * Card look-up: numbers starting 4 or 5 are credit cards (paid here by card), 62 debit cards
     * (sent on to the other channel); the bank follows from the next digits.
     */
    static Object cardInfo(Req req) {
        String no = arg(req, "cardno").replace(" ", "");
        if (!no.matches("\\d{16,19}") || !luhn(no)) {
            return Json.fail(FAILED, "银行卡号有误");
        }
        Catalog.Bank bank = Catalog.BANKS.get(Integer.parseInt(no.substring(2, 4)) % Catalog.BANKS.size());
        boolean credit = no.startsWith("4") || no.startsWith("5");
        if (!credit && !no.startsWith("62")) {
            return Json.fail(CARD_UNSUPPORTED, "暂不支持该卡，请使用其他方式支付");
        }
        if (credit && !bank.credit) {
            return Json.fail(CARD_UNSUPPORTED, bank.name + "信用卡暂不支持，请使用其他方式支付");
        }
        return Json.ok(Json.of("cardNo", no, "cardtype", credit ? "1" : "0", "umpay", credit ? "1" : "0",
                "cvv2", credit ? 1 : 0, "issuer_name", bank.name, "card_name", bank.name + (credit ? "信用卡" : "借记卡"),
                "imgurl", "", "isNeedCvv2", credit, "isNeedHolderIDCardNo", true, "holdername", 1));
    }

    static Object siteInfo(Req req) {
        Order o = order(req);
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        boolean can = o.status == Order.WAIT_PAY && !o.paid && o.first().agency.siteNo.equals(arg(req, "siteno"));
        return Json.ok(Json.of("canpay", can ? "1" : "0"));
    }

    /** Card payment's SMS step: checks the card and the order, then sends a code. */
    static Object smsCaptcha(Req req) {
        String phone = arg(req, "phonenum");
        if (arg(req, "cardno").isEmpty() && !phone.isEmpty()) {
            // The order search: a code to the phone the orders were booked with.
            if (!UserActions.validPhone(phone)) {
                return Json.fail(FAILED, "请输入正确的手机号");
            }
            String code = String.format(Locale.ROOT, "%06d", Math.abs((phone + Catalog.now()).hashCode()) % 1000000);
            synchronized (Store.class) {
                Store.SMS_CODES.put(phone, code);
            }
            return Json.ok(Json.of("msg", "验证码已发送至" + phone));
        }
        Order o = order(req);
        if (o == null) {
            return Json.fail(FAILED, "订单不存在");
        }
        if (o.status == Order.CANCELLED) {
            return Json.fail(ORDER_CANCELLED, "订单已取消");
        }
        String mobile = arg(req, "mobile");
        if (!UserActions.validPhone(mobile)) {
            return Json.fail(FAILED, "请填写银行预留手机号");
        }
        String no = arg(req, "cardno").replace(" ", "");
        if (!no.matches("\\d{16,19}") || !luhn(no)) {
            return Json.fail(FAILED, "银行卡号有误");
        }
        String code = String.format(Locale.ROOT, "%06d", Math.abs((o.id + mobile + Catalog.now()).hashCode()) % 1000000);
        synchronized (Store.class) {
            Store.SMS_CODES.put(mobile, code);
        }
        return Json.ok(Json.of("transactionId", "T" + o.id + "-" + code.hashCode(), "orderAmount", o.realAmount(),
                "orderamount", o.realAmount(), "msg", "验证码已发送"));
    }

    /** Pay-page log lines: kept for nothing, answered ok. */
    static Object pushLog(Req req) {
        return Json.ok(null);
    }
}
