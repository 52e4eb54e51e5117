package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;

import com.quavitia.apps.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the dalritec screens: text and number checks, the app's folders, East-8 dates,
 * flight-status words, and the searches' shared state (the last flight list, lowest fare per day).
 * The checks that com.quavitia.apps.Tools holds are handed on to it.
 */
public class AppUtils {

    /** Log switches of the debug build; off. */
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static final boolean debugMode = DEBUG;
    public static final boolean debugLog = DEBUG;
    public static final boolean DEBUG_ENABLE = DEBUG;

    /** Usage statistics (Umeng events) and the page log; on. */
    public static final boolean UMENG_ENABLED = true;
    public static final boolean umengEnabled = UMENG_ENABLED;
    public static final boolean analyticsEnabled = UMENG_ENABLED;
    public static final boolean ANALYTICS_ENABLED = UMENG_ENABLED;
    public static final boolean flightViewTracking = UMENG_ENABLED;
    public static final boolean eventLogEnabled = UMENG_ENABLED;
    public static final boolean logEnabled = UMENG_ENABLED;

    /** Whether the price calendar and its price cache work on the return route. */
    public static boolean backPriceMode = false;

    /** Lowest fare per day on the searched route and on its return route. */
    public static ArrayList<DateLowestPrice> qushiPrices = new ArrayList<DateLowestPrice>();
    public static ArrayList<DateLowestPrice> reverseQushiPrices = new ArrayList<DateLowestPrice>();

    /** The answer of the last flight search; the one before, kept while a new search runs. */
    public static FlightListResponse lastFlightListResult = new FlightListResponse("{}");
    private static FlightListResponse backupFlightListResult;

    private static Context appContext;
    private static String rootPath;

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static String getRootPath() {
        if (rootPath == null) {
            File base = null;
            if (appContext != null) {
                base = appContext.getExternalFilesDir(null);
                if (base == null) {
                    base = appContext.getFilesDir();
                }
            } else {
                base = new File(Environment.getExternalStorageDirectory(), ".dalritec");
            }
            rootPath = base.getAbsolutePath();
        }
        return rootPath;
    }

    /** Makes the cache and icon folders. */
    public static void createPath() {
        new File(getCachePath()).mkdirs();
        new File(getIconsPath()).mkdirs();
    }

    public static String getCachePath() {
        return getRootPath() + "/cache";
    }

    public static String getIconsPath() {
        return getRootPath() + "/icons";
    }

