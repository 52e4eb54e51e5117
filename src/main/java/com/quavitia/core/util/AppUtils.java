/*
 * Static helpers for blank-string checks, dp/px conversion, uppercase MD5 hex digests and GMT+8
 * calendar values, plus static fields holding lists and a default item shared across the app.
 */
package com.quavitia.core.util;

import android.content.Context;

import com.quavitia.model.plane.bean.PlaneBean;
import com.quavitia.model.plane.bean.CardExpiry;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * AppUtils下支持方法
 *
 */
public class AppUtils {

	public static ArrayList<CardExpiry> primaryList = new ArrayList<CardExpiry>();
	public static ArrayList<CardExpiry> secondaryList = new ArrayList<CardExpiry>();
	
	public static PlaneBean defaultItem = null;
	private static PlaneBean item = null;
	
	public static boolean isEmpty(String text) {

		// Only space characters are stripped, so "  " and "NULL" count as empty while a lone tab
		// does not.
		if ((text == null) || ("".equals(text.replaceAll(" ", ""))) || "null".equals(text.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	public static int dpToPx(Context mContext, float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dp * scale + 0.5f);
    }
	
    public final static String md5Hex(String text)
    {
      char[] hexDigits = {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'A', 'B',
        'C', 'D', 'E', 'F' };
      String result = "";

      try
      {
        // Bytes come from the platform default charset. Any exception leaves the result as "".
        byte[] input = text.getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(input);
        byte[] digest = md.digest();
        int length = digest.length;
        char[] hexChars = new char[length * 2];
        int pos = 0;
        int index = 0;
        while (index < length)
        {
        int value = digest[index];
        int next = pos + 1;
        // Each digest byte becomes two uppercase hex chars, high nibble first. The shift binds
        // before the mask, so byte -1 (0xFF) gives 'F','F'.
        int high = 0xF & value >>> 4;
        hexChars[pos] = hexDigits[high];
        pos = next + 1;
        hexChars[next] = hexDigits[(value & 0xF)];
        index++;
        }
        result = new String(hexChars);
      }
      catch (Exception e)
      {
      }
      return result;
    }
    
    /**
     * Get GMT+8 TimeZone instance for the current application
     * 
     * @return 
     * 			Instance of TimeZone
     */
	public static TimeZone getGmt8TimeZone() {
		return TimeZone.getTimeZone("GMT+8");
	}
	
    /**
     * 以本地日期构造GMT+8时区的当天零点
     */
	public static Calendar getTodayMidnight() {
		// Only year, month and day are read in the device's default zone. They are then set on a
		// GMT+8 calendar at 00:00:00.000, giving GMT+8 midnight of the local date.
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance(getGmt8TimeZone());
		
        cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
		
		return cal;
	}

	public static int px2dp(Context mContext, float px) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Inverse of dpToPx with the same rounding: 5px at density 1.5 is 3.33, plus 0.5 truncates
		// to 3.
		return (int) (px / scale + 0.5f);
	}
}
