/*
 * Runs ProgressJob work on a new background thread for an activity, optionally showing a loading
 * view first. Each job's run executes on the worker, its runAfterOnUI is posted to the UI thread,
 * and the overlay is then hidden if the activity reports it showing. ProgressThread handles only a
 * queue's head, while BatchProcessJobTask works through every job in order.
 */
package com.quavitia.plane2.utils;

import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.view.LoadingToastView;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ProgressJobUtil {
	
	/**
	 * 基于某一个activity执行一个耗时操作，在耗时期间显示loadingProgress
	 * 如耗时操作中完成了可以显示在ui上的操作则可以在接口中实现
	 * @param activity:
	 * @param progressJob: 
	 * @param loadingText
	 */
	public static void doProgressTask(BaseActivity activity, ProgressJob progressJob,String loadingText) {
		// Wraps the single job in a one-item queue so it can share the queue-based path.
		Queue<ProgressJob> jobQueue = new LinkedBlockingQueue<ProgressJob>();
		jobQueue.add(progressJob);
		ProgressJobUtil.doProgressTask(activity, jobQueue,true,loadingText);
	}
	
	public static void doProgressTaskInBackground(BaseActivity activity, ProgressJob progressJob) {
		Queue<ProgressJob> jobQueue = new LinkedBlockingQueue<ProgressJob>();
		jobQueue.add(progressJob);
		ProgressJobUtil.doProgressTask(activity, jobQueue, false,null);
	}
	
	public static void doProgressTaskInBackground(BaseActivity activity, Queue<ProgressJob> jobQueue) {
		ProgressJobUtil.doProgressTask(activity, jobQueue, false,null);
	}
	
	/**
	 * 基于某一个activity执行一个耗时操作，在耗时期间显示loadingProgress
	 * 如耗时操作中完成了可以显示在ui上的操作则可以在接口中实现
	 * @param activity,
	 * @param jobQueue:
	 * @param loadingText
	 */
	public static void doProgressTask(BaseActivity activity, Queue<ProgressJob> jobQueue, boolean isShowLoading,String loadingText) {
		if (isShowLoading){
			// This path shows a LoadingToastView, while the batch path uses the activity's own
			// showLoading.
			LoadingToastView progressContainer = new LoadingToastView(activity);
            progressContainer.setContent(loadingText);
            progressContainer.showCommonStyle();
		}
		ProgressThread pt = new ProgressThread(activity,jobQueue);
		pt.start();
	}
	
	public static void doBatchProgressTask(BaseActivity activity, Queue<ProgressJob> jobQueue, boolean isShowLoading,String loadingText) {
		if (isShowLoading) {
			activity.showLoading(loadingText);
		}
		BatchProcessJobTask pt = new BatchProcessJobTask(activity,jobQueue);
		pt.start();
	}
	
	/**
	 * 顺序处理任务
	 */
	private static class BatchProcessJobTask extends Thread{
		private BaseActivity context;
		private Queue<ProgressJob> jobQueue;
		public BatchProcessJobTask(BaseActivity context, Queue<ProgressJob> jobQueue){
			this.context = context;
			this.jobQueue = jobQueue;
		}
		
		@Override
		public void run() {
			while (!this.jobQueue.isEmpty()) {
				// peek keeps the job queued while it runs and poll removes it afterwards, so
				// isEmpty stays false until the job is done.
				final ProgressJob job = this.jobQueue.peek();
				job.run();
				// The UI callback is posted but not awaited, so the next job's run can start
				// before this runAfterOnUI executes.
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						job.runAfterOnUI();
					}
				});
				this.jobQueue.poll();
			}
			// This is posted from the same thread after every job callback, so loading is hidden
			// after those callbacks run, and an empty queue just hides it.
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (context.isOverlayShowing()) {
						context.hideLoading();
					}
				}
			});
		}
	}
	
	/**
	 * 一次只运行一个任务
	 */
	private static class ProgressThread extends Thread {
		private BaseActivity context;
		private Queue<ProgressJob> jobQueue;
		
		public ProgressThread(BaseActivity context,Queue<ProgressJob> jobQueue){
			this.context = context;
			this.jobQueue = jobQueue;
		}
		
		@Override
		public void run() {
			// Only the head job runs and later jobs stay queued, so the queue must not be empty.
			final ProgressJob job = this.jobQueue.peek();
			job.run();
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					job.runAfterOnUI();
					if (context.isOverlayShowing()) {
						context.hideLoading();
					}
				}
			});
			jobQueue.poll();
		}
	}
}
