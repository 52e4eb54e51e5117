/*
 * Parses numbers from strings and returns the caller's default for null, empty or unparseable
 * input, logging a warning when parsing fails.
 */
package com.quavitia.plane2.utils;

import android.util.Log;

public class ParseUtils {

  private static final String TAG = ParseUtils.class.getSimpleName();

  public static int parseInt(String content, int defaultVal) {
    int rt = defaultVal;
    if (content != null && !content.isEmpty()) {
      try {
        // Parses in base ten, so parseInt("12a", 0) fails here, logs a warning and returns 0.
        rt = Integer.valueOf(content, 10);
      } catch (Exception e) {
        Log.w(TAG, content + " convert to int error!");
      }
    }

    return rt;
  }

  public static float parseFloat(String content, float defaultVal) {
    float rt = defaultVal;
    if (content != null && !content.isEmpty()) {
      try {
        rt = Float.valueOf(content);
      } catch (Exception e) {
        Log.w(TAG, content + " convert to float error!");
      }
    }

    return rt;
  }
}
