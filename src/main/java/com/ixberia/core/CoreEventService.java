/*
 * Singleton base for background event handling that runs GSTask work and reports its phases as UI
 * event broadcasts. initConfig stores the context, makes sure the parameter list and the GSTask
 * exist, and registers a receiver on that context; releaseData undoes all of this. Incoming
 * broadcasts reach processReceive, which either releases everything, stops the running task, or
 * stores message0-message5 as parameters. onTask filters task callbacks to the active task type
 * and turns them into Before, Cancel or Update events.
 */
package com.ixberia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.ixberia.core.task.GSTask;
import com.ixberia.core.task.GSTask.IXTaskListener;
import com.ixberia.core.task.GSTask.Task;
import com.ixberia.core.task.GSTask.TaskEvent;

import java.util.ArrayList;

public class CoreEventService implements IXTaskListener {
    /**
     * Static, so it is shared by every instance and subclass. A value of 0 (CoreEvent.CoreEvent)
     * means no type is selected, and onTask then lets every task id through.
     */
    protected static int mCurrentTaskType = 0;
    public static Object mCoreEventService = null;
    protected GSTask mCoreTask;
    protected Context mContext;
    protected BroadcastReceiver mBroadcastReceiver;
    protected ArrayList<String> mParameters = new ArrayList<String>(); // 广播参数

    /**
     * Creates the instance on the first call; later calls return the same one, cast back from
     * Object.
     */
    public static CoreEventService getInstance() {
        if (mCoreEventService == null)
            mCoreEventService = new CoreEventService();
        return (CoreEventService) mCoreEventService;
    }

    public void initConfig(Context context) {
        // Must be set before onInitBroadcast, which registers the receiver on this context.
        mContext = context;
        // Recreates the list after releaseData has set it to null, so the service can be
        // configured again.
        if (mParameters == null)
            mParameters = new ArrayList<String>();
            onInitLocTask();
        onInitBroadcast();
    }

    public void releaseData() {
        // Unregisters only when a receiver is held, so a second releaseData call does not
        // unregister again.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        // Runs while mContext is still set, because stopTask may send a Cancel broadcast through
        // it.
        stopTask();
        if (mParameters != null)
            mParameters.clear();
        mParameters = null;
        mContext = null;
    }

    @Override
    public void onTask(Task task, TaskEvent taskEvent, Object... obj) {
        if (mCoreTask != null && mCoreTask.equalTask(task)) {
            // Callbacks for a task already marked cancelled are dropped.
            if (task.isCancel())
                return;
            // While a type is selected, callbacks for other ids are dropped. After startTask(7), a
            // callback for task 9 is ignored until Cancel or stopTask resets the type to 0.
            if (mCurrentTaskType != CoreEvent.CoreEvent && task.getTaskId() != mCurrentTaskType)
                return;

            // Only Before, Cancel and Update are turned into broadcasts; other phases such as Work
            // pass without effect.
            if (taskEvent == TaskEvent.Before) {
                UIBroadcast.sentEvent(mContext, task.getTaskId(), CoreEvent.Before);
            } else if (taskEvent == TaskEvent.Cancel) {
                // Cancel frees the type, so a task with any id is reported afterwards. A non-empty
                // error is also shown as a toast.
                mCurrentTaskType = CoreEvent.CoreEvent;
                UIBroadcast.sentEvent(mContext, task.getTaskId(), CoreEvent.Cancel);
                if (task.getError() == null || task.getError().equals(""))
                    return;
                makeText("异常：" + task.getError());
            } else if (taskEvent == TaskEvent.Update) {
                UIBroadcast.sentEvent(mContext, task.getTaskId(), CoreEvent.Update);
            }
        }
    }

    /** 主要事件 */
    protected int getMainEvent() {
        // Returns -1 here, so unless a subclass overrides it, only CoreServiceEvent broadcasts get
        // past processReceive.
        return -1;
    }

    /** 事件处理 */
    protected void processReceive(Intent intent) {
        int mainEvent = intent.getIntExtra("mainevent", 0);
        if (this.getMainEvent() == mainEvent || CoreEvent.CoreServiceEvent == mainEvent) {
            // The "event" extra picks the action: StopEventService (3) releases everything,
            // StopCoreEventTask (5) stops the task, and any other value stores message0-message5.
            if (CoreEvent.StopEventService == intent.getIntExtra("event", 0)) {
                releaseData();
            } else if (CoreEvent.StopCoreEventTask == intent.getIntExtra("event", 0)) {
                stopTask();
            } else {
                initParameter(intent);
            }
        }
    }

    /** 子服务启动事件 */
    public void startTask(int eventId, String... parameter) {
        // The id becomes the active type before the start, so onTask filters on it from the first
        // callback. initConfig must have run first, since mCoreTask is not null-checked here.
        mCurrentTaskType = eventId;
        mCoreTask.startTask(eventId, parameter);
    }

    /** 停止子服务 */
    public void stopTask() {
        if (mCoreTask != null) {
            if (mCoreTask.isTasking()) {
                // Listeners get a Cancel for the running task's id, unless that task is already
                // marked cancelled.
                if (mCoreTask.getTask().isCancel() == false)
                    UIBroadcast.sentEvent(mContext, mCoreTask.getTask().getTaskId(), CoreEvent.Cancel);
            }
            mCoreTask.stopTask();
        }
        // The type is reset even when no task was running.
        mCurrentTaskType = CoreEvent.CoreEvent;
    }

    public GSTask getGSTask() {
        return mCoreTask;
    }

    public Context getContext() {
        return mContext;
    }

    public void onInitLocTask() {
            // Created once; later calls keep the existing GSTask and its listener.
            if (mCoreTask == null) {
                mCoreTask = new GSTask();
                mCoreTask.setIXTaskListener(this);
            }
    }

    /** 监听广播事件 子类Override */
    public void onInitBroadcast() {
        // Registers only once. releaseData clears the field, which allows registering again.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                public void onReceive(android.content.Context context, Intent intent) {
                    String action = intent.getAction();
                    if (UIBroadcast.INTENT_ACTION_EVENT.equals(action)) {
                        processReceive(intent);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(UIBroadcast.INTENT_ACTION_EVENT);
            filter.setPriority(1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mBroadcastReceiver, filter);
            }
        }
    }

    /** 映射启动参数 */
    public void initParameter(Intent intent) {
        if (mParameters != null) {
            // Stores six entries each time, with null for absent extras, and does nothing after
            // releaseData.
            mParameters.clear();
            mParameters.add(intent.getStringExtra("message0"));
            mParameters.add(intent.getStringExtra("message1"));
            mParameters.add(intent.getStringExtra("message2"));
            mParameters.add(intent.getStringExtra("message3"));
            mParameters.add(intent.getStringExtra("message4"));
            mParameters.add(intent.getStringExtra("message5"));
        }
    }

    public ArrayList<String> getParameter() {
        return mParameters;
    }

    public void makeText(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
