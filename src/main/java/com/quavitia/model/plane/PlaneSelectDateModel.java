/*
 * Holds the state of a date-picker screen. It broadcasts the chosen date or date range, keeps a
 * holiday table fetched from the server, and fetches go and return price lists for a city pair.
 * queryDateHolidays and queryFlightWithQushi queue the requests, and handleResponse parses each
 * reply on its own new thread. Holiday parsing fills the shared holidays list under its lock and
 * notifies attached activities when something changed. Price parsing publishes new lists to the
 * volatile fields and to AppUtils, then calls FlightListener. Months are 0-11 throughout, as in
 * Calendar.
 */
package com.quavitia.model.plane;

import android.content.Intent;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.model.plane.bean.CardExpiry;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaneSelectDateModel extends KxActModel {

    /**
     * Called from the parsing thread, not from the thread that set it.
     */
    private FlightListener listener;

    public void setFlightListener(FlightListener l) {
        listener = l;
    }

    private String arriveCity;
    private String departCity;
    /**
     * volatile so that readers on other threads see a list reference replaced by the parsing
     * thread; the lists themselves are not locked.
     */
    private volatile ArrayList<CardExpiry> goFlights = new ArrayList<CardExpiry>();
    private volatile ArrayList<CardExpiry> backFlights = new ArrayList<CardExpiry>();

    public interface FlightListener {
        void onFlightsLoaded(String apiCode, ArrayList<CardExpiry> goFlights,
                             ArrayList<CardExpiry> backFlights);
    }

    /**
     * One calendar day with its workday text and holiday name. Equality uses only year, month and
     * day, so a probe carrying the same date finds the stored entry through indexOf.
     */
    public static class DateHoliday {

        public int year;
        public int month;
        public int day;
        /**
         * Defaults to an empty string rather than null, so the comparisons in handleResponse can
         * call equals on it.
         */
        public String workday = "";
        public String holidayName = "";

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof DateHoliday) {
                DateHoliday date = (DateHoliday) o;
                return year == date.year && month == date.month && day == date.day;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Equal dates give equal sums, so this agrees with equals. Days whose year, month and
            // day add up alike share a hash, for example month 3 day 5 and month 5 day 3.
            return 37 + year * 17 + month * 17 + day * 17;
        }
    }

    public PlaneSelectDateModel(KxApplication _app) {
        super(_app);
    }

    /**
     * 广播选择的日期信息，[year, month(0-11), dayOfMonth]或者[startyear, startmonth, startday, endyear, enmonth, endday]（月属性使用0-11取值）
     *
     * @param date
     * @param selectFlag
     */
    public void broadcastSelectedDate(int[] date, int selectFlag) {
        // A null date, or any length other than 3 or 6, is ignored and nothing is broadcast.
        if (date != null) {
            if (date.length == 3) {
                // Only the first three slots are overwritten, so slots 3 to 5 keep any earlier
                // range end.
                selectedDate[0] = date[0];
                selectedDate[1] = date[1];
                selectedDate[2] = date[2];
                // A fresh array is sent, so receivers never hold a reference to selectedDate.
                Intent intent = new Intent(getBroadcastAction());
                intent.putExtra("PlaneSelectDateActModel.SelectedFlag", selectFlag);
                intent.putExtra("PlaneSelectDateActModel.SelectedDate",
                        new int[]{selectedDate[0], selectedDate[1], selectedDate[2]});
                app.sendBroadcast(intent);
            } else if (date.length == 6) {
                selectedDate[0] = date[0];
                selectedDate[1] = date[1];
                selectedDate[2] = date[2];
                selectedDate[3] = date[3];
                selectedDate[4] = date[4];
                selectedDate[5] = date[5];
                Intent intent = new Intent(getBroadcastAction());
                intent.putExtra("PlaneSelectDateActModel.SelectedFlag", selectFlag);
                intent.putExtra("PlaneSelectDateActModel.SelectedDate", new int[]{
                        selectedDate[0], selectedDate[1], selectedDate[2], selectedDate[3],
                        selectedDate[4], selectedDate[5]});
                app.sendBroadcast(intent);
            }
        }
    }

    /**
     * Protected, so a subclass can send the same extras under another action.
     */
    protected String getBroadcastAction() {
        return "PlaneSelectDateActModel.SelectDateBroadcast";
    }

    // 暂存的假期信息数据
    protected ArrayList<DateHoliday> holidays = new ArrayList<DateHoliday>();
    /**
     * Set while a holiday reply is being parsed; queryDateHolidays queues no new request while it
     * is true.
     */
    protected boolean loadingHolidays = false;
    /**
     * Set when parsing adds or changes an entry, and cleared before notifying, so one reply causes
     * at most one notification.
     */
    protected boolean holidaysChanged = false;

    /**
     * month is 0-11. It returns the stored entry itself, so later updates show through it, or null
     * when the date is unknown.
     */
    public DateHoliday findHoliday(int year, int month, int dayOfMonth) {
        DateHoliday test = new DateHoliday();
        test.year = year;
        test.month = month;
        test.day = dayOfMonth;
        // Locks the same list that the parser locks, so the search never runs while an entry is
        // being added.
        synchronized (holidays) {
            int index = holidays.indexOf(test);
            if (index != -1) {
                return holidays.get(index);
            } else {
                return null;
            }
        }
    }

    // 暂存的选择日期信息，数据格式为[year, month, day, arrive year, arrive month, arrive day]，存储Calendar中的月份属性
    protected int[] selectedDate = new int[6];

    @Override
    public KxActModel attachActivity(KxActivity activity) {
        return super.attachActivity(activity);
    }

    @Override
    public void detachActivity(KxActivity activity) {
        super.detachActivity(activity);
    }

    @Override
    protected void onQueryResult(QueryResponse response) {
        super.onQueryResult(response);

        handleResponse(response);
    }

    public void handleResponse(final QueryResponse response) {
        // Every response gets its own thread, so two replies can be parsed at once. Listener and
        // notify calls arrive off the caller's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if ("PlaneSelectDateActModel.HttpDateholidays_QueryAction".equals(response
                        .getParser().getAction())) {
                    // Raised before the try so the finally always lowers it, even when a bad key
                    // makes parseInt throw.
                    loadingHolidays = true;
                    try {
                    holidaysChanged = false;
                    try {
                        // Waits one second before parsing; an interrupt only ends the wait early.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    String code = response.getApiCode();
                    if ("10000".equals(code)) {
                        Object data = response.getByPath("data");
                        if (data != null && data instanceof JSONObject) {
                            JSONObject holidays = (JSONObject) data;
                            JSONArray names = holidays.names();
                            for (int i = 0; names != null && i < names.length(); i++) {
                                String name = names.optString(i);
                                // Keys that do not split into three parts on "-" are skipped. The
                                // middle part is 1-based and stored 0-based, so 03 becomes 2.
                                String[] dates = name.split("-");
                                if (dates.length == 3) {
                                    DateHoliday holiday = new DateHoliday();
                                    holiday.year = Integer.parseInt(dates[0]);
                                    holiday.month = Integer.parseInt(dates[1])-1;
                                    holiday.day = Integer.parseInt(dates[2]);
                                    JSONObject info = holidays.optJSONObject(name);
                                    // optString returns an empty string for a missing field, which
                                    // keeps workday and holidayName non-null.
                                    holiday.workday = info.optString("workday");
                                    holiday.holidayName = info.optString("holiday_name");
                                    // Inside this block holidays names the reply object, so the
                                    // shared list is reached through the model's this.
                                    synchronized (PlaneSelectDateModel.this.holidays) {
                                    int index = PlaneSelectDateModel.this.holidays.indexOf(holiday);
                                    if (index == -1) {
                                        PlaneSelectDateModel.this.holidays.add(holiday);
                                        holidaysChanged = true;
                                    } else {
                                        DateHoliday item = PlaneSelectDateModel.this.holidays
                                                .get(index);
                                        // An existing day is updated in place only when a text
                                        // differs, so an unchanged reply leaves holidaysChanged
                                        // false and sends no notification.
                                        if (!item.workday.equals(holiday.workday)
                                                || !item.holidayName.equals(holiday.holidayName)) {
                                            item.workday = holiday.workday;
                                            item.holidayName = holiday.holidayName;
                                            holidaysChanged = true;
                                        }
                                    }
                                    }
                                }
                            }

                            if (holidaysChanged) {
                                holidaysChanged = false;
                                notifyActivityAttached();
                            }
                        }
                    }
                    } finally {
                        loadingHolidays = false;
                    }
                }

                // Checked separately from the holiday action; one reply matches at most one of the
                // two, since the actions differ.
                if ("PlaneSelectDateActModel.HttpPlaneFlightWithQushi_QueryAction".equals(response
                        .getParser().getAction())) {
                    String code = response.getApiCode();
                    // On any other code the fields keep the lists published last.
                    if ("10000".equals(code)) {
                        Object data = response.getByPath("data");
                        JSONArray goObj = ((JSONObject) data).optJSONArray("go");
                        JSONArray backObj = ((JSONObject) data).optJSONArray("back");

                        int i;
                        // New lists are filled here and then published, so a list already handed
                        // out by the getters or AppUtils is never changed while the UI reads it.
                        ArrayList<CardExpiry> go = new ArrayList<CardExpiry>();
                        for (i = 0; i < goObj.length(); i++) {
                            JSONObject goStart = goObj.optJSONObject(i);
                            CardExpiry pricedDay = new CardExpiry(goStart.optString("date"),
                                    goStart.optString("price"));
                            go.add(pricedDay);
                        }

                        ArrayList<CardExpiry> back = new ArrayList<CardExpiry>();
                        for (i = 0; i < backObj.length(); i++) {
                            JSONObject backStart = backObj.optJSONObject(i);
                            CardExpiry pricedDay = new CardExpiry(backStart.optString("date"),
                                    backStart.optString("price"));
                            back.add(pricedDay);
                        }
                        goFlights = go;
                        backFlights = back;
                    }
                    // Runs for every code, so on failure AppUtils gets the lists published last,
                    // which start out empty.
                    AppUtils.secondaryList = backFlights;
                    AppUtils.primaryList = goFlights;

                    if (listener != null) {
                        // Gets the raw code even on failure, together with whichever lists are
                        // current.
                        listener.onFlightsLoaded(code, goFlights, backFlights);
                    }
                }
            }
        }).start();
    }

    public void queryDateHolidays() {
        String action = "PlaneSelectDateActModel.HttpDateholidays_QueryAction";

        if (!hasQuery(action)) {
            // Also skipped while an earlier holiday reply is still being parsed, which includes
            // its one-second wait.
            if (loadingHolidays)
                return;
            QueryInfoImpl queryInfoImpl = new QueryInfoImpl();
            queryInfoImpl.setAction(action);
            queryInfoImpl.setUrl(buildUrlPrefix("getdateholidays"));

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAppName());
            params.put("deviceid", getDefaultChannel());
            UserInfo info = PlaneLoginModel.loadSavedUser(app);
            if (info != null) {
                // The token is added only when a user is saved; otherwise the request goes without
                // one.
                params.put("token", info.getToken());
            }
            queryInfoImpl.setParams(params);
            addQuery(queryInfoImpl);
        }
    }

    private String queryId = "";

    public void queryFlightWithQushi() {
        String action = "PlaneSelectDateActModel.HttpPlaneFlightWithQushi_QueryAction";

        if (!hasQuery(action)) {
            QueryInfoImpl queryInfoImpl = new QueryInfoImpl();
            queryInfoImpl.setAction(action);
            queryInfoImpl.setUrl(buildUrlPrefix("getFlightWithQushi"));

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAppName());
            params.put("deviceid", getDefaultChannel());
            UserInfo info = PlaneLoginModel.loadSavedUser(app);
            if (info != null) {
                params.put("token", info.getToken());
            }

            // Both cities come from the setters. If one was never set, its value is put as null.
            params.put("depart", getDepartCity());
            params.put("arrive", getArriveCity());
            // Sends the start of the current Beijing day in whole seconds, the millisecond time
            // divided by 1000.
            params.put("date", String.valueOf(StringUtils.getBeijingMidnight().getTimeInMillis() / 1000));
            params.put("queryid", queryId);
            queryInfoImpl.setParams(params);
            addQuery(queryInfoImpl);

        }
    }

    public void setArriveCity(String arriveCity) {
        this.arriveCity = arriveCity;
    }

    public void setDepartCity(String departCity) {
        this.departCity = departCity;
    }

    private String getArriveCity() {
        return this.arriveCity;
    }

    private String getDepartCity() {
        return this.departCity;
    }

    /**
     * Returns the published list itself. A later reply replaces the reference instead of editing
     * this list.
     */
    public ArrayList<CardExpiry> getGoFlights() {
        return goFlights;
    }

    public ArrayList<CardExpiry> getBackFlights() {
        return backFlights;
    }


}
