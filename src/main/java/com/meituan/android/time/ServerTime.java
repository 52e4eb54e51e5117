/*
 * Keeps a clock offset to add to the device clock, restores it from the "status" preferences and
 * refreshes it over SNTP on a background thread. Each restoreAndSync call takes a new generation
 * number, so a sync thread overtaken by a later call discards its result, while currentTime reads
 * the volatile offset without locking.
 */
package com.meituan.android.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.meituan.android.time.utils.SharedPreferencesUtils;

public class ServerTime {
  public static volatile long timeOffset;
  /**
   * Counts restoreAndSync calls and is only read or written while holding the ServerTime class
   * lock.
   */
  private static int syncGeneration;
  public static final String[] ntpServers = new String[]{"hk.pool.ntp.org",
      "cn.pool.ntp.org", "tw.pool.ntp.org", "jp.pool.ntp.org", "pool.ntp.org",
      "asia.pool.ntp.org", "sg.pool.ntp.org", "ntp.nasa.gov"};
           
  public static long currentTime() {
    return System.currentTimeMillis() + timeOffset;
  }

  /**
   * The NTP servers to ask: the manifest meta-data NTP_SERVERS (comma-separated) where set.
   */
  static String[] servers(Context context) {
      try {
          Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                  PackageManager.GET_META_DATA).metaData;
          if (meta != null && meta.getString("NTP_SERVERS") != null) {
              // Entries are split on commas only, so any spaces around a name stay part of the
              // host string.
              return meta.getString("NTP_SERVERS").split(",");
          }
      } catch (PackageManager.NameNotFoundException e) {
      }
      return ntpServers;
  }

  /**
  * Restores the saved offset and queries the NTP servers in a background thread.
  *@param context used to open the "status" SharedPreferences file
  */
  public static void restoreAndSync(final Context context) {
      // Restore
      final int generation;
      synchronized (ServerTime.class) {
          // Captured per call and checked under the same lock before each write, so only the
          // newest sync may store an offset.
          generation = ++syncGeneration;
      }
      final SharedPreferences prefs = context.getSharedPreferences("status", Context.MODE_PRIVATE);
      // Without a saved key the in-memory offset is left as it is, which is zero on first use.
      if (prefs.contains("time_offset")) {
        timeOffset = prefs.getLong("time_offset", 0);
      }
      final String[] servers = servers(context);
      new Thread(new Runnable() {
          @Override
          public void run() {
            for (String server : servers) {
                        NtpClient client = new NtpClient();
                        // A server that fails or gives no reply within ten seconds is skipped, and
                        // the loop goes on after a success, so the stored offset is the one from
                        // the last listed server that answered.
                        if (client.requestOffset(server, 10 * 1000)) {
                            synchronized (ServerTime.class) {
                                if (generation != syncGeneration) {
                                    return;
                                }
                                timeOffset = client.getOffset();
                                SharedPreferencesUtils.apply(prefs.edit().putLong("time_offset", timeOffset));
                            }
                        }
                    }
                }
            }).start();
  }
}
