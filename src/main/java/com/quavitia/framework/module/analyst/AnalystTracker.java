/*
 * Formats analytics events as tab-separated lines of epoch seconds, page name, event id and JSON
 * parameters, then appends them to a LogBuffer of capacity one, so each line goes straight to a
 * file write. The last real line is kept in SpCacheController so the gap between records can be
 * measured. init must run first, or logQueue is null.
 */
package com.quavitia.framework.module.analyst;

import android.content.Context;
import android.text.TextUtils;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.JsonUtils;
import com.quavitia.plane2.controller.SpCacheController;

import java.util.HashMap;

public class AnalystTracker {
    private static LogBuffer logQueue;
    private static Context appContext;

    public static void logEventWithParams(String pageName, String eventId, HashMap<String, String> eventParam) {
        String jsonStr;
        // A null or empty map both produce the literal {}.
        if (eventParam == null || eventParam.size() <= 0) {
            jsonStr = "{}";
        } else {
            jsonStr = JsonUtils.toJson(eventParam);
        }
        logEvent(pageName, eventId, jsonStr);
    }

    public static void logEvent(String pageName, String eventId, String jsonParam) {
        String sessionId = SessionManager.getInstance().getSessionKey();
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = SessionManager.getInstance().getSessionKey();
        }
        writeLogRecord(sessionId, pageName, eventId, jsonParam);
    }

    public static void writeLogRecord(String sessionId, String pageName, String eventId, String jsonParam) {
        // sessionId only decides whether the record is kept and is not written into the line. An
        // empty session or event id raises an exception that names whichever of them is empty.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(eventId)) {
            String errorMsg = TextUtils.isEmpty(sessionId) ? (TextUtils.isEmpty(eventId) ? "eventId sessionID" : "sessionID") : "eventId";
            throw new RuntimeException("session或eventId为空:" + errorMsg);
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append(System.currentTimeMillis() / 1000L);
        buffer.append("\t");
        buffer.append(pageName == null ? "" : pageName);
        buffer.append("\t");
        buffer.append(eventId);
        buffer.append("\t");
        buffer.append(jsonParam == null ? "" : jsonParam);
        buffer.append("\n");

        long timeNow = System.currentTimeMillis() / 1000L;

        // This default applies when no earlier line is stored or its timestamp fails to parse. It
        // is set to two seconds ago, which stays under the 30-second gap.
        long timeBefore = timeNow - 2L;
        String preLastLine = SpCacheController.getLastLogTime(AppContextUtils.getContext());
        if(preLastLine != null) {
            String[] entries = preLastLine.split("\t");
            if (entries != null)
                try {
                    // The first tab-separated field of the stored line is its timestamp in
                    // seconds.
                    timeBefore = Long.parseLong(entries[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
        }

        // 距上一条记录超过30秒时，进入页面前先补记该页面的退出事件
        if (timeNow - timeBefore >= 30L && eventId.equals("198")) {
            logQueue.addLine(String.valueOf(timeNow) + "\tm.jipiao.homepage\t199-199\t{}\n");
        }

        if (timeNow - timeBefore >= 30L && eventId.equals("498")) {
            logQueue.addLine(String.valueOf(timeNow) + "\tm.jipiao.result\t499-499\t{}\n");
        }

        if (timeNow - timeBefore >= 30L && eventId.equals("798")) {
            logQueue.addLine(String.valueOf(timeNow) + "\tm.jipiao.resultdetail\t799-799\t{}\n");
        }

        if (timeNow - timeBefore >= 30L && eventId.equals("898")) {
            logQueue.addLine(String.valueOf(timeNow) + "\tm.jipiao.form\t899-899\t{}\n");
        }

        if (timeNow - timeBefore >= 30L && eventId.equals("1598")) {
            logQueue.addLine(String.valueOf(timeNow) + "\tm.jipiao.orderdetail\t1599-1599\t{}\n");
        }

        // Stored before queueing so the next call measures its gap from this record; the added
        // exit lines are never stored.
        SpCacheController.setLastLogTime(AppContextUtils.getContext(), buffer.toString());
        logQueue.addLine(buffer.toString());
    }

    public static void logSimpleEvent(String pageName, String pageKey) {
        logEvent(pageName, pageKey, "{}");
    }

    public static void init(Context context) {
        // Capacity 1 makes every addLine trigger a flush into the JsonUtils storage path.
        logQueue = new LogBuffer(1, JsonUtils.getStoragePath(context));
        appContext = context;
    }
}
