package com.ixberia.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one task at a time. The listener gets Before, then Work on a thread of its own, then
 * Cancel once the work has returned, whether it ran to the end or was stopped; Before and Cancel
 * come on the main thread. Stopping only marks the task: the work sees it through isCancel().
 */
public class GSTask {

	public static enum TaskEvent {
		Before, Work, Update, Cancel
	}

	public static interface IXTaskListener {
		public void onTask(Task task, TaskEvent taskEvent, Object... obj);
	}

	public static class Task {
		private int mTaskId;
		private List<String> mParameter = new ArrayList<String>();
		private volatile boolean mCancel = false;
		private volatile boolean mFinished = false;
		private volatile String mError;

		public Task(int taskId, String... parameter) {
			mTaskId = taskId;
			for (String p : parameter)
				mParameter.add(p);
		}

		public int getTaskId() {
			return mTaskId;
		}

		public List<String> getParameter() {
			return mParameter;
		}

		/** True once stopTask (or a newer startTask) has ended this task. */
		public boolean isCancel() {
			return mCancel;
		}

		/** What the work threw, or null. */
		public String getError() {
			return mError;
		}
	}

	private IXTaskListener mIXTaskListener;
	private Task mTask;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public GSTask() {
	}

	public void setIXTaskListener(IXTaskListener listener) {
		mIXTaskListener = listener;
	}

	public void startTask() {
		startTask(0);
	}

	/** Stops the task running, if any, and starts a new one. */
	public void startTask(int taskId, String... parameter) {
		stopTask();
		final Task task = new Task(taskId, parameter);
		mTask = task;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runTask(task);
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					runTask(task);
				}
			});
		}
	}

	public void stopTask() {
		if (mTask != null)
			mTask.mCancel = true;
	}

	/** True from startTask until the task is stopped or its Cancel has been sent. */
	public boolean isTasking() {
		return mTask != null && !mTask.mCancel && !mTask.mFinished;
	}

	public Task getTask() {
		return mTask;
	}

	public boolean equalTask(Task task) {
		return mTask != null && mTask == task;
	}

	private void runTask(final Task task) {
		if (!task.mCancel)
			onTask(task, TaskEvent.Before);
		if (task.mCancel) {
			finishTask(task);
			return;
		}
		new Thread() {
			public void run() {
				try {
					onTask(task, TaskEvent.Work);
				} catch (Exception e) {
					task.mError = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				mHandler.post(new Runnable() {
					public void run() {
						finishTask(task);
					}
				});
			}
		}.start();
	}

	private void finishTask(Task task) {
		task.mFinished = true;
		onTask(task, TaskEvent.Cancel);
	}

	private void onTask(Task task, TaskEvent taskEvent) {
		if (mIXTaskListener != null)
			mIXTaskListener.onTask(task, taskEvent);
	}
}