    public static boolean isEmpty(String str) {
        return Tools.isEmpty(str);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int stringToInteger(String value) {
        return Tools.stringToInteger(value);
    }

    public static String MD5(String str) {
        return Tools.MD5(str);
    }

    public static boolean isJsonString(String content) {
        return Tools.isJsonString(content);
    }

    public static boolean isAllDigit(String input) {
        return Tools.isAllDigit(input);
    }

    public static int makeRecd() {
        return Tools.makeRecd();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return isEmpty(id) ? "000000000000000" : id;
    }

    public static String getWeekString(int week) {
        return Tools.getWeekString(week);
    }

    public static Calendar getEast8Calendar() {
        return Tools.getEast8Calendar();
    }

    public static Calendar getEast8CalendarTimeIs0() {
        return Tools.getEast8CalendarTimeIs0();
    }

    /** Whether the device clock runs on Beijing time (UTC+8 now). */
    public static boolean localIsEast8TimeZone() {
        TimeZone local = TimeZone.getDefault();
        return local.getOffset(System.currentTimeMillis()) == 8 * 3600 * 1000;
    }

    public static String checkHangbanStatus(String state) {
        return Tools.checkHangbanStatus(state);
    }

    public static int getHangbanStatusColor(String state) {
        return Tools.getHangbanStatusColor(state);
    }

    public static String checkStatusDateLong(String date) {
        return Tools.checkStatusDateLong(date);
    }

    public static boolean getAlipayUserInfosFromIntent(Intent intent) {
        return Tools.getAlipayUserInfosFromIntent(intent);
    }

    public static void startPushService(Context context, boolean restart) {
        Tools.startPushService(context, restart);
    }

    public static void showCustomerCallDlg(Context context, Runnable afterCall) {
        Tools.showPlaneCustomerCallDlg(context, afterCall);
    }

    /** Whether the app was built for the given market channel (meta-data UMENG_CHANNEL). */
    public static boolean isChannelMarket(Activity activity, String channel) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && channel.equals(metaData.getString("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** Two hex digits, lower case. */
    public static String bytesToHexString(byte b) {
        return String.format("%02x", b & 0xff);
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(bytesToHexString(b));
            }
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Big-endian, high byte first. */
    public static byte[] shortToByte(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static short byteToShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }

    private static String readResult(IQueryHelper queryHelper, String action) {
        String result = null;
        if (queryHelper != null) {
            try {
                result = queryHelper.getQueryResult(action);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Takes the flight search's answer from the query service as the last flight list. While the
     * search runs there is none yet, and the list is empty; the last list with flights is kept,
     * to be restored when the new search finds nothing.
     */
    public static void updateLastFlightListResult(IQueryHelper queryHelper, String action) {
        String result = readResult(queryHelper, action);
        if (lastFlightListResult != null && lastFlightListResult.getFlightList().size() > 0) {
            backupFlightListResult = lastFlightListResult;
        }
        lastFlightListResult = new FlightListResponse(result == null ? "{}" : result);
    }

    public static void restoreLastFlightListResultFromBackup() {
        if (backupFlightListResult != null) {
            lastFlightListResult = backupFlightListResult;
        }
    }

    /**
     * Drops the flight list's saved query (the route and day FlightListActivity keeps when it is
     * put away), so that a new search's list is not replaced by the saved one's.
     */
    public static void clearSaveFlightListQueryParams(Context context) {
        context.getSharedPreferences("SaveFlightListQueryParams", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Takes the fare trend's answer (getFlightWithQushi: {"data": {"go", "back": [{"date",
     * "price"}]}}, lowest fare per day) into the route's and the return route's lists.
     */
    public static void updateCalendarQushiPriceResult(IQueryHelper queryHelper) {
        String result = readResult(queryHelper, "getFlightWithQushi");
        if (isEmpty(result)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(result).optJSONObject("data");
            if (data != null) {
                fillQushiPrices(qushiPrices, data.optJSONArray("go"));
                fillQushiPrices(reverseQushiPrices, data.optJSONArray("back"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fillQushiPrices(ArrayList<DateLowestPrice> prices, JSONArray days) throws org.json.JSONException {
        if (days == null) {
            return;
        }
        prices.clear();
        {
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                String[] ymd = day.optString("date").split("-");
                if (ymd.length != 3) {
                    continue;
                }
                DateLowestPrice price = new DateLowestPrice();
                price.year = stringToInteger(ymd[0]);
                price.month = stringToInteger(ymd[1]);
                price.day = stringToInteger(ymd[2]);
                price.date = price.month + "月" + price.day + "日";
                price.price = day.optString("price");
                prices.add(price);
            }
        }
    }

    /** Sets the day's lowest fare (month from 1) from the last flight list, when it has flights. */
    public static void updateQushiPriceResultItem(boolean backRoute, int year, int month, int day) {
        if (lastFlightListResult == null || lastFlightListResult.getFlightList().size() <= 0) {
            return;
        }
        ArrayList<DateLowestPrice> prices = backRoute ? reverseQushiPrices : qushiPrices;
        DateLowestPrice item = new DateLowestPrice();
        item.year = year;
        item.month = month;
        item.day = day;
        item.date = month + "月" + day + "日";
        int index = prices.indexOf(item);
        if (index >= 0) {
            item = prices.get(index);
        } else {
            prices.add(item);
        }
        item.price = String.valueOf(lastFlightListResult.getLowestPrice());
    }
}
