/*
 * On the broadcast, drops the in-memory and saved offsets, since they were measured against the
 * old system clock, then starts a new sync whose generation makes any sync still running discard
 * its result.
 */
package com.meituan.android.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.time.utils.SharedPreferencesUtils;

public class TimeChangeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    //系统时间变化后，旧的偏移不再有效，清除后重新同步
    ServerTime.timeOffset = 0;
    SharedPreferencesUtils.apply(context.getSharedPreferences("status", Context.MODE_PRIVATE).edit().remove("time_offset"));
    ServerTime.restoreAndSync(context);
  }
}
