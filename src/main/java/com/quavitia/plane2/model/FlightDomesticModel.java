/*
 * Domestic flight model that derives a display duration from the inherited schedule strings and
 * caches it.
 */
package com.quavitia.plane2.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlightDomesticModel extends FlightBaseModel {

    /**
     * Cached result; once set, including to the empty string after a parse failure, later changes
     * to the schedule fields are not reflected.
     */
    private String duration;

    public String getDuration() {
        if(duration != null) {
            return duration;
        }
        Date date1 = parseDateTime(getDepartureDate(), getDepartureTime());
        Date date2 = parseDateTime(getArriveDate(), getArriveTime());
        if(date1 == null || date2 == null) {
            duration = "";
            return duration;
        }
        // Seconds between arrival and departure; for example 08:30 to 11:15 on one day gives 9900,
        // which formats as 2时45分.
        long t = (date2.getTime() - date1.getTime())/1000;
        // hours within a day, then minutes
        duration = t % (24*3600) / 3600 + "时" + t%3600/60 + "分";
        return duration;
    }

    /**
     * Returns null when the joined text does not parse, for example when either part is null and
     * becomes the text "null".
     */
    private Date parseDateTime(String date, String time) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = date + " " + time;
        Date dateTimeD = null;
        try {
            dateTimeD = spf.parse(dateTime);
        } catch (ParseException e) {
            Log.w("FlightDomesticModel", "parse date time error");
        }
        return dateTimeD;
    }
}
