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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavitia.apps.Tools;

/**
 * Helpers of the dalritec screens: text and number checks, the app's folders, East-8 dates,
 * flight-status words, the Alipay user the app was opened for, and the searches' shared state
 * (the last flight list, lowest fare per day).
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

    /** Null, empty and the text "null" (any case) count as empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equalsIgnoreCase(str);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The number in the text (a decimal is cut to its whole part), 0 when there is none. */
    public static int stringToInteger(String value) {
        if (isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Float.parseFloat(value.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /** 32 upper-case hex digits of the text's MD5, "" for null. */
    public static String MD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            return bytesToHexString(digest).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the text is a JSON object or array. */
    public static boolean isJsonString(String content) {
        if (isEmpty(content)) {
            return false;
        }
        try {
            Object value = new org.json.JSONTokener(content).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (org.json.JSONException e) {
            return false;
        }
    }

    /** A non-empty text of digits only. */
    public static boolean isAllDigit(String input) {
        if (isEmpty(input)) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isDigit(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** A random number of up to six digits (a notification's id). */
    public static int makeRecd() {
        return new java.util.Random().nextInt(1000000);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return isEmpty(id) ? "000000000000000" : id;
    }

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** "周一"... for a Calendar.DAY_OF_WEEK, "" for anything else. */
    public static String getWeekString(int week) {
        return week >= Calendar.SUNDAY && week <= Calendar.SATURDAY ? WEEK[week - Calendar.SUNDAY] : "";
    }

    /** Now, on a Beijing-time (GMT+8) calendar with the device's wall-clock fields. */
    public static Calendar getEast8Calendar() {
        Calendar local = Calendar.getInstance();
        Calendar east8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        east8.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        east8.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return east8;
    }

    /** Today's midnight on a Beijing-time calendar. */
    public static Calendar getEast8CalendarTimeIs0() {
        Calendar c = getEast8Calendar();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Whether the device clock runs on Beijing time (UTC+8 now). */
    public static boolean localIsEast8TimeZone() {
        TimeZone local = TimeZone.getDefault();
        return local.getOffset(System.currentTimeMillis()) == 8 * 3600 * 1000;
    }

    private static final String[][] STATUS_WORDS = {
        {"到达", "到达"}, {"延误", "延误"}, {"取消", "取消"}, {"起飞", "起飞"}, {"计划", "计划"}, {"初始", "计划"},
    };
    private static final int[] STATUS_COLORS = {0xff85c650, 0xffffa10c, 0xffef3e45, 0xff3cd4e3, 0xff3bb8e7, 0xff3bb8e7};

    /** The status word a flight's status text holds ("到达", "延误"...), else the text itself. */
    public static String checkHangbanStatus(String state) {
        for (String[] word : STATUS_WORDS) {
            if (state != null && state.contains(word[0])) {
                return word[1];
            }
        }
        return state;
    }

    /** The colour of a flight's status text (black when it holds no known word). */
    public static int getHangbanStatusColor(String state) {
        for (int i = 0; i < STATUS_WORDS.length; i++) {
            if (state != null && state.contains(STATUS_WORDS[i][0])) {
                return STATUS_COLORS[i];
            }
        }
        return 0xff000000;
    }

    private static final String[] WEEK_LONG = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** "2013-05-04" with its weekday ("2013-05-04 星期六"); "" when the text is no such date. */
    public static String checkStatusDateLong(String date) {
        if (isEmpty(date)) {
            return "";
        }
        String[] ymd = date.split("-");
        if (ymd.length != 3) {
            return "";
        }
        try {
            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]), 0, 0, 0);
            return date + " " + WEEK_LONG[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The Alipay user the app was opened for (extras of the opening intent). */
    public static String alipayUserId = "";
    public static String alipayAuthCode = "";
    public static String alipayAppId = "";
    public static String alipayAccessToken = "";

    /**
     * Takes the Alipay user from the intent the app was opened with; returns whether it came from
     * Alipay (an app id is there).
     */
    public static boolean getAlipayUserInfosFromIntent(Intent intent) {
        alipayAccessToken = "";
        if (intent != null) {
            alipayUserId = intent.getStringExtra("alipay_user_id");
            alipayAuthCode = intent.getStringExtra("auth_code");
            alipayAppId = intent.getStringExtra("app_id");
        }
        return !isEmpty(alipayAppId);
    }

    /** The push service start of apps.Tools, under the name the older screens call. */
    public static void startPushService(Context context, boolean restart) {
        Tools.startPushService(context, restart);
    }

    /** Offers to call the service line; afterCall runs once the call is placed. */
    public static void showCustomerCallDlg(final Context context, final Runnable afterCall) {
        new android.app.AlertDialog.Builder(context)
                .setTitle("客服电话")
                .setMessage("拨打机票服务热线：010-55501234")
                .setPositiveButton("拨打电话", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        DialPhone.dial(context, "010-55501234");
                        if (afterCall != null) {
                            afterCall.run();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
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
     * Takes the fare trend's answer (getFlightWithQushi: {"data": {"go", "back": [{"date":
     * "MM-dd", "year", "price"}]}}, lowest fare per day) into the route's and the return route's
     * lists.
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
                String[] md = day.optString("date").split("-");
                if (md.length != 2) {
                    continue;
                }
                DateLowestPrice price = new DateLowestPrice();
                price.year = stringToInteger(day.optString("year"));
                price.month = stringToInteger(md[0]);
                price.day = stringToInteger(md[1]);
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
