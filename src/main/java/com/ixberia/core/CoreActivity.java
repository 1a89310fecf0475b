/*
 * Base activity that records its lifecycle stage, listens for the app's UI event broadcast and can
 * close itself after a delay. onCreate registers a receiver that first copies the broadcast's
 * message0-message5 extras into mBroadcastParameters and then passes the intent to processReceive,
 * which subclasses can override. Launch extras are copied into mActivityParameters in the same
 * way. exitActivity and startTask run work on a GSTask created on demand, whose callbacks come
 * back through onTask. onDestroy unregisters the receiver, releases both lists and the task, and
 * clears mContext, which the finish paths check first.
 */
package com.ixberia.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.ixberia.core.dialog.PDialogManager;
import com.ixberia.core.task.GSTask;
import com.ixberia.core.task.GSTask.IXTaskListener;
import com.ixberia.core.task.GSTask.Task;
import com.ixberia.core.task.GSTask.TaskEvent;
import com.ixberia.core.utils.ActivityHelp;

import java.util.ArrayList;

public class CoreActivity extends Activity implements IXTaskListener {
    public static String TAG = CoreActivity.class.getCanonicalName();

    /**
     * Lifecycle stage set by the callbacks below and read by isActivity. NONE is never assigned in
     * this class, so before onCreate the field is null rather than NONE.
     */
    public static enum Status {
        NONE, // 还没创建
        CREATED, // 已经创建
        STARTED, // 显示在前台, 完全可见
        RESUMED, // 获取焦点
        PAUSED, // 暂停了 失去焦点
        STOPPED, // 界面不可见
        DESTORYED // 界面已被销毁
    }

