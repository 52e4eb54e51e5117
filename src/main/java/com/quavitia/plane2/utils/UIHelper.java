/*
 * Starts activities from whichever context is available, preferring the resumed BaseActivity and
 * falling back to the MainApplication instance. It also reads back start parameters that were
 * packed into one nested Bundle under the extra "activityParam". startActivity(Class, Bundle)
 * builds the Intent and hands it to startActivity(Intent), which makes the same
 * resumed-or-application choice again.
 */
package com.quavitia.plane2.utils;

import android.content.Intent;
import android.os.Bundle;

import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.ui.activity.BaseActivity;

/**
 * activity跳转类
 */
public class UIHelper {


    /**
     * 启动一个Activity
     * @param activityClass 被启动的activity对象
     * @param param 参数（KEY唯一，不要重复）
     */
    public static void startActivity(Class<?> activityClass, Bundle param) {

        BaseActivity resumedActivity = BaseActivity.getResumedActivity();
        Intent intent = null;
        //如果找不到当前前台activity，则使用全局的context来启动activity
        if(resumedActivity != null) {
            intent = new Intent(BaseActivity.getResumedActivity(), activityClass);
        }else {
            intent = new Intent(MainApplication.getInstance(), activityClass);
        }
        // The whole Bundle travels as one nested extra, and getRequestParam looks keys up inside
        // it.
        intent.putExtra("activityParam", param);
        startActivity(intent);
    }

    /**
     * 根据key，从一个activity的param中，获取值
     * @param key 参数的key
     * @param valueDefault 默认值
     * @return 返回一个Activity启动时，传进来的参数
     */

    @SuppressWarnings("unchecked")
    public static <T> T getRequestParam(String key, T valueDefault) {
        T value = valueDefault;
        // Reads from the created activity, not the resumed one that is used for starting.
        BaseActivity activity = BaseActivity.getCreatedActivity();
        if(activity != null) {
            Bundle bundle = (activity.getIntent() != null && activity.getIntent().getExtras() != null)
                    ? activity.getIntent().getExtras().getBundle("activityParam") : null;
            if(bundle != null && bundle.containsKey(key)){
                // A key stored with a null value returns null, not valueDefault. The cast is
                // unchecked, so a value of another type fails with ClassCastException only where
                // the caller uses it.
                value = (T) bundle.get(key);
            }
        }
        return value;
    }

    /**
     * 启动一个Activity
     * @param intent make an Intent
     */
    public static void startActivity(Intent intent) {
        BaseActivity activity = BaseActivity.getResumedActivity();
        if(activity != null){
            activity.startActivity(intent);
        }else { //如果找不到当前前台activity，则使用全局的context来启动activity
            //使用application context启动activity，需要从程序外部启动新的任务
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * 寻找一个当前被启动的Activity
     * @return 返回一个Activity
     */
    public static BaseActivity getCurrStartActivity() {
        // Falls back to the resumed activity when no created one is recorded, and returns null if
        // neither exists.
        BaseActivity activity = BaseActivity.getCreatedActivity();
        if(activity == null) {
            activity = BaseActivity.getResumedActivity();
        }
        return activity;
    }
}
