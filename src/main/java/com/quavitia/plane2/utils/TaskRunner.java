/*
 * Runs UiCallbackRunnable work on a new background thread and delivers each onFinished to the UI
 * thread through the activity. runTask and runTasksWithDialog use SingleTaskThread, which runs
 * only the task at the head of the queue, while runTasksWithProgress uses SerialTaskThread, which
 * drains the whole queue in order. Either thread then hides the activity's loading overlay if it
 * is showing.
 */
package com.quavitia.plane2.utils;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.view.LoadingToastView;

/**
 * 使用本类运行耗时的后台任务
 */
public class TaskRunner {
  /**
   * 使用本类运行单个耗时的后台任务
   */
  public static void runTask(BaseActivity activity, UiCallbackRunnable aRunnable) {
    Queue<UiCallbackRunnable> queue = new LinkedBlockingQueue<UiCallbackRunnable>();
    queue.add(aRunnable);

    // A single task runs without any loading view.
    runTasksWithDialog(activity, queue, Boolean.FALSE, null);
  }
  /**
   * 使用本类运行单个耗时的后台任务
   */
  public static void runTasksWithDialog(BaseActivity activity, Queue<UiCallbackRunnable> queue, boolean showLoading, String loadingMsg) {
    if (showLoading) {
      LoadingToastView loadingToastView = new LoadingToastView(activity);
      loadingToastView.setContent(loadingMsg);
      loadingToastView.showCommonStyle();
    }
    new SingleTaskThread(activity, queue).start();
  }


  public static void runTasksWithProgress(BaseActivity activity, Queue<UiCallbackRunnable> queue, boolean showLoading, String loadingMsg) {
    if (showLoading) {
      activity.showLoading(loadingMsg);
    }
    new SerialTaskThread(activity, queue).start();
  }

  /**
   * 单次执行的耗时任务
   */
  private static class SingleTaskThread extends Thread {
    private BaseActivity activity;
    private Queue<UiCallbackRunnable> tasks;

    public SingleTaskThread(BaseActivity activity, Queue<UiCallbackRunnable> tasks) {
      super();
      this.activity = activity;
      this.tasks = tasks;
    }

    @Override
    public void run() {
        final UiCallbackRunnable aTask = tasks.peek();
        // run executes on this background thread, and only onFinished and the overlay check are
        // posted to the UI thread.
        aTask.run();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            aTask.onFinished();
              if (activity.isOverlayShowing()) {
                  activity.hideLoading();
              }
          }
        });
        // The task leaves the queue after its callback is posted, which may be before onFinished
        // has run.
        tasks.poll();
    }
  }

  private static class SerialTaskThread extends Thread {
    private BaseActivity activity;
    private Queue<UiCallbackRunnable> tasks;

    public SerialTaskThread(BaseActivity activity, Queue<UiCallbackRunnable> tasks) {
      super();
      this.activity = activity;
      this.tasks = tasks;
    }

    @Override
    public void run() {
      while (!tasks.isEmpty()) {
        final UiCallbackRunnable aTask = tasks.peek();
        // Tasks run one after another, so a task may rely on the effects of earlier ones, and the
        // posted onFinished callbacks keep queue order.
        aTask.run();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            aTask.onFinished();
          }
        });
        tasks.poll();
      }

      // This is posted after every onFinished, so the overlay hides only once all the callbacks
      // have run.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (activity.isOverlayShowing()) {
                activity.hideLoading();
            }
        }
      });
    }
  }

}
