/*
 * Starts activities and hands them parameters through one Bundle stored under the "activityParam"
 * extra. startActivity2 wraps the Bundle and starts the activity from the resumed BaseActivity
 * when there is one, and otherwise from the application in a new task. getParam reads a value back
 * from the Bundle of the most recently created BaseActivity.
 */
package com.quavitia.plane2.utils;

import android.content.Intent;
import android.os.Bundle;

import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.ui.activity.BaseActivity;

/**
 * Activity导航类,方便Activity间传递参数以及管理启动流程控制等
 */
public class ActivityNavigator {

  /**
   * 启动Activity2,如果当前已有Activity为前台Activity,该Activity将成为当前Activity的子Activity
   */
  public static void startActivity2(Class<?> activityClass, Bundle param) {
    Intent intent;
    if (BaseActivity.getResumedActivity() != null) {
      intent = new Intent(BaseActivity.getResumedActivity(), activityClass);
    } else {  //没有前台Activity时使用Application
      intent = new Intent(MainApplication.getInstance(), activityClass);
    }

    intent.putExtra("activityParam", param);

    startActivityIntent(intent);
  }

  /**
   * Returns defaultVal when there is no created activity, no extras, no Bundle or no such key. The
   * cast is unchecked, so T must match the type that was stored.
   */
  public static <T> T getParam(String name, T defaultVal) {
    BaseActivity currActivity = BaseActivity.getCreatedActivity();
    if (currActivity == null) {
      return defaultVal;
    }

    Bundle param = null;
    if(currActivity.getIntent() != null && currActivity.getIntent().getExtras() != null){
      param = currActivity.getIntent().getExtras().getBundle("activityParam");
    }

    if (param != null && param.containsKey(name)) {
      return (T) param.get(name);
    }

    return defaultVal;
  }

  public static void startActivityIntent(Intent intent) {
    BaseActivity currActivity = BaseActivity.getResumedActivity();
    if (currActivity != null) {
      currActivity.startActivity(intent); //当前有Activity,由其启动
    } else {
      // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from the Application context
      // rather than from an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //当前没有Activity,以新任务启动
      MainApplication.getInstance().startActivity(intent);
    }
  }

  /**
   * 获取当前正在显示的Activity
   */
  public static BaseActivity getCurrentActivity() {
    // The created activity is preferred, and the resumed one is used only when no created activity
    // exists.
    BaseActivity currActivity = BaseActivity.getCreatedActivity();
    if(currActivity == null){
      currActivity = BaseActivity.getResumedActivity();
    }

    return currActivity;
  }
}