    private Status mStatus;
    protected Context mContext;
    protected GSTask mActivityTask;
    protected IntentFilter filter = new IntentFilter();
    /**
     * After initActivityParameter this holds six entries, where index i is extra FIELD_DATAi or
     * null when that extra is absent. It is null after onDestroy.
     */
    protected ArrayList<String> mActivityParameters = new ArrayList<String>(); // Activity参数
    /**
     * Refilled from message0-message5 on every matching broadcast, so earlier values are lost. It
     * is null after onDestroy.
     */
    protected ArrayList<String> mBroadcastParameters = new ArrayList<String>(); // 广播参数

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored. Parameters are copied before processReceive so an
            // override can read them through getBroadcastParameter.
            if (UIBroadcast.INTENT_ACTION_EVENT.equals(action)) {
                initBroadcastParameter(intent);
                processReceive(intent);
            }
        }
    };

    /** 事件处理 */
    protected void processReceive(Intent intent) {
        // A missing "mainevent" extra reads as 0 and so never equals ClearActivity, which is 4.
        int mainEvent = intent.getIntExtra("mainevent", 0);
        if (CoreEvent.ClearActivity == mainEvent) {
            // mContext is set only between onCreate and onDestroy, so finish is not called on an
            // activity that is already torn down.
            if (mContext != null) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = CoreActivity.this;
        mStatus = Status.CREATED;
        filter.addAction(UIBroadcast.INTENT_ACTION_EVENT);
        // Priority 1000 places this receiver early when the event is sent as an ordered broadcast.
        filter.setPriority(1000);
        // From API 33 the three-argument form registers the receiver as not exported, so
        // broadcasts from other apps are not delivered to it. Older versions use the plain form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
        // Only launch extras are read here; mBroadcastParameters stays empty until the first
        // matching broadcast.
        initActivityParameter(getIntent()); // 只初始化Activity参数
    }

    @Override
    protected void onStart() {
        mStatus = Status.STARTED;
        super.onStart();
    }

    @Override
    protected void onResume() {
        mStatus = Status.RESUMED;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mStatus = Status.PAUSED;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mStatus = Status.STOPPED;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no broadcast can reach the handlers after the lists below are
        // set to null.
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        if (mActivityParameters != null) {
            mActivityParameters.clear();
        }
        mActivityParameters = null;
        if (mBroadcastParameters != null) {
            mBroadcastParameters.clear();
        }
        mBroadcastParameters = null;
        PDialogManager.hideProgressDialog(mContext);
        // Status is set before stopTask, so isActivity already reports false while the task shuts
        // down.
        mStatus = Status.DESTORYED;
        stopTask();
        mActivityTask = null;
        mContext = null;
        super.onDestroy();
    }

    /******************** GSTask Implements **********************/
    @Override
    public void onTask(Task task, TaskEvent taskEvent, Object... obj) {
        // Callbacks from any task other than the one held in mActivityTask are ignored, as are all
        // callbacks once onDestroy has cleared it.
        if (mActivityTask != null && mActivityTask.equalTask(task)) {
            switch (task.getTaskId()) {
            case CoreEvent.ClearActivity:
                if (taskEvent == TaskEvent.Work) {
                    try {
                        // Parameter 0 is the delay in seconds passed by exitActivity, so "3"
                        // sleeps 3000 ms. A missing or non-numeric value throws and the exception
                        // is swallowed, so no wait happens. So does a value above 2147483, whose
                        // product overflows to a negative number.
                        int iTime = Integer.valueOf(task.getParameter().get(0));
                        Thread.sleep(iTime * 1000);
                    } catch (Exception e) {
                    }
                } else if (taskEvent == TaskEvent.Cancel) {
                    // Finishing happens on the Cancel callback, not at the end of the sleep.
                    if (mContext != null)
                        finish();
                }
                break;
            }
        }
    }

    /** 映射Activity启动参数 */
    public void initActivityParameter(Intent intent) {
        if (mActivityParameters != null) {
            mActivityParameters.clear();
            // getStringExtra yields null for an absent key, so the list still gets six entries,
            // with null in the gaps.
            mActivityParameters.add(intent.getStringExtra(ActivityHelp.FIELD_DATA0));
            mActivityParameters.add(intent.getStringExtra(ActivityHelp.FIELD_DATA1));
            mActivityParameters.add(intent.getStringExtra(ActivityHelp.FIELD_DATA2));
            mActivityParameters.add(intent.getStringExtra(ActivityHelp.FIELD_DATA3));
            mActivityParameters.add(intent.getStringExtra(ActivityHelp.FIELD_DATA4));
            mActivityParameters.add(intent.getStringExtra(ActivityHelp.FIELD_DATA5));
        }
    }

    /** 映射广播参数 */
    public void initBroadcastParameter(Intent intent) {
        if (mBroadcastParameters != null) {
            mBroadcastParameters.clear();
            mBroadcastParameters.add(intent.getStringExtra("message0"));
            mBroadcastParameters.add(intent.getStringExtra("message1"));
            mBroadcastParameters.add(intent.getStringExtra("message2"));
            mBroadcastParameters.add(intent.getStringExtra("message3"));
            mBroadcastParameters.add(intent.getStringExtra("message4"));
            mBroadcastParameters.add(intent.getStringExtra("message5"));
        }
    }

    public ArrayList<String> getActivityParameter() {
        return mActivityParameters;
    }

    public ArrayList<String> getBroadcastParameter() {
        return mBroadcastParameters;
    }

    public Status get_status() {
        return mStatus;
    }

    public boolean isActivity() {
        // A null status before onCreate counts as active, as do NONE, CREATED, STARTED and
        // RESUMED.
        if (mStatus == Status.DESTORYED || mStatus == Status.PAUSED || mStatus == Status.STOPPED)
            return false;
        else
            return true;
    }

    protected void makeText(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /** 启动超时退出Activity */
    protected void exitActivity(int iSecond) {
        // The delay travels as a string because startTask takes only strings, and onTask parses it
        // back. For example, exitActivity(5) starts task ClearActivity with "5".
        startTask(CoreEvent.ClearActivity, iSecond + "");
    }

    protected void startTask(int eventId, String... parameter) {
        // The GSTask is created once and reused by later calls. This activity is its listener, so
        // results arrive in onTask.
        if (mActivityTask == null) {
            mActivityTask = new GSTask();
            mActivityTask.setIXTaskListener(this);
        }
        mActivityTask.startTask(eventId, parameter);
    }

    /** 停止任务 */
    protected void stopTask() {
        // This only stops the task; the instance is kept for the next startTask until onDestroy
        // sets it to null.
        if (mActivityTask != null)
            mActivityTask.stopTask();
    }

}
