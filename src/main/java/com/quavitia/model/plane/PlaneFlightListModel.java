/*
 * Holds one flight search for the plane screens: a route and date, the flights returned for them,
 * and the seat offers and price calendar fetched around them. The query methods queue tagged HTTP
 * requests, onQueryResult parses each tagged response into model state, and the registered
 * FlightListListener is then called. allFlights keeps every loaded flight, while flights is the
 * list shown to the user, which the sort methods and applyFilter rearrange or narrow. Most state
 * changes end with notifyActivityAttached so attached activities refresh. queryOta needs a flight
 * set with setSelectedFlight first, because the offer response is stored on that flight.
 */
package com.quavitia.model.plane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.model.plane.bean.CardExpiry;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaneFlightListModel extends KxActModel {

    /**
     * Only one listener is kept; setting a new one replaces the old, and every callback site
     * checks it for null first.
     */
    private FlightListListener listener;

    public void setDownloadListener(FlightListListener l) {
        listener = l;
    }

    public PlaneFlightListModel(KxApplication app) {
        super(app);
    }

    /**
     * Codes are looked up from the city names in setRoute and go into the flight and offer
     * requests; the calendar request sends the city names instead.
     */
    private String departCode = "", arriveCode = "";
    private String departCity = "", arriveCity = "";
    private String date = "";
    /**
     * Taken from each successful flight-list response and sent back in every later request, so the
     * queries share it; it is empty until the first success.
     */
    private String queryId = "";
    /**
     * 0 means the list is in response or filter order; 1 to 4 are set by sortByPriceAsc,
     * sortByPriceDesc, sortByTimeAsc and sortByTimeDesc in that order.
     */
    private int sortType = 0;
    /**
     * Airline entries from the response's coList array; a successful load replaces the whole list.
     */
    private ArrayList<String> coList = new ArrayList<String>();
    /**
     * Time-slot labels for which at least one loaded flight exists, filled by
     * updateTimeFilterLabels.
     */
    private ArrayList<String> timeFilterItems = new ArrayList<String>();
    /**
     * True only after applyFilter commits with at least one non-empty filter list;
     * updateTimeFilterLabels resets it on each load.
     */
    private boolean is_filtered = false;

    /**
     * The time labels and airline codes last committed by applyFilter, so reapplyFilter can run
     * them again.
     */
    private ArrayList<String> timeFilters = new ArrayList<String>();
    private ArrayList<String> airlineFilters = new ArrayList<String>();
    private PlaneFlightInfo selectedFlight;

    public PlaneFlightInfo getSelectedFlight() {
        return selectedFlight;
    }

    public void setSelectedFlight(PlaneFlightInfo flight) {
        selectedFlight = flight;
    }

    /**
     * Hides the detail row of every shown flight, then, when isVisible is set, shows it only for
     * the selected flight and only if that flight has segments. Returns the selected flight's
     * position for scrolling, or 0 when isVisible is false or the flight is not in the shown list
     * (indexOf compares with equals).
     */
    public int updateSelection(boolean isVisible) {
        for (int i = 0; i < flights.size(); ++i) {
            flights.get(i).setVisible(false);
        }
        int scrollIndex = 0;
        if (isVisible) {
            scrollIndex = flights.indexOf(selectedFlight);
            if (scrollIndex >= 0) {
                PlaneFlightInfo flightInfo = flights.get(scrollIndex);
                flightInfo.setVisible(flightInfo.hasSegments());
            } else {
                scrollIndex = 0;
            }
        }
        notifyActivityAttached();
        return scrollIndex;
    }

    public ArrayList<String> getTimeFilters() {
        return timeFilters;
    }

    public ArrayList<String> getAirlineFilters() {
        return airlineFilters;
    }

    public ArrayList<String> getTimeFilterLabels() {
        return timeFilterItems;
    }

    public boolean isFiltered() {
        return is_filtered;
    }

    public String getDepartCode() {
        return departCode;
    }

    public String getArriveCode() {
        return arriveCode;
    }

    public String getDepartCity() {
        return departCity;
    }

    public String getArriveCity() {
        return arriveCity;
    }

    public String getDate() {
        return date;
    }

    /**
     * Splits the "year-month-day" date into year, zero-based month and day.
     */
    public int[] getDateParts() {
        // On any other number of parts all three values stay 0; a part that is not a number throws
        // NumberFormatException.
        int[] ret = new int[3];
        String[] parts = date.split("-");
        if (parts.length == 3) {
            ret[0] = Integer.valueOf(parts[0]);
            // The string's month is one-based, so a month part of "12" becomes 11 here.
            ret[1] = Integer.valueOf(parts[1]) - 1;
            ret[2] = Integer.valueOf(parts[2]);
        }
        return ret;
    }

    public void setDate(String date) {
        this.date = date;
        notifyActivityAttached();
    }

    public void setRoute(String departCity, String arriveCity, String date) {
        // Changing the route does not clear loaded flights; queryFlightList must be called to
        // fetch flights for it.
        final CityDatabase2 cityDb = new CityDatabase2(app);
        this.departCity = departCity;
        this.arriveCity = arriveCity;
        this.departCode = cityDb.findCodeByCity(departCity);
        this.arriveCode = cityDb.findCodeByCity(arriveCity);
        this.date = date;
        notifyActivityAttached();
    }

    /**
     * allFlights is the source for filtering and stays in response order; flights is a separate
     * list that the UI reads and the sorts and filters rewrite in place.
     */
    private ArrayList<PlaneFlightInfo> allFlights = new ArrayList<PlaneFlightInfo>();
    private ArrayList<PlaneFlightInfo> flights = new ArrayList<PlaneFlightInfo>();
    /**
     * Set from the cheapest flight after a successful load; an empty result leaves the previous
     * value.
     */
    private int lowestPrice;

    public ArrayList<PlaneFlightInfo> getFlights() {
        return flights;
    }

    public ArrayList<String> getAirlines() {
        return coList;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Sorts only the shown list, so the order is lost the next time applyFilter or a new load
     * refills it.
     */
    public void sortByPriceAsc() {
        Collections.sort(flights, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                PlaneFlightInfo left = (PlaneFlightInfo) lhs;
                PlaneFlightInfo right = (PlaneFlightInfo) rhs;
                return compareFlights(left, right);
            }

            public int compareFlights(PlaneFlightInfo left, PlaneFlightInfo right) {
                // Price difference gives the order, e.g. prices 800 and 650 give 150, so the 650
                // flight comes first.
                int desc = left.getPrice() - right.getPrice();
                return desc;
            }
        });
        sortType = 1;
        notifyActivityAttached();
    }

    public void sortByPriceDesc() {
        Collections.sort(flights, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                PlaneFlightInfo left = (PlaneFlightInfo) lhs;
                PlaneFlightInfo right = (PlaneFlightInfo) rhs;
                return compareFlights(left, right);
            }

            public int compareFlights(PlaneFlightInfo left, PlaneFlightInfo right) {
                int desc = right.getPrice() - left.getPrice();
                return desc;
            }
        });
        sortType = 2;
        notifyActivityAttached();
    }

    public void sortByTimeAsc() {
        Collections.sort(flights, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                PlaneFlightInfo left = (PlaneFlightInfo) lhs;
                PlaneFlightInfo right = (PlaneFlightInfo) rhs;
                return compareFlights(left, right);
            }

            public int compareFlights(PlaneFlightInfo left, PlaneFlightInfo right) {
                // An explicit three-way compare of start minutes, so equal times keep their
                // relative order under the stable list sort.
                int desc = left.getStartMinutes() < right.getStartMinutes() ? -1 : left
                        .getStartMinutes() > right.getStartMinutes() ? 1 : 0;
                return desc;
            }
        });
        sortType = 3;
        notifyActivityAttached();
    }

    public void sortByTimeDesc() {
        Collections.sort(flights, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                PlaneFlightInfo left = (PlaneFlightInfo) lhs;
                PlaneFlightInfo right = (PlaneFlightInfo) rhs;
                return compareFlights(left, right);
            }

            public int compareFlights(PlaneFlightInfo left, PlaneFlightInfo right) {
                // Same compare as sortByTimeAsc with the signs swapped, so later departures come
                // first.
                int desc = left.getStartMinutes() < right.getStartMinutes() ? 1 : left
                        .getStartMinutes() > right.getStartMinutes() ? -1 : 0;
                return desc;
            }
        });
        sortType = 4;
        notifyActivityAttached();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public KxActModel attachActivity(KxActivity activity) {
        return super.attachActivity(activity);
    }

    @Override
    public void detachActivity(KxActivity activity) {
        super.detachActivity(activity);
    }

    /**
     * String events are JSON with an "action" field naming which request failed; a flight-list
     * failure goes to onFlightListError and an offer failure to onOtaError, other actions are
     * ignored, and unparsable text is only printed.
     */
    @Override
    protected void onStringEvent(String event) {
        super.onStringEvent(event);

        try {
            String action = new JSONObject(event).optString("action");
            if ("PlaneFlightListActModel.HttpPlaneFlightList_QueryAction".equals(action)) {
                if (listener != null) {
                    listener.onFlightListError();
                }
            } else if ("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction".equals(action)) {
                if (listener != null) {
                    listener.onOtaError();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getLowestPrice() {
        return lowestPrice;
    }

    /**
     * Responses are routed by the action string their query was tagged with when it was queued, so
     * each branch handles exactly one request type.
     */
    @Override
    protected void onQueryResult(QueryResponse response) {

        super.onQueryResult(response);

        // flights
        if ("PlaneFlightListActModel.HttpPlaneFlightList_QueryAction".equals(response.getParser()
                .getAction())) {
            // Status 1 is handled as a load failure: the listener gets onLoadFailed and no flight
            // data is touched.
            if (response.getStatus() == 1) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
                return;
            } else {
                String resultCode = response.getApiCode();
                // "10000" is the success code; any other code skips parsing but still notifies and
                // passes the code to onFlightsLoaded with the current flights.
                if ("10000".equals(resultCode)) {
                    Object val = response.getByPath("queryid");
                    if (val instanceof String) {
                        queryId = (String) val;
                    }
                    ArrayList<PlaneFlightInfo> flightList = new ArrayList<PlaneFlightInfo>();
                    val = response.getByPath("data");
                    if (val != null && val instanceof JSONArray) {
                        final JSONArray data = (JSONArray) val;
                        final AirlineCache airlineCache = AirlineCache.getInstance(app);
                        final AirportDatabase airportDb = AirportDatabase.getInstance(app);
                        for (int i = 0; i < data.length(); ++i) {
                            final JSONObject json = data.optJSONObject(i);
                            // Each flight is enriched from the airport and airline lookups and
                            // tagged with the search date and query id, so later screens can use
                            // it without this model.
                            final PlaneFlightInfo item = new PlaneFlightInfo(json);
                            item.setStartAirportName(airportDb
                                    .getAirportName(item.getStartAirport()));
                            item.setArriveAirportName(airportDb
                                    .getAirportName(item.getArriveAirport()));
                            final String img = airlineCache.getImageUrlByCode(item.getCompany());
                            // Only a non-empty URL starting with "http" is set as the image, so
                            // the flight otherwise keeps whatever PlaneFlightInfo set.
                            if (!StringUtils.isEmpty(img) && img.startsWith("http")) {
                                item.setImage(img);
                            }
                            item.setCompanyName(airlineCache.getShortNameByCode(item.getCompany()));
                            item.setIconPath(app.getPackageTag());
                            item.setDate(getDate());
                            item.setQueryId(queryId);

                            flightList.add(item);
                        }
                        // Both lookups are closed after the loop, so they must not be used once it
                        // ends.
                        airlineCache.close();
                        airportDb.close();
                    }
                    allFlights = flightList;
                    flights.clear();
                    // flights gets a copy of allFlights' entries, so sorting it leaves allFlights
                    // in response order.
                    flights.addAll(allFlights);
                    sortByPriceAsc();
                    if (!flights.isEmpty()) {
                        // After the ascending price sort the first flight is the cheapest, e.g.
                        // prices 900, 650, 720 give 650.
                        lowestPrice = flights.get(0).getPrice();
                    }
                    // Labels are rebuilt from the freshly loaded list, which also clears the
                    // filtered flag.
                    updateTimeFilterLabels();
                    ArrayList<String> coList = new ArrayList<String>();
                    val = response.getByPath("coList");
                    if (val != null && val instanceof JSONArray) {
                        final JSONArray co = (JSONArray) val;
                        for (int i = 0; i < co.length(); ++i) {
                            coList.add(co.optString(i));
                        }
                    }
                    this.coList = coList;
                }
                notifyActivityAttached();
                if (listener != null) {
                    listener.onFlightsLoaded(resultCode, flights);
                }
            }
        }

        // ota for plane
        if ("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction".equals(response.getParser()
                .getAction())) {
            String resultCode = response.getApiCode();
            // On success the offers are parsed and stored on the selected flight; the listener
            // gets that flight's sorted segments whatever the result code.
            if ("10000".equals(resultCode)) {
                final ArrayList<PlaneTicketInfo> tickets = new ArrayList<PlaneTicketInfo>();
                final Object val = response.getByPath("data");
                if (val != null && val instanceof JSONArray) {
                    final JSONArray data = (JSONArray) val;
                    for (int i = 0; i < data.length(); ++i) {
                        final JSONObject json = data.optJSONObject(i);
                        final PlaneTicketInfo ticket = new PlaneTicketInfo();
                        ticket.parseJson(json);
                        tickets.add(ticket);
                    }

                }
                // The flight that was selected when this response arrives receives the offers, so
                // changing the selection before it returns attaches them to the new flight.
                selectedFlight.setSegments(tickets);
            }
            notifyActivityAttached();
            if (listener != null) {
                listener.onOtaLoaded(resultCode, selectedFlight.getSortedSegments());
            }
        }

        // calendar
        if ("PlaneFlightListActModel.HttpPlaneFlightWithQushi_QueryAction".equals(response.getParser()
                .getAction())) {
            String resultCode = response.getApiCode();
            if ("10000".equals(resultCode)) {
                Object val = response.getByPath("data");
                // The data object holds two arrays, "go" and "back", each of entries with "date"
                // and "price" strings.
                JSONArray go = ((JSONObject) val).optJSONArray("go");
                JSONArray back = ((JSONObject) val).optJSONArray("back");

                goPriceCalendar.clear();
                for (int i = 0; i < go.length(); ++i) {
                    JSONObject json = go.optJSONObject(i);
                    CardExpiry item = new CardExpiry(json.optString("date"), json.optString("price"));
                    goPriceCalendar.add(item);
                }

                backPriceCalendar.clear();
                for (int i = 0; i < back.length(); ++i) {
                    JSONObject json = back.optJSONObject(i);
                    CardExpiry item = new CardExpiry(json.optString("date"), json.optString("price"));
                    backPriceCalendar.add(item);
                }
            }

            // The two calendar lists are published through AppUtils' static fields for other
            // screens; on a non-success code they keep their previous entries.
            AppUtils.secondaryList = backPriceCalendar;
            AppUtils.primaryList = goPriceCalendar;
            if (listener != null) {
                listener.onPriceCalendarLoaded(resultCode, goPriceCalendar, backPriceCalendar);
            }
        }
    }

    /**
     * Returns an empty list when either argument is null; otherwise narrows a copy of allFlights
     * by time slot, then by airline, and an empty filter list means no narrowing for that step.
     */
    private ArrayList<PlaneFlightInfo> filterFlights(ArrayList<String> timeFilters,
                                                     ArrayList<String> airlineFilters) {
        final ArrayList<PlaneFlightInfo> ret = new ArrayList<PlaneFlightInfo>();
        if (timeFilters == null || airlineFilters == null) {
            return ret;
        }

        final ArrayList<PlaneFlightInfo> tmp_arr = new ArrayList<PlaneFlightInfo>();
        tmp_arr.addAll(allFlights);

        // filter by time
        final String[] time_filters_arr = app.getResources().getStringArray(
                R.array.plane_filter_time_items);
        final ArrayList<String> timeList = new ArrayList<String>();
        for (String item : time_filters_arr) {
            timeList.add(item);
        }
        // each selected time slot adds a pair of bounds: start, end
        final ArrayList<Integer> picker_arr = new ArrayList<Integer>();
        // Windows are (0, 600], (600, 1200], (1200, 1800] and (1800, 2400] in
        // StringUtils.toTimeInt units; a label not in the array adds no window, and if none match,
        // no time filtering happens.
        for (String item : timeFilters) {
            int index = timeList.indexOf(item);
            switch (index) {
                case 0:
                    picker_arr.add(0);
                    picker_arr.add(10 * 60);
                    break;
                case 1:
                    picker_arr.add(10 * 60);
                    picker_arr.add(20 * 60);
                    break;
                case 2:
                    picker_arr.add(20 * 60);
                    picker_arr.add(30 * 60);
                    break;
                case 3:
                    picker_arr.add(30 * 60);
                    picker_arr.add(40 * 60);
                    break;
                default:
                    break;
            }
        }

        final ArrayList<PlaneFlightInfo> timeFiltered = new ArrayList<PlaneFlightInfo>();
        if (picker_arr.size() > 0) {
            for (PlaneFlightInfo item : tmp_arr) {
                int time = StringUtils.toTimeInt(item.getStartTime());
                for (int i = 0; i < picker_arr.size(); i = i + 2) {
                    int windowStart = picker_arr.get(i);
                    int windowEnd = picker_arr.get(i + 1);
                    // A flight matches if its converted start time lies in any selected window,
                    // e.g. 750 falls in (600, 1200]; a time of 0 counts only for the last window,
                    // whose end is 2400.
                    if ((time > windowStart && time <= windowEnd)
                            || (time == 0 && windowEnd == 2400)) {
                        timeFiltered.add(item);
                    }
                }
            }
        } else {
            timeFiltered.addAll(tmp_arr);
        }

        // filter by airline
        if (airlineFilters.size() > 0) {
            for (PlaneFlightInfo item : timeFiltered) {
                // Airline filters hold company codes, compared with each flight's getCompany
                // value.
                if (airlineFilters.contains(item.getCompany())) {
                    ret.add(item);
                }
            }
        } else {
            ret.addAll(timeFiltered);
        }
        return ret;
    }

    /**
     * Lets a filter dialog check whether a choice would leave any flights, without changing the
     * shown list.
     */
    public boolean hasFilteredFlights(ArrayList<String> timeFilters,
                                      ArrayList<String> airlineFilters) {
        ArrayList<PlaneFlightInfo> filtered = filterFlights(timeFilters, airlineFilters);
        return filtered.size() > 0;
    }

    public void applyFilter(ArrayList<String> timeFilters, ArrayList<String> airlineFilters) {
        if (timeFilters == null || airlineFilters == null) {
            return;
        }

        // filter by time/airline
        final ArrayList<PlaneFlightInfo> filterList = filterFlights(timeFilters, airlineFilters);
        // An empty result leaves the shown list and the stored filters unchanged, so the user
        // never sees an empty list from filtering; the attached activity is still notified.
        if (filterList.size() > 0) {
            is_filtered = timeFilters.size() > 0 || airlineFilters.size() > 0;
            // selection clear
            for (PlaneFlightInfo item : allFlights) {
                if (item.isVisible()) {
                    item.setVisible(false);
                }
            }

            flights.clear();
            flights.addAll(filterList);
            // The filtered list follows allFlights' response order, so the sort state is reset to
            // unsorted.
            sortType = 0;

            // The stored lists are cleared before copying in the arguments, which is why callers
            // must not pass these same list objects.
            this.timeFilters.clear();
            this.airlineFilters.clear();
            this.timeFilters.addAll(timeFilters);
            this.airlineFilters.addAll(airlineFilters);
        }
        notifyActivityAttached();
    }

    /**
     * Copies the stored filters first because applyFilter clears its own lists before reading the
     * arguments; passing them directly would apply empty filters.
     */
    public void reapplyFilter() {
        final ArrayList<String> timeFilters = new ArrayList<String>();
        timeFilters.addAll(this.timeFilters);
        final ArrayList<String> airlineFilters = new ArrayList<String>();
        airlineFilters.addAll(this.airlineFilters);

        applyFilter(timeFilters, airlineFilters);
    }

    public void updateTimeFilterLabels() {
        is_filtered = false;
        timeFilterItems.clear();

        ArrayList<PlaneFlightInfo> tmpList = new ArrayList<PlaneFlightInfo>();
        tmpList.addAll(flights);
        Collections.sort(tmpList, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                PlaneFlightInfo left = (PlaneFlightInfo) lhs;
                PlaneFlightInfo right = (PlaneFlightInfo) rhs;
                return compareFlights(left, right);
            }

            public int compareFlights(PlaneFlightInfo left, PlaneFlightInfo right) {
                int desc = StringUtils.toTimeInt(left.getStartTime())
                        - StringUtils.toTimeInt(right.getStartTime());
                return desc;
            }
        });
        final String[] stringArray = app.getResources().getStringArray(R.array.plane_filter_time_items);
        boolean[] times = {
                false, false, false, false
        };
        // Marks each of the four slots that has a departure, using the same bounds as
        // filterFlights except that the last slot takes start times below 2400 or equal to 0.
        for (PlaneFlightInfo item : flights) {
            int length = StringUtils.toTimeInt(item.getStartTime());
            if (length > 0 && length <= 10 * 60) {
                times[0] = true;
            } else if (length > 10 * 60 && length <= 20 * 60) {
                times[1] = true;
            } else if (length > 20 * 60 && length <= 30 * 60) {
                times[2] = true;
            } else if ((length > 30 * 60 && length < 40 * 60) || length == 0) {
                times[3] = true;
            }
        }

        // Labels are added in slot order, taken from the resource array by index, so the array
        // needs at least four items.
        for (int i = 0; i < times.length; ++i) {
            String string = stringArray[i];
            if (times[i]) {
                if (!timeFilterItems.contains(string)) {
                    timeFilterItems.add(string);
                }
            }
        }

    }

    /**
     * Clears both lists and notifies before sending, so the screen empties at once; if a
     * flight-list query is already queued, no second one is added.
     */
    public void queryFlightList() {
        allFlights.clear();
        flights.clear();
        sortType = 0;
        notifyActivityAttached();
        // send request
        if (!hasQuery("PlaneFlightListActModel.HttpPlaneFlightList_QueryAction")) {
            final QueryInfoImpl query = new QueryInfoImpl();
            query.setAction("PlaneFlightListActModel.HttpPlaneFlightList_QueryAction");
            query.setUrl(buildUrlPrefix("getflightwiththreecode"));
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAppName());
            params.put("deviceid", getDefaultChannel());
            final UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
            // The token is sent only when a saved user exists; otherwise the request goes out
            // without it.
            if (userInfo != null) {
                params.put("token", userInfo.getToken());
            }
            params.put("depart", getDepartCode());
            params.put("arrive", getArriveCode());
            params.put("date", getDate());
            params.put("queryid", queryId);
            query.setParams(params);
            addQuery(query);
        }
    }

    /**
     * Removes a queued flight-list query if there is one; the lists stay cleared from
     * queryFlightList.
     */
    public void cancelFlightList() {
        if (hasQuery("PlaneFlightListActModel.HttpPlaneFlightList_QueryAction")) {
            removeQuery("PlaneFlightListActModel.HttpPlaneFlightList_QueryAction");
        }
    }

    /**
     * Does nothing without a selected flight, since the request needs its flight number and the
     * response is stored on it.
     */
    public void queryOta() {
        if (selectedFlight == null) {
            return;
        }
        // send request
        if (!hasQuery("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction")) {
            final QueryInfoImpl query = new QueryInfoImpl();
            query.setAction("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction");
            query.setUrl(buildUrlPrefix("getOTA"));
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAppName());
            params.put("deviceid", getDefaultChannel());
            final UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
            if (userInfo != null) {
                params.put("token", userInfo.getToken());
            }
            params.put("depart", getDepartCode());
            params.put("arrive", getArriveCode());
            params.put("date", getDate());
            params.put("number", selectedFlight.getFlightNumber());
            params.put("queryid", queryId);
            query.setParams(params);
            addQuery(query);
        }
    }

    public void cancelOta() {
        if (hasQuery("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction")) {
            removeQuery("PlaneFlightListActModel.HttpPlaneOtaList_QueryAction");
        }
    }

    // calendar
    private ArrayList<CardExpiry> goPriceCalendar = new ArrayList<CardExpiry>();
    private ArrayList<CardExpiry> backPriceCalendar = new ArrayList<CardExpiry>();

    /**
     * Requests the outbound and return price calendar for the route by city names, passing the
     * current time from StringUtils.getBeijingCalendar in seconds as the date.
     */
    public void queryFlightWithQushi() {
        // send request
        if (!hasQuery("PlaneFlightListActModel.HttpPlaneFlightWithQushi_QueryAction")) {
            final QueryInfoImpl query = new QueryInfoImpl();
            query.setAction("PlaneFlightListActModel.HttpPlaneFlightWithQushi_QueryAction");
            query.setUrl(buildUrlPrefix("getFlightWithQushi"));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAppName());
            params.put("deviceid", getDefaultChannel());
            final UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
            if (userInfo != null) {
                params.put("token", userInfo.getToken());
            }
            params.put("depart", getDepartCity());
            params.put("arrive", getArriveCity());
            params.put("date", String.valueOf(StringUtils.getBeijingCalendar().getTimeInMillis() / 1000L));
            params.put("queryid", queryId);
            query.setParams(params);
            addQuery(query);
        }
    }

    /**
     * Callbacks for the results of the flight list, OTA and price calendar queries.
     */
    public interface FlightListListener {
        /**
         * Called after any non-failing flight-list response, with the API result code and the
         * shown list.
         */
        public void onFlightsLoaded(String resultCode, ArrayList<PlaneFlightInfo> flights);
        public void onPriceCalendarLoaded(String resultCode, ArrayList<CardExpiry> goCard, ArrayList<CardExpiry> backCard);
        public void onOtaLoaded(String resultCode, ArrayList<PlaneTicketInfo> tickets);
        /**
         * Called when a flight-list response has status 1; onFlightListError and onOtaError come
         * from string events instead.
         */
        public void onLoadFailed();
        public void onFlightListError();
        public void onOtaError();
    }

}
