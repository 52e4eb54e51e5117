/*
 * Formats analytics events into tab-separated lines and queues them in a shared static KxLogCache,
 * which writes them to an event log file. Every append overload ends in the four-argument version.
 * That version requires a session id and an event id, stamps the line with the current seconds,
 * and stores it as the last log line through SpCacheController. For five event ids, a gap of 30
 * seconds or more since that stored line adds an extra record first. initCache must run before any
 * append, and page end flushes the cache and saves the session id.
 */
package com.quavitia.framework.module.analyst;

import android.content.Context;
import android.text.TextUtils;

import com.quavitia.framework.utils.CommonUtils;
import com.quavitia.framework.utils.KxSysInfoUtils;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.controller.SpCacheController;

import java.util.HashMap;

public class KxAnalystController {

    /**
     * Separates the fields of a record, and is also used to split the stored previous record to
     * read its timestamp.
     */
    private static final String SEPARATOR = "\t";
    private static Context context;

    /**
     * Passed to KxLogCache as its maximum size, so every add flushes at once.
     */
    private static final int CACHESIZE = 1;
    private static KxLogCache mLogCache;

    public static void append(String pagetype, String eventId, HashMap<String, String> arg) {

        // A null or empty map is sent as the JSON text {}.
        if (arg != null && arg.size() > 0) {
            KxAnalystController.append(pagetype, eventId, CommonUtils.mapToJson(arg));
        } else {
            KxAnalystController.append(pagetype, eventId, "{}");
        }

    }

    public static void append(String pageName, String eventId, String json) {
        String sid = null;
        // If the id from SessionManager stays empty, the four-argument append throws.
        sid = SessionManager.getInstance().getSessionKey();
        if (TextUtils.isEmpty(sid))
            sid = SessionManager.getInstance().getSessionKey();

        KxAnalystController.append(sid, pageName, eventId, json);
    }


    public static void append(String sid, String pageName, String eventId, String json) {

        // Example: with both empty the message ends in eventId sessionID, and with only one empty
        // it names just that one.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(eventId)) {
            String error = TextUtils.isEmpty(sid) ? TextUtils.isEmpty(eventId) ? "eventId sessionID"
                    : "sessionID"
                    : "eventId";
            throw new RuntimeException("session或eventId为空:" + error);
        }

        StringBuilder builder = new StringBuilder();
        // Record layout: seconds timestamp, page name, event id and JSON, separated by tabs and
        // ending in a newline; a null page or JSON becomes empty text.
        builder.append(System.currentTimeMillis() / 1000);
        builder.append(SEPARATOR);
        if (pageName == null) {
            pageName = "";
        }
        builder.append(pageName);
        builder.append(SEPARATOR);
        builder.append(eventId);
        builder.append(SEPARATOR);
        if (json == null) {
            json = "";
        }
        builder.append(json);
        builder.append("\n");

        long currentTime = System.currentTimeMillis() / 1000;
        // With this default the gap is 2 seconds, so when there is no readable previous record
        // none of the extra records below are written.
        long lastTime = currentTime - 2;

        String last = SpCacheController.getLastLogTime(UIUtils.getForegroundActivity());

        if (last != null) {

            // The stored value is the whole previous record line, and its first field is that
            // record's timestamp; a non-numeric field keeps the default.
            String[] str_arr = last.split(SEPARATOR);

            if (str_arr != null)
                try {
                    lastTime = Long.parseLong(str_arr[0]);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


        }

        // Example: previous record at 1000, now 1040, event 198; the gap of 40 reaches 30, so a
        // record with event 199-199 and {} is queued ahead of this one. Events 498, 798, 898 and
        // 1598 work the same way.
        if (currentTime - lastTime >= 30L && eventId.equals("198")) {
            mLogCache.add(String.valueOf(currentTime) + SEPARATOR + "m.jipiao.homepage" + SEPARATOR + "199-" + 199 + SEPARATOR + "{}" + "\n");
        }
        if (currentTime - lastTime >= 30L && eventId.equals("498")) {
            mLogCache.add(String.valueOf(currentTime) + SEPARATOR + "m.jipiao.result" + SEPARATOR + "499-" + 499 + SEPARATOR + "{}" + "\n");
        }
        if (currentTime - lastTime >= 30L && eventId.equals("798")) {
            mLogCache.add(String.valueOf(currentTime) + SEPARATOR + "m.jipiao.resultdetail" + SEPARATOR + "799-" + 799 + SEPARATOR + "{}" + "\n");
        }
        if (currentTime - lastTime >= 30L && eventId.equals("898")) {
            mLogCache.add(String.valueOf(currentTime) + SEPARATOR + "m.jipiao.form" + SEPARATOR + "899-" + 899 + SEPARATOR + "{}" + "\n");
        }
        if (currentTime - lastTime >= 30L && eventId.equals("1598")) {
            mLogCache.add(String.valueOf(currentTime) + SEPARATOR + "m.jipiao.orderdetail" + SEPARATOR + "1599-" + 1599 + SEPARATOR + "{}" + "\n");
        }

        // Saved before queuing, so the next call measures its gap against this record.
        SpCacheController.setLastLogTime(UIUtils.getForegroundActivity(), builder.toString());
        mLogCache.add(builder.toString());
    }

    public static void append(String pageName, String eventId) {
        KxAnalystController.append(pageName, eventId, "{}");
    }

    // 将pageflag作为pagetype
    public static void appendPageStart(Context context, String pageFlag) {
        KxAnalystController.append(pageFlag, "PageStart");
    }

    // 将pageflag作为pagetype
    public static void appendPageEnd(Context context, String pageFlag) {
        KxAnalystController.append(pageFlag, "PageEnd");
        mLogCache.flush();
        SessionManager.getInstance().saveCurrentSID();
    }

    @Deprecated
    public static void appendCrash(HashMap<String, String> arg) {

    }

    public static void initCache(Context context1) {
        // mLogCache is null until this runs, so any earlier append or page end fails.
        mLogCache = new KxLogCache(CACHESIZE, CommonUtils.getEventLogPath(context1));
        context = context1;
    }

    @Deprecated
    public static void appendNewSession(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceid", KxSysInfoUtils.getDeviceId(context));
        map.put("deviceid1", KxSysInfoUtils.getDeviceId1(context));
        map.put("appname", KxSysInfoUtils.getAppname(context));
        map.put("category", KxSysInfoUtils.getCategory());
        map.put("source", KxSysInfoUtils.getChannel(context));
        map.put("osversion", KxSysInfoUtils.getOsVersion(context));
        map.put("sdkversion", KxSysInfoUtils.getSDKVersion(context));
        map.put("phonetype", KxSysInfoUtils.getPhoneType(context));
        map.put("local", KxSysInfoUtils.getLocal(context));
        map.put("resolution", KxSysInfoUtils.getDisplayScreenResolution(context));
        map.put("simtype", KxSysInfoUtils.getSIMType(context));
        map.put("nettype", KxSysInfoUtils.getNetType(context));
        map.put("version", KxSysInfoUtils.getVersionName(context));

    }

    // 以context的类名作为pagetype
    public static void append(Context context, String eventId, HashMap<String, String> arg) {
        // Uses the context's simple class name as the page name; with no arguments the JSON field
        // is empty text rather than {}.
        if (arg != null && arg.size() > 0) {
            KxAnalystController.append(context.getClass().getSimpleName(), eventId,
                    CommonUtils.mapToJson(arg));
        } else {
            KxAnalystController.append(context.getClass().getSimpleName(), eventId, "");
        }

    }

    public static void append(Context context, String eventId) {
        KxAnalystController.append(context, eventId, null);
    }
}
