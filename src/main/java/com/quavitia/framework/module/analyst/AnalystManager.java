/*
 * Entry point for page analytics. init loads the collection config and sets up the config fetch
 * and the log uploader. Only when the config says to collect does it set up the session, start an
 * upload, prepare AnalystTracker and mark the module initialized. Until then every tracking and
 * validation call does nothing. Each tracked page event goes to the Umeng agent and, when its key
 * maps to a numeric code, also to the log file written by AnalystTracker.
 */
package com.quavitia.framework.module.analyst;

import android.content.Context;
import android.text.TextUtils;

import com.quavitia.framework.module.analyst.config.AnalystConfig;
import com.quavitia.framework.module.analyst.net.ConfigSync;
import com.quavitia.framework.module.analyst.net.LogUploader;
import com.quavitia.framework.utils.AppContextUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalystManager {
    /**
     * Set only by init when collection is enabled; it gates all tracking and validation.
     */
    private static boolean initialized = false;
    private static boolean traceSwitch = true;

    /**
     * 初始化统计模块
     *
     * @param context
     */
    public static void init(Context context) {
        // ConfigSync and LogUploader receive the same loaded config and are set up whether or not
        // collection is enabled.
        AnalystConfig clientConfig = AnalystConfig.load(context);

        ConfigSync.init(context, clientConfig);
        ConfigSync.getInstance().fetchConfig();

        LogUploader.init(context, clientConfig);
        if (clientConfig.shouldCollect(context)) {
            // Must come before any tracking, because SessionManager.getInstance throws until a
            // context has been supplied here.
            SessionManager.init(context, clientConfig);
            LogUploader.getInstance().uploadLogs();
            // Creates the log buffer; logging before this would hit a null buffer, which is why
            // initialized is set only after it.
            AnalystTracker.init(context);
            initialized = true;
        }
    }

    /**
     * 记录页面统计事件
     *
     * @param pageName
     * @param pageKey
     */
    public static void trackPage(String pageName, String pageKey) {
        trackPageWithParams(pageName, pageKey, null);
    }

    /**
     * 记录带参数的页面统计事件
     *
     * @param pageName
     * @param pageKey
     * @param eventParam
     */
    public static void trackPageWithParams(String pageName, String pageKey, HashMap<String, String> eventParam) {
        // Without a successful init nothing is recorded, neither to Umeng nor locally.
        if (initialized) {
            // Umeng receives pageName as the event id and the raw pageKey as its label, even when
            // the key has no local code.
            com.umeng.analytics.MobclickAgent.onEvent(AppContextUtils.getAppContext(), pageName, pageKey);
            String eventKey = mapPageToCode(pageKey);
            // An unknown or empty key maps to the empty string and is left out of the local log.
            if (!eventKey.equals("")) {
                // A null map is logged as {} through logSimpleEvent; a non-null map is serialised
                // to JSON, and an empty one also ends up as {}.
                if (eventParam == null) {
                    AnalystTracker.logSimpleEvent(pageName, eventKey);
                } else {
                    AnalystTracker.logEventWithParams(pageName, eventKey, eventParam);
                }
            }
        }

    }

    /**
     * 校验页面名字是否为空
     *
     * @param context
     * @param pageName 页面的名字
     */
    public static void validatePageEntry(Context context, String pageName) {
        // Only reports an empty page name to the error log; the context is not used.
        if (initialized && TextUtils.isEmpty(pageName)) {
            AnalystLog.logError("pageName is null or empty");
        }
    }

    /**
     * 退出页面的校验
     *
     * @param context
     * @param pageName
     */
    public static void validatePageExit(Context context, String pageName) {
        // Same check as validatePageEntry, applied when leaving a page.
        if (initialized && TextUtils.isEmpty(pageName)) {
            AnalystLog.logError("pageName is null or empty");
        }
    }

    /**
     * 将页面事件名映射为统计事件编号，未知时返回空串
     */
    private static String mapPageToCode(String pageKey) {
        // Builds the lookup table on each call and discards it afterwards. The key is trimmed but
        // matched case-sensitively, so " homepage_search " gives 106 while HomePage_search gives
        // the empty string.
        String result = "";
        Map key2event = new HashMap();
        // A null or empty pageKey skips the table and returns the empty string.
        if (!TextUtils.isEmpty(pageKey)) {
            String key = pageKey.trim();
            // Home page actions use codes 1 to 5 and 101 to 111; keys match only when spelled
            // exactly as written here.
            key2event.put("homepage_book", "1");
            key2event.put("homepage_FlightDynamics", "2");
            key2event.put("homepage_Hotelbooking", "3");
            key2event.put("homepage_AirportInformation", "4");
            key2event.put("homepage_personalCenter", "5");
            key2event.put("homepage_Cheapflights", "101");
            key2event.put("homepage_DepartCity", "102");
            key2event.put("homepage_ExchangeCity", "103");
            key2event.put("homepage_ArrivalCity", "104");
            key2event.put("homepage_Departtime", "105");
            key2event.put("homepage_search", "106");
            key2event.put("homepage_click_Securitysystembanner", "107");
            key2event.put("homepage_exit_Securitysystembanner", "108");
            key2event.put("homepage_click_banner", "109");
            // Opposite swipe directions share one code, so up and down both give 110; the same
            // pairing recurs throughout the table.
            key2event.put("homepage_slide_up", "110");
            key2event.put("homepage_slide_down", "110");
            key2event.put("homepage_slide_left", "111");
            key2event.put("homepage_slide_right", "111");
            // Entry and exit keys end in 98 and 99 within each page's block. AnalystTracker
            // watches 198, 498, 798, 898 and 1598 to add an exit line before a new entry.
            key2event.put("homepage_in", "198");
            key2event.put("homepage_exit", "199");
            // Result page actions fall in 401 to 413, with 408 and 412 listed further down.
            key2event.put("resultpage_return", "401");
            key2event.put("resultpage_returnflights", "402");
            key2event.put("resultpage_thedaybefore", "403");
            key2event.put("resultpage_thedayafter", "404");
            key2event.put("resultpage_calendar", "405");
            key2event.put("resultpage_flight", "406");
            key2event.put("resultpage_slide_up", "407");
            key2event.put("resultpage_slide_down", "407");
            key2event.put("resultpage_slide_left", "413");
            key2event.put("resultpage_slide_right", "413");
            key2event.put("resultpage_sortbyprice", "409");
            key2event.put("resultpage_sortbytime", "410");
            key2event.put("resultpage_select", "411");
            // City picker actions use 201 to 206, with entry at 298 and exit at 299.
            key2event.put("citypage_return", "201");
            key2event.put("citypage_search", "202");
            key2event.put("citypage_cancel", "203");
            key2event.put("citypage_letterOfCity", "204");
            key2event.put("citypage_slide_up", "205");
            key2event.put("citypage_slide_down", "205");
            key2event.put("citypage_click_city", "206");
            key2event.put("citypage_in", "298");
            key2event.put("citypage_exit", "299");
            // Date picker actions use 301 to 303, with entry at 398 and exit at 399.
            key2event.put("datepage_return", "301");
            key2event.put("datepage_slide_up", "302");
            key2event.put("datepage_slide_down", "302");
            key2event.put("datepage_slide_left", "303");
            key2event.put("datepage_slide_right", "303");
            key2event.put("datepage_in", "398");
            key2event.put("datepage_exit", "399");
            key2event.put("resultpage_retry", "408");
            key2event.put("resultpage_chooseoOtherDate", "412");
            key2event.put("resultpage_in", "498");
            key2event.put("resultpage_exit", "499");
            // The calendar reached from the result page uses 501 to 503, while calendar_in and
            // calendar_exit take 598 and 599.
            key2event.put("resultpage_calendar_return", "501");
            key2event.put("resultpage_calendar_slide_up", "502");
            key2event.put("resultpage_calendar_slide_down", "502");
            key2event.put("resultpage_calendar_click_date", "503");
            key2event.put("calendar_in", "598");
            key2event.put("calendar_exit", "599");
            // Filter choices from the result page take 601 to 604; the slide key here has no
            // direction suffix.
            key2event.put("resultpage_choosepage_depart", "601");
            key2event.put("resultpage_choosepage_company", "602");
            key2event.put("resultpage_choosepage_ensure", "603");
            key2event.put("resultpage_choosepage_slide", "604");
            // Result detail actions use 701 to 706, with entry at 798 and exit at 799;
            // reslutdetail_book matches only in that spelling.
            key2event.put("resultdetail_return", "701");
            key2event.put("resultdetail_click_tuigaiqian", "702");
            key2event.put("reslutdetail_book", "703");
            key2event.put("resultdetail_slide_up", "706");
            key2event.put("resultdetail_slide_down", "706");
            key2event.put("resultdetail_exit_tuigaiqian", "704");
            key2event.put("resultdetail_tuigaiqian_book", "705");
            key2event.put("resultdetail_in", "798");
            key2event.put("resultdetail_exit", "799");
            // Order form actions occupy 801 to 822 and are listed out of numeric order; entry is
            // 898 and exit is 899.
            key2event.put("formpage_return", "801");
            key2event.put("formpage_expand_ruigaiqian", "802");
            key2event.put("formpage_packup_tuigaiqian", "803");
            key2event.put("formpage_add_person", "804");
            key2event.put("formpage_Contacts", "805");
            key2event.put("formpage_phonenumber", "806");
            key2event.put("formpage_import_contacts", "807");
            key2event.put("formpage_slide_left", "822");
            key2event.put("formpage_slide_right", "822");
            key2event.put("formpage_Reimbursement", "812");
            key2event.put("formpage_saveMessage", "814");
            key2event.put("formpage_Securitysystembanner", "815");
            key2event.put("formpage_price", "816");
            key2event.put("formpage_order", "818");
            key2event.put("formpage_slide_up", "819");
            key2event.put("formpage_slide_down", "819");
            key2event.put("formpage_choose_person", "821");
            key2event.put("formpage_delate_person", "811");
            key2event.put("formpage_deliveryType", "813");
            key2event.put("formpage_deliveryAdress", "820");
            key2event.put("formpage_add_how", "809");
            key2event.put("formpage_add_insuranceDescription", "810");
            key2event.put("formpage_choose_person_contacts", "808");
            key2event.put("formpage_in", "898");
            key2event.put("formpage_exit", "899");
            // The payment failure screen uses 1101 to 1105.
            key2event.put("pay_abnormal_return", "1101");
            key2event.put("pay_abnormal_detail", "1102");
            key2event.put("pay_abnormal_repay", "1103");
            key2event.put("pay_abnormal_call", "1104");
            key2event.put("pay_abnormal_slide_up", "1105");
            key2event.put("pay_abnormal_slide_down", "1105");
            // The payment success screen uses 1001 to 1004.
            key2event.put("pay_success_return", "1001");
            key2event.put("pay_success_detail", "1002");
            key2event.put("pay_success_returnflights", "1003");
            key2event.put("pay_success_slide_up", "1004");
            key2event.put("pay_success_slide_down", "1004");
            // Payment confirmation uses 901 to 909, with entry at 998 and exit at 999; 904, 906,
            // 907 and 910 come from the howtopay keys further down.
            key2event.put("suretopay_return", "901");
            key2event.put("suretopay_Securitysystembanner", "902");
            key2event.put("suretopay_price", "903");
            key2event.put("suretopay_paynow", "905");
            key2event.put("suretopay_slide_up", "908");
            key2event.put("suretopay_slide_down", "908");
            key2event.put("suretopay_slide_left", "909");
            key2event.put("suretopay_slide_right", "909");
            key2event.put("suretopay_in", "998");
            key2event.put("suretopay_exit", "999");
            // The waiting-to-pay screen uses 1201 to 1205; its swipe keys match only as
            // watingtopay_slice_up and watingtopay_slice_down.
            key2event.put("waitingtopay_return", "1201");
            key2event.put("waitingtopay_Reimbursement", "1202");
            key2event.put("waitingtopay_price", "1203");
            key2event.put("waitingtopay_paynow", "1204");
            key2event.put("watingtopay_slice_up", "1205");
            key2event.put("watingtopay_slice_down", "1205");
            // The pay-cancel screen uses 1501 to 1505.
            key2event.put("paycancel_return", "1501");
            key2event.put("paycancel_contact", "1502");
            key2event.put("paycancel_Securitysystembanner", "1503");
            key2event.put("paycancel_price", "1504");
            key2event.put("paycancel_slice_up", "1505");
            key2event.put("paycancel_slice_down", "1505");
            // Reimbursement keys take 1303 to 1307, between the wait_ticket codes 1301, 1302 and
            // 1308 to 1311.
            key2event.put("Reimbursement_return", "1303");
            key2event.put("Reimbursement_deliveryType", "1304");
            key2event.put("Reimbursement_how", "1305");
            key2event.put("Reimbursement_deliveryAdress", "1306");
            key2event.put("Reimbursement_done", "1307");
            // The recede and change keys continue the 14xx block at 1408 to 1418, after the
            // ticket_success codes 1401 to 1407.
            key2event.put("recede_return", "1408");
            key2event.put("recede_why", "1409");
            key2event.put("recede_apply", "1410");
            key2event.put("recede_slice_up", "1411");
            key2event.put("recede_slice_down", "1411");
            key2event.put("recede_success_return", "1412");
            key2event.put("change_return", "1413");
            key2event.put("change_date", "1414");
            key2event.put("change_why", "1415");
            key2event.put("change_apply", "1416");
            key2event.put("change_slice_up", "1417");
            key2event.put("change_slice_down", "1417");
            key2event.put("change_success_return", "1418");
            key2event.put("wait_ticket_return", "1301");
            key2event.put("wait_ticket_Reimbursement", "1302");
            key2event.put("wait_ticket_slice_up", "1311");
            key2event.put("wait_ticket_slice_down", "1311");
            key2event.put("wait_ticket_contace", "1308");
            key2event.put("wait_ticket_Securitysystembanner", "1309");
            key2event.put("wait_ticket_price", "1310");
            key2event.put("ticket_success_return", "1401");
            key2event.put("ticket_success_slice_up", "1407");
            key2event.put("ticket_success_slice_down", "1407");
            key2event.put("ticket_success_recede", "1402");
            key2event.put("ticket_success_change", "1403");
            key2event.put("ticket_success_contact", "1404");
            key2event.put("ticket_success_Securitysystembanner", "1405");
            key2event.put("ticket_success_price", "1406");
            // The howtopay keys fill the remaining gaps in the 9xx block of the payment
            // confirmation page.
            key2event.put("howtopay_bank", "906");
            key2event.put("howtopay_paypal", "907");
            key2event.put("howtopay_price", "904");
            key2event.put("howtopay_paynow", "910");
            // Screens tracked only on entry and exit run from 1598 and 1599 up to 1998 and 1999.
            key2event.put("orderdetail_in", "1598");
            key2event.put("orderdetail_exit", "1599");
            key2event.put("choose_person_in", "1698");
            key2event.put("choose_person_exit", "1699");
            key2event.put("add_person_in", "1798");
            key2event.put("add_person_exit", "1799");
            key2event.put("choose_adress_in", "1898");
            key2event.put("choose_adress_exit", "1899");
            key2event.put("add_adress_in", "1998");
            key2event.put("add_adress_exit", "1999");
            // Personal center links use 9901 and 9902.
            key2event.put("personalcenter_orders", "9901");
            key2event.put("personalcenter_discounts", "9902");
            // The containsKey check guards the cast, and any key not listed yields the empty
            // string.
            result = key2event.containsKey(key) ? (String) key2event.get(key) : "";
        }
        return result;
    }
}
