package com.quavitia.framework.module.analyst;

import android.content.Context;
import android.text.TextUtils;

import com.quavitia.framework.module.analyst.config.AnalystConfig;
import com.quavitia.framework.module.analyst.net.ConfigSync;
import com.quavitia.framework.module.analyst.net.LogUploader;
import com.quavitia.framework.utils.KxSysInfoUtils;
import com.quavitia.framework.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟数据采样功能
 */
public class KxMobclickAgent {
    private static final String TAG = "KxMobclickAgent";
    private static boolean isStart = false;

    /**
     * Activity duration tracking stays on unless openActivityDurationTrack(false) is called.
     */
    private static boolean isOpenActivityDurationTrack = true;
    private static Context context;

    /**
     * The config loader and uploader are always set up. The session, upload start and log cache
     * are set up only when config.isOpen is true. isStart gates every other entry point, so while
     * closed all events are dropped without notice.
     */
    public static void start(Context context) {

        AnalystConfig config = AnalystConfig.load(context);

        ConfigSync.init(context, config);
        ConfigSync.getInstance().fetchConfig();

        LogUploader.init(context, config);
        boolean isopen = config.shouldCollect(context);
        if (isopen) {
            SessionManager.init(context, config);
            LogUploader.getInstance().uploadLogs();

            // initCache runs before isStart is set, so no append through this class reaches a null
            // cache.
            KxAnalystController.initCache(context);

            isStart = true;
        }

    }

    /**
     * 打点功能
     *
     * @param context 上下文
     * @param eventId 要打点的事件
     */
    public static void onEvent(Context context, String eventId) {
        // Passes null args, which the context-based path logs with an empty JSON field.
        KxMobclickAgent.onEvent(context, eventId, null);
    }

    public static void onEvent(String pagetype, String eventId) {
        // With null args, the line is logged with {} once the name is mapped.
        onEvent(pagetype, eventId, null);

    }

    /**
     * 打点功能
     *
     * @param pagetype 页面类型
     * @param eventId  要打点的事件
     * @param arg      打点事件的参数，注意，只能是key:value的简单格式，不能是多层嵌套。
     */
    public static void onEvent(String pagetype, String eventId, HashMap<String, String> arg) {
        // The raw event name goes to MobclickAgent. Only names known to mapEvent2ID reach the
        // local log, under their numeric id, e.g. homepage_in as 198.
        if (isStart) {
            //友盟
            MobclickAgent.onEvent(UIUtils.getContext(), pagetype, eventId);

            String event_id = mapEvent2ID(eventId);
            // Unknown or empty names map to "" and are not logged locally.
            if (!event_id.equals("")) {
                if (arg == null) {
                    KxAnalystController.append(pagetype, event_id);
                } else {
                    KxAnalystController.append(pagetype, event_id, arg);
                }
            }

        }

    }

    /**
     * This overload does no mapping and makes no MobclickAgent call. eventId is logged as given,
     * under the context's class name.
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> arg) {
        if (isStart) {
            if (arg == null) {
                KxAnalystController.append(context, eventId);
            } else {
                KxAnalystController.append(context, eventId, arg);
            }
        }

    }

    /**
     * 统计页面的时间
     *
     * @param context
     */
    public static void onResume(Context context, String APPK, String channel) {
        // APPK and channel are passed to KxSysInfoUtils before the page is tracked.
        KxSysInfoUtils.setAPPK(APPK);
        KxSysInfoUtils.setChannel(channel);
        onResume(context);
    }

    public static void onResume(Context context) {
        // Both flags must hold. The page name is the context's simple class name.
        if (isOpenActivityDurationTrack && isStart) {
            onPageStart(context, context.getClass().getSimpleName());
        } else {
            AnalystLog.logDebug(TAG, "close activityTrack");
        }
    }

    public static void onPause(Context context) {
        if (isOpenActivityDurationTrack && isStart) {
            onPageEnd(context, context.getClass().getSimpleName());
        } else {
            AnalystLog.logDebug(TAG, "close activityTrack");
        }
    }

    /**
     * @param isOpen false to close the activityDurationTrack feature.
     */
    public static void openActivityDurationTrack(boolean isOpen) {
        // Read only by onResume and onPause; direct onPageStart and onPageEnd calls ignore it.
        isOpenActivityDurationTrack = isOpen;
    }


    public static void onPageStart(Context context, String pageName) {
        if (isStart) {
            // An empty or null name is reported through AnalystLog.logError; no exception is thrown.
            if (TextUtils.isEmpty(pageName)) {
                AnalystLog.logError("pageName is null or empty");
            }
        }

    }

    public static void onPageEnd(Context context, String pageName) {
        if (isStart) {
            if (TextUtils.isEmpty(pageName)) {
                AnalystLog.logError("pageName is null or empty");
            }
        }

    }

    /**
     * Maps an event name to the numeric id used in the local log. Returns "" for null, empty or
     * unknown names.
     */
    private static String mapEvent2ID(String eventId) {
        // Built afresh on every call; nothing is kept between calls.
        Map<String, String> maps = new HashMap<String, String>();

        String event_id = "";

        if (!TextUtils.isEmpty(eventId)) {

            // Surrounding whitespace is ignored, so " homepage_in " also maps to 198.
            String trimmedId = eventId.trim();

            //首页page 1-5
            maps.put("homepage_book", "1"); //点击预定机票
            // Ids are grouped by page in blocks of a hundred, e.g. 1xx homepage, 4xx results, 7xx
            // detail, 8xx form. The homepage page entries use 1 to 5.
            maps.put("homepage_FlightDynamics", "2");//点击,航班动态
            maps.put("homepage_Hotelbooking", "3");//点击酒店预定
            maps.put("homepage_AirportInformation", "4");//点击机场信息
            maps.put("homepage_personalCenter", "5");//点击个人中心

            //首页 click 101-108
            maps.put("homepage_Cheapflights", "101");//点击便宜机票
            maps.put("homepage_DepartCity", "102");//点击出发城市
            maps.put("homepage_ExchangeCity", "103");//点击互换城市
            maps.put("homepage_ArrivalCity", "104");//点击到达城市
            maps.put("homepage_Departtime", "105");//点击出发时间
            maps.put("homepage_search", "106");//点击搜索
            maps.put("homepage_click_Securitysystembanner", "107");//点击,安全体系banner点击
            maps.put("homepage_exit_Securitysystembanner", "108");//点击,安全体系banner,×按钮

            //首页 click 109-
            maps.put("homepage_click_banner", "109");//点击banner

            //首页 slide 110-111
            maps.put("homepage_slide_up", "110");//点击,上滑
            // Up and down slides share one id, as do left and right, so direction cannot be told
            // apart in the local log.
            maps.put("homepage_slide_down", "110");//点击,下滑
            maps.put("homepage_slide_left", "111"); //点击,左滑
            maps.put("homepage_slide_right", "111");//点击,右滑

            ////首页 in/exit 198-199
            maps.put("homepage_in", "198"); //进入
            // Entry ids end in 98 and exit ids in 99. KxAnalystController adds an exit line only
            // for 198, 498, 798, 898 and 1598. Other pairs, such as 298 or 1698, get none.
            maps.put("homepage_exit", "199");//退出


            //结果页 page 401-404

            maps.put("resultpage_return", "401");//结果页,返回
            maps.put("resultpage_returnflights", "402");   //"结果页,返回机票结果"
            maps.put("resultpage_thedaybefore", "403");  //"结果页,上一天"
            maps.put("resultpage_thedayafter", "404");   //"结果页,下一天"

            ////结果页 click 405-408
            maps.put("resultpage_calendar", "405");//结果页,日历
            maps.put("resultpage_flight", "406");//点击航班
            maps.put("resultpage_retry", "408");//结果页,重试

            //resultpage slide 407-413
            maps.put("resultpage_slide_up", "407");//结果页,上滑
            maps.put("resultpage_slide_down", "407");//结果页,下滑
            maps.put("resultpage_slide_left", "413");  //点击,左滑
            maps.put("resultpage_slide_right", "413");//点击,右滑

            maps.put("resultpage_sortbyprice", "409");
            maps.put("resultpage_sortbytime", "410");
            maps.put("resultpage_select", "411");
            ////结果页 chooseoOtherDate
            maps.put("resultpage_chooseoOtherDate", "412");


            //城市页 page
            maps.put("citypage_return", "201");
            maps.put("citypage_search", "202");
            maps.put("citypage_cancel", "203");
            maps.put("citypage_letterOfCity", "204");//城市页,字母索引
            ////城市页 slide
            maps.put("citypage_slide_up", "205");//城市页,上滑
            maps.put("citypage_slide_down", "205");//城市页,下滑

            ////城市页 clicksucity
            maps.put("citypage_click_city", "206");//城市页,点击城市

            ////城市页 in/exit
            maps.put("citypage_in", "298"); //城市页,时间
            maps.put("citypage_exit", "299");


            ////日期页 page
            maps.put("datepage_return", "301");//日期页,返回

            ////日期页 slide
            maps.put("datepage_slide_up", "302");//日期页,上滑
            maps.put("datepage_slide_down", "302");//日期页,下滑

            maps.put("datepage_slide_left", "303");//点击,左滑
            maps.put("datepage_slide_right", "303");//点击,右滑

            ////日期页 in/exit
            maps.put("datepage_in", "398"); //日期页,时长
            maps.put("datepage_exit", "399");//退出


            //结果页_选择页 page
            maps.put("resultpage_choosepage_depart", "601");
            maps.put("resultpage_choosepage_company", "602");
            maps.put("resultpage_choosepage_ensure", "603");

            ////结果页_选择页 slide
            maps.put("resultpage_choosepage_slide", "604");//结果页-选择页,上下滑

            ////结果页 in/exit
            maps.put("resultpage_in", "498"); //结果页,时长
            maps.put("resultpage_exit", "499");//退出


            //日历_page
            maps.put("resultpage_calendar_return", "501");//日历,返回

            ////日历_page slide
            maps.put("resultpage_calendar_slide_up", "502");//日历,上滑
            maps.put("resultpage_calendar_slide_down", "502");//日历,下滑

            maps.put("resultpage_calendar_click_date", "503");//日历,点击日期

            ////日历 in/exit
            maps.put("calendar_in", "598"); //日历,时间
            maps.put("calendar_exit", "599");//退出

            //详情页 page 701-703
            maps.put("resultdetail_return", "701");  //"详情页,返回"
            maps.put("resultdetail_click_tuigaiqian", "702");   //"详情页,退改签入口"
            // Matching is exact and case-sensitive. Callers must pass names such as
            // reslutdetail_book exactly as written here.
            maps.put("reslutdetail_book", "703");  //"详情页,预定"
            ////详情页 slide
            maps.put("resultdetail_slide_up", "706");//详情页,上滑
            maps.put("resultdetail_slide_down", "706");//详情页,下滑

            ////详情页 click_退改签
            maps.put("resultdetail_exit_tuigaiqian", "704");//退出退改签
            maps.put("resultdetail_tuigaiqian_book", "705");//退改签页面，预定

            ////详情页 in_exit
            maps.put("resultdetail_in", "798"); //详情页,时间
            maps.put("resultdetail_exit", "799");//退出


            //填写页 page一级页面 801-803
            maps.put("formpage_return", "801");//填写页 返回
            maps.put("formpage_expand_ruigaiqian", "802");//填写页展开退改签
            maps.put("formpage_packup_tuigaiqian", "803"); //填写页收起  退改签

            //填写页 click 804-805,809-812,814-816,818,
            maps.put("formpage_add_person", "804");//填写页 添加乘机人

            maps.put("formpage_Contacts", "805");//填写页 常用联系人
            maps.put("formpage_phonenumber", "806");//填写页 联系方式
            maps.put("formpage_import_contacts", "807"); //填写页 从通讯录导入


            maps.put("formpage_Reimbursement", "812"); //填写页报销凭证
            maps.put("formpage_saveMessage", "814");//填写页保存信息
            maps.put("formpage_Securitysystembanner", "815");//填写页安全体系承诺（点击查看）
            maps.put("formpage_price", "816");//填写页 费用

            maps.put("formpage_order", "818");//填写页提交订单


            maps.put("formpage_slide_up", "819");//填写页上滑
            maps.put("formpage_slide_down", "819");//填写页下滑

            ////填写页 click 821-822
            maps.put("formpage_choose_person", "821");//填写页  选择乘机人
            maps.put("formpage_delate_person", "811");//填写页  删除乘机人
            maps.put("formpage_slide_left", "822");//填写页左滑
            maps.put("formpage_slide_right", "822");//填写页右滑

            ////填写页 deliveryType
            maps.put("formpage_deliveryType", "813"); //填写页  配送方式

            maps.put("formpage_deliveryAdress", "820");//填写页，配送地址

            //用户填写 page2级页面 808
            maps.put("formpage_add_how", "809"); //填写页  填写常用联系人
            maps.put("formpage_add_insuranceDescription", "810"); //填写页  保险说明

            maps.put("formpage_choose_person_contacts", "808");

            ////填写页 in/exit
            maps.put("formpage_in", "898"); //填写页, 时长
            maps.put("formpage_exit", "899");//填写页, 退出


            //确认付款页
            maps.put("suretopay_return", "901");   //确认付款页,返回）
            maps.put("suretopay_Securitysystembanner", "902");   //"确认付款页,安全体系承诺banner"）
            maps.put("suretopay_price", "903");   //"确认付款页,费用"）
            maps.put("suretopay_paynow", "905");  //"确认付款页,立即支付"）

            ////确认付款页 支付方式
            maps.put("howtopay_bank", "906");
            maps.put("howtopay_paypal", "907");
            maps.put("howtopay_price", "904");//点击详情
            maps.put("howtopay_paynow", "910");
            ////确认付款页 slice
            maps.put("suretopay_slide_up", "908");//确认付款页,上滑

            maps.put("suretopay_slide_down", "908"); //确认付款页,下滑

            ////确认付   click
            maps.put("suretopay_slide_left", "909"); //确认付款页,左滑
            maps.put("suretopay_slide_right", "909"); //确认付款页,右滑

            ////确认付款页 in/exit
            maps.put("suretopay_in", "998"); //确认付款页, 时长
            maps.put("suretopay_exit", "999");//确认付款页, 退出

            //付款成功页面
            maps.put("pay_success_return", "1001");   //"付款成功 返回"
            maps.put("pay_success_detail", "1002");   //"付款成功 详情"
            maps.put("pay_success_returnflights", "1003");   //"付款成功 返回结果页"

            /////付款成功 slice
            maps.put("pay_success_slide_up", "1004");//付款成功页,上滑

            maps.put("pay_success_slide_down", "1004"); //付款成功页,下滑


            //异步回调后付款异常页面 1101-1105
            maps.put("pay_abnormal_return", "1101");   //"付款异常 返回"
            maps.put("pay_abnormal_detail", "1102");   //"付款异常 详情"
            maps.put("pay_abnormal_repay", "1103");//"付款异常 重新付款"
            maps.put("pay_abnormal_call", "1104");//"付款失败页 客服电话"

            ////付款失败页 slice
            maps.put("pay_abnormal_slide_up", "1105");//付款异常页,上滑

            maps.put("pay_abnormal_slide_down", "1105"); //付款异常页,下滑


            /////异步回调后待付款页 1201-1205
            maps.put("waitingtopay_return", "1201");   //"待支付页 ，返回
            maps.put("waitingtopay_Reimbursement", "1202");   //"待支付页 ，订票报销凭证
            maps.put("waitingtopay_price", "1203");   //"待支付页 ，详情
            maps.put("waitingtopay_paynow", "1204");   //"待支付页 ，立即支付

            //待支付页，slice
            maps.put("watingtopay_slice_up", "1205");//待支付页,上滑

            maps.put("watingtopay_slice_down", "1205"); //待支付页,下滑


            //付款取消页 1501-1505
            maps.put("paycancel_return", "1501");   //"付款取消页 返回
            maps.put("paycancel_contact", "1502");   //"付款取消页 联系客服
            maps.put("paycancel_Securitysystembanner", "1503");   //"付款取消页 安全承诺
            maps.put("paycancel_price", "1504");   //, "付款取消页 详情",

            ////付款取消页 slice
            maps.put("paycancel_slice_up", "1505");//付款取消页,上滑

            maps.put("paycancel_slice_down", "1505"); //付款取消页,下滑


            //填写报销凭证页
            maps.put("Reimbursement_return", "1303");   //"填写报销凭证页 返回
            maps.put("Reimbursement_deliveryType", "1304");   //, "填写报销凭证页 邮递方式"
            maps.put("Reimbursement_how", "1305");   //, "填写报销凭证页 邮递说明"
            maps.put("Reimbursement_deliveryAdress", "1306");   //, "填写报销凭证页 地址选择"
            maps.put("Reimbursement_done", "1307");   //, "填写报销凭证页 提交

            //Wait_ticket_点击退款 1400
            maps.put("recede_return", "1408");   //, "1400 退款页 返回
            maps.put("recede_why", "1409");   //, "1400 退款页 退款理由
            maps.put("recede_apply", "1410");   //, "1400 退款页 申请退款

            //Wait_ticket_点击退款 1400
            maps.put("recede_slice_up", "1411");   //, "1400 退款页 上滑
            maps.put("recede_slice_down", "1411");   //, "1400 退款页 下滑


            maps.put("recede_success_return", "1412");   //, "1400 退款页 点退改"


            //1400  Wait_ticket_改签
            maps.put("change_return", "1413");   //, "1400 改签页 返回
            maps.put("change_date", "1414");   //, "1400 改签页 选择时间
            maps.put("change_why", "1415");   //, "1400 改签页 改签理由
            maps.put("change_apply", "1416");   //, "1400 改签页 申请改签
            maps.put("change_slice_up", "1417");   //, "1400 改签页 上滑
            maps.put("change_slice_down", "1417");   //, "1400 改签页 下滑
            maps.put("change_success_return", "1418");   //, "1400 改签页 点退款


            //待出票页 1300  1301 1302 1308 1309 1310 1311
            maps.put("wait_ticket_return", "1301");   //"待出票页 返回
            maps.put("wait_ticket_Reimbursement", "1302");   //"待出票页 邮递报销凭证
            maps.put("wait_ticket_slice_up", "1311");   //待出票页,上滑
            maps.put("wait_ticket_slice_down", "1311");   //待出票页,下滑
            maps.put("wait_ticket_contace", "1308");   //, "待出票页 联系客服",
            maps.put("wait_ticket_Securitysystembanner", "1309");   //, "待出票页 安全承诺书"
            maps.put("wait_ticket_price", "1310");   //, "待出票页 费用详情"

            //出票成功页 1401 1402 1403 1404 1405 1406 1407
            maps.put("ticket_success_return", "1401");   //, "出票成功页 返回",
            maps.put("ticket_success_slice_up", "1407");   //, "出票成功页 上滑",
            maps.put("ticket_success_slice_down", "1407");     //出票成功页,下滑
            maps.put("ticket_success_recede", "1402");   //, "出票成功页 退款",
            maps.put("ticket_success_change", "1403");   //, "出票成功页 改签",
            maps.put("ticket_success_contact", "1404");   //, "出票成功页 联系客服",
            maps.put("ticket_success_Securitysystembanner", "1405");   //, "出票成功页 安全体系承诺",
            maps.put("ticket_success_price", "1406");   //, "出票成功页 费用详情",


            //住行orderdetail
            maps.put("orderdetail_in", "1598"); //订单详情页, 时间
            maps.put("orderdetail_exit", "1599");//订单详情页, 退出

            //住行choosepersonpage
            maps.put("choose_person_in", "1698"); //选择乘机人页, 时间
            maps.put("choose_person_exit", "1699");//选择乘机人页, 退出

            //住行addpersonpage
            maps.put("add_person_in", "1798"); //添加乘机人页, 时间
            maps.put("add_person_exit", "1799");//添加乘机人页, 退出

            //住行chooseadressspage
            maps.put("choose_adress_in", "1898"); //选择配送地址页, 时间
            maps.put("choose_adress_exit", "1899");//选择配送地址页, 退出

            //住行adaddadresspage
            maps.put("add_adress_in", "1998"); //添加配送地址页, 时间
            maps.put("add_adress_exit", "1999");//添加配送地址页, 退出

            //个人中心
            maps.put("personalcenter_orders", "9901"); //点击个人中心全部订单
            maps.put("personalcenter_discounts", "9902"); //点击个人中心我的优惠券


            // Any name not listed keeps the empty default.
            if (maps.containsKey(trimmedId)) {
                event_id = maps.get(trimmedId);
            }
        }

        return event_id;
    }

}
