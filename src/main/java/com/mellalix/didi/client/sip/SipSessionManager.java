/*
 * Keeps one shared set of SIP call sessions keyed by phone number and moves each one through
 * ConnectSip, ConnectOther, ConnectSuccess and ConnectOver. Call-state callbacks from the SIP
 * stack arrive in onSipSessionState, while a background GSTask polls the sessions about once a
 * second to register, redial or time them out. Finished sessions are written to the system call
 * log and removed, and a single notification mirrors the current call. initConfig must run first,
 * because it supplies the context, ring manager, notification manager, task and call-log helper
 * that the other methods rely on.
 */
package com.mellalix.didi.client.sip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.normetix.api.SipUri;
import com.normetix.core.SipManager;
import com.normetix.core.SipPjsuaSession;
import com.normetix.core.SipRingManager;
import com.normetix.core.SipSession;
import com.normetix.data.SipCallSessionImpl;
import com.normetix.data.SipProfile;
import com.ixberia.core.db.SystemCallLogOperate;
import com.ixberia.core.http.GSNetwork;
import com.ixberia.core.task.GSTask;
import com.ixberia.core.utils.ActivityHelp;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.service.SipCoreService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SipSessionManager implements GSTask.IXTaskListener, SipPjsuaSession.IXSipSessionChangeListener {

	private static String TAG = SipSessionManager.class.getCanonicalName();
	/**
	 * Non-null only between initConfig and releaseConfig; onTask ignores events from any other
	 * task.
	 */
	private GSTask mSipSessionTask;

	private Context mContext;
	private SipRingManager mSipRingManager;
	private PowerManager.WakeLock mWakeLock;
	private SystemCallLogOperate mSystemCallLogOperate;

	/**
	 * Handed to SipManager on each task Before event, so it must be set before the task starts to
	 * take effect.
	 */
	public SipCoreService.SipStatusListener mSipStatusListener;
	protected NotificationManager mNotifManager;

	private static SipSessionManager mThis = null;

	/**
	 * Live list; adds and removes go through methods synchronized on this manager, and loops
	 * iterate copySipSessions snapshots.
	 */
	private LinkedList<SipSession> mSipSessions = new LinkedList<SipSession>();

	/**
	 * After releaseConfig a fresh manager is created here, and it needs initConfig again.
	 */
	public static SipSessionManager getInstance() {
		if (mThis == null)
			mThis = new SipSessionManager();
		return mThis;
	}

	/** 初始化全局配置 **/
	public void initConfig(Context context) {
		this.mContext = context;
		SipManager.getInstance().initConfig(mContext);
		// Codecs are restricted before the stack starts, and the listener is registered so that
		// call states reach onSipSessionState.
		SipManager.getInstance().addAudioCodesForOnlyUse("G729/8000/1", "GSM/8000/1", "speex/8000/1", "SILK/8000/1", "PCMU/8000/1");
		SipManager.getInstance().startSipStack();
		SipManager.getInstance().setIXSipSessionChangeListener(this);

		mSipRingManager = new SipRingManager(mContext);
		mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// showCallNotification posts to this channel id.
		mNotifManager.createNotificationChannel(new NotificationChannel(NOTIF_CHANNEL_ID, "通话", NotificationManager.IMPORTANCE_HIGH));
		// The task is reused if initConfig runs again on the same instance.
		if (mSipSessionTask == null) {
			mSipSessionTask = new GSTask();
			mSipSessionTask.setIXTaskListener(this);
		}
		mSystemCallLogOperate = new SystemCallLogOperate();
		mSystemCallLogOperate.initConfig(mContext);
	}

	/** 释放全局配置 **/
	public void releaseConfig() {
		// Stops the polling task before clearing the lists its loop reads.
		if (mSipSessionTask != null)
			mSipSessionTask.stopTask();
		mSipSessionTask = null;
		mOverSessions.clear();
		mSipSessions.clear();
		mThis = null;
		mSystemCallLogOperate = null;
		mSipStatusListener = null;
		cancelCallNotification();
	}

	@Override
	public void onTask(GSTask.Task task, GSTask.TaskEvent state, Object... params) {
		if (mSipSessionTask != null && mSipSessionTask.equalTask(task)) {
			if (state == GSTask.TaskEvent.Work) {
				try {
					// currUserProfile must be set before the task starts, or this line throws and
					// the run ends in the catch block.
					Thread.sleep(2 * 1000);
					// 如果当前是未注册的sip账户，则添加
					if (SipManager.getInstance().isSipUnregisterByAccountId(currUserProfile.getAccId())) {
						SipManager.getInstance().addAccount(currUserProfile);
					}
					// 连续空闲（无通话、无session）的轮询次数
					int nNumber = 0;
					while (true) {
						Thread.sleep(1 * 1000);
						if (task.isCancel() || nNumber > 20)
							return;
						Log.d("sip", "onTask ... getSipSesions");
						if (SipManager.getInstance().getActiveCallInProgress() != null || !getSipSessions().isEmpty()) {
							// Snapshot iteration lets the callback thread add or remove sessions
							// meanwhile; without it the loop could throw
							// ConcurrentModificationException.
							for (SipSession sipSession : copySipSessions()) {
								if (!GSNetwork.isConnect(mContext)) {
									// The session is only marked here; it is collected by the
									// ConnectOver branch on the next pass.
									sipSession.setCallStatus(SipSession.CallStatus.ConnectOver);
									continue;
								}
								if (sipSession.getCallStatus() == SipSession.CallStatus.ConnectSip) {// 当前连接到sip服务器的状态
									// One pass is about one second, so the session gives up after
									// about 50 s if the account stays unregistered; once the
									// account is registered it moves to ConnectOther on the same
									// pass.
									sipSession.connectSipIncrementing();
									if (SipManager.getInstance().isSipUnregisterByAccountId(currUserProfile.getAccId())) {
										if (sipSession.getConnectSipCount() >= 50) {// 长时间没有连接上sip服务器，就不再继续重连了
											sipSession.setCallStatus(SipSession.CallStatus.ConnectOver);
										}
									} else {// 如果sip服务器已经连接上，则连接对方状态
										sipSession.setCallStatus(SipSession.CallStatus.ConnectOther);
									}
								} else if (sipSession.getCallStatus() == SipSession.CallStatus.ConnectOther) {// 已经连接到sip服务器的状态
									// The session gives up after about 56 passes. An outgoing call
									// is redialled at counts 1, 9, 17, 25, 33, 41 and 49 (seven
									// tries) whenever no call exists or the last one has ended.
									sipSession.connectOtherIncrementing();
									if (sipSession.getConnectOtherCount() >= 56) {// 如果连接对方长时间没有反应，则通话结束
										sipSession.setCallStatus(SipSession.CallStatus.ConnectOver);
									} else if (sipSession.getCallType() == SipSession.CallType.OutgoCall && sipSession.getConnectOtherCount() % 8 == 1
											&& (sipSession.getSipCallSessionImpl() == null || sipSession.getSipCallSessionImpl().isAfterEnded())) {// 如果当前的操作是去电且没有通话，拨打对方的号码
										SipManager.getInstance().makeAudioCall(sipSession.getNumber(), currUserProfile.getAccId());
									}
								} else if (sipSession.getCallStatus() == SipSession.CallStatus.ConnectSuccess) {// 当前连接成功对方状态
								} else if (sipSession.getCallStatus() == SipSession.CallStatus.ConnectOver) {
									// Marking the session inactive lets inputCallLog write it;
									// removal waits until after the loop, so the snapshot is not
									// changed mid-iteration.
									sipSession.setActivity(false);
									mOverSessions.add(sipSession);
									mCodesString = null;
								}
							}
						} else {
							nNumber += 1;
							continue;
						}
						for (int i = 0; i < mOverSessions.size(); i++) {
							// inputCallLog skips sessions already logged by the end-state
							// callback, so each call is logged once.
							inputCallLog(mOverSessions.get(i));
							delSipSession(mOverSessions.get(i));
						}
						mOverSessions.clear();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (state == GSTask.TaskEvent.Before) {
				// Before event: resets per-run state before Work starts.
				SipManager.getInstance().setISipStatusListener(mSipStatusListener);
				mOverSessions.clear();
				mCodesString = null;
			} else if (state == GSTask.TaskEvent.Cancel) {
				// Cancel drops every tracked session.
				getSipSessions().clear();
				mCodesString = null;
			}
		}
	}

	/** 当前使用的sip账号 **/
	public static SipProfile currUserProfile;

	/**
	 * Last invState per call id. SparseIntArray.get returns 0 for an unknown id, so a first
	 * callback of state 0 for a new call counts as a repeat.
	 */
	private final SparseIntArray mLastSessionStates = new SparseIntArray();
	private String mCodesString;

	/**
	 * 呼叫状态改变
	 */
	@Override
	public boolean onSipSessionState(int invState, SipCallSessionImpl session, String errorInfo) {
		// Ignores a repeat of the last state seen from the same call.
		if (mLastSessionStates.get(session.getCallId()) == invState)
			return false;
		// The state is recorded before handling, so the next duplicate is dropped even if handling
		// returns early.
		mLastSessionStates.put(session.getCallId(), invState);
		String number = session.getRemoteContact();
		// Reduced to the bare number so it matches numbers passed to makeSipSession.
		number = SipUri.getDisplayedSimpleContact(number);
		SipSession sipSession = hasSipSessionByNumber(number);
		// Every state except 5 stops the ringtone; state 1 stops it and then starts it again
		// below.
		if (invState != 5)
			mSipRingManager.stopRingtone();
		// An incoming call for a number already connected returns true untouched; any other
		// same-number session is replaced by a fresh incoming one in ConnectOther.
		if (invState == 1) {// 来电
			if (sipSession != null && sipSession.getCallStatus() == SipSession.CallStatus.ConnectSuccess) {
				Log.d("sip", "return true ... ");
				return true;
			}
			if (sipSession != null) {
				Log.d("sip", "del sipsession ... ");
				delSipSession(sipSession);
			}
			sipSession = new SipSession(number, SipSession.CallType.IncomeCall);
			sipSession.setRingTime(System.currentTimeMillis());
			sipSession.setCallStatus(SipSession.CallStatus.ConnectOther);
			sipSession.setActivity(true);
			Log.d("sip", "onSipSession before... mSipSessions.size():" + mSipSessions.size());
			synchronized (this) {
				getSipSessions().add(sipSession);
			}
			Log.d("sip", "onSipSession after ... mSipSessions.size():" + mSipSessions.size());
			ActivityHelp.jumpToNewActivity(mContext, SipCallStatus.class, number);
			Log.d("sip", "jump after ... mSipSessions.size():" + mSipSessions.size());
			mSipRingManager.playRingtone();
			// Screen-bright lock; states 3, 0, 6 and 7 release it.
			getWakeLock().acquire();
		} else if (invState == 2) {

		} else if (invState == 5) {// 如果对方正在振铃，则对方状态为连接成功，已拨电状态为振铃
			if (sipSession == null)
				return false;
			sipSession.setRingTime(System.currentTimeMillis());
			// With no in-call time yet, this ConnectSuccess shows as ringing in the notification.
			sipSession.setCallStatus(SipSession.CallStatus.ConnectSuccess);
		} else if (invState == 3) {// 如果建立可以连接了
			if (getWakeLock().isHeld()) {
				getWakeLock().release();
			}
			if (sipSession == null)
				return false;
			// Set only once, so inputCallLog measures duration from the first answer.
			if (sipSession.getInCallTime() == 0)// 当进入此方法建立了通话的时候，第一次进入，记录此时的时间，以后更新状态的时候都不再更新此时的时间，只到结束重新变量时间
				sipSession.setInCallTime(System.currentTimeMillis());
			sipSession.setCallStatus(SipSession.CallStatus.ConnectSuccess);
		} else if (invState == 0 || invState == 6 || invState == 7) {// 通话结束
			if (getWakeLock().isHeld()) {
				getWakeLock().release();
			}
			if (sipSession == null)
				return false;
			sipSession.setCallStatus(SipSession.CallStatus.ConnectOver);
			sipSession.setActivity(false);
			// The session is already inactive, so the log is written now; the polling loop removes
			// it later.
			inputCallLog(sipSession);
		}
		if (invState != 3) {
			mCodesString = null;
		}
		if (sipSession != null) {
			// Stores the latest call object, which the polling loop checks with isAfterEnded
			// before redialling.
			sipSession.setSipCallSessionImpl(session);
			sipSession.onISipSessionStatusListener();
			if (invState == 0 || invState == 6 || invState == 7) {
				cancelCallNotification();
			} else {
				showCallNotification(sipSession);
			}
		}
		// Returns false for every case except the already-connected incoming call.
		return false;
	}

	@Override
	public void onSipMediaStateChange() {
	}

	/**
	 * Synchronized so that the callback and the polling thread cannot both log the same session.
	 */
	private synchronized void inputCallLog(SipSession sipSession) {
		// The notification is cancelled even when nothing is logged.
		cancelCallNotification();
		if (sipSession == null || sipSession.isSessionCallLog() || sipSession.isActivity())// 当前通话如果需要保存log就保存
			return;
		// 2: 去电, 3: 未接来电, 1: 已接来电
		int callType = 2;
		long callDir = 0;
		if (sipSession.getCallType() == SipSession.CallType.IncomeCall) {
			if (sipSession.getInCallTime() == 0)
				callType = 3;
			else
				callType = 1;
		}
		if (sipSession.getInCallTime() != 0) {
			// For example, an incoming call answered 90,500 ms before it ends gives callType 1 and
			// callDir 90 seconds.
			callDir = (System.currentTimeMillis() - sipSession.getInCallTime()) / 1000;
		}
		try {
			mSystemCallLogOperate.insertEotuCallLog(callType, sipSession.getNumber(), "", sipSession.getEstablishTime(),
					callDir);
		} catch (Exception e) {
			// A failed insert is only printed; the session is still flagged below, so it is not
			// retried.
			e.printStackTrace();
		}
		sipSession.setSessionCallLog(true);
	}

	/**
	 * 新建一个session准备呼叫
	 */
	public SipSession makeSipSession(String number, SipSession.CallType callType) throws Exception {
		Log.i(TAG, "makeSipSession");
		SipSession sipSession = null;
		if (TextUtils.isEmpty(number))
			throw new Exception("无效号码…");
		if (callType == null)
			throw new Exception("拨打出错");
		SipSession s = hasSipSessionByNumber(number);
		if (s != null) {
			if (s.getCallType() == SipSession.CallType.IncomeCall && s.getCallStatus() == SipSession.CallStatus.ConnectSuccess) {// 当前处于来电接听的状态
				return sipSession;
			} else if (s.getCallType() == SipSession.CallType.OutgoCall && s.getCallStatus() != SipSession.CallStatus.ConnectOver) {// 当前处于去电拨打中或者通话中的状态
				return sipSession;
			}
			delSipSession(s);
		}
		sipSession = new SipSession(number, callType);
		sipSession.setCallStatus(SipSession.CallStatus.ConnectSip);// 首先当前处于连接sip服务器
		Log.d("sip", "makesipsession ... getSipSesions");
		synchronized (this) {
			getSipSessions().add(sipSession);
		}
		// Only non-incoming sessions are marked active and open the call screen, so an IncomeCall
		// session made here gets no notification.
		if (callType != SipSession.CallType.IncomeCall) {// 如果是去电就跳转
			sipSession.setActivity(true);
			ActivityHelp.jumpToNewActivity(mContext, SipCallStatus.class, number);
		}
		// Any message to mHandler starts the task on the thread whose Looper the handler was
		// created with.
		mHandler.sendEmptyMessage(1001);
		return sipSession;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startSipSessionTask();
			super.handleMessage(msg);
		}
	};

	public void startSipSessionTask() {
		// Does nothing before initConfig, after releaseConfig or while the task is already
		// running.
		if (mSipSessionTask != null && !mSipSessionTask.isTasking())
			mSipSessionTask.startTask();
	}

	/**
	 * Returns the live list; callers that iterate or change it should hold this manager's lock.
	 */
	public synchronized LinkedList<SipSession> getSipSessions() {
		Log.d("sip", "getSipSessions() mSipSessions.size():" + mSipSessions.size());
		return mSipSessions;
	}

	private synchronized List<SipSession> copySipSessions() {
		return new ArrayList<SipSession>(mSipSessions);
	}

	/**
	 * Returns the first session whose number equals the argument up to the first ',' or ';' (the
	 * post-dial digits), or null.
	 */
	public SipSession hasSipSessionByNumber(String number) {
		Log.d("sip", "hasSipsessionByNumber ... getSipSesions");
		for (SipSession sipSession : copySipSessions()) {
			// Both sides are cut at the first ',' or ';', so "1001,23" matches "1001;x"; a null
			// argument throws.
			if (sipSession.getNumber().split("[,;]")[0].equals(number.split("[,;]")[0]))
				return sipSession;
		}
		return null;
	}

	/**
	 * Uses an exact comparison, unlike hasSipSessionByNumber, so "1001,23" does not match "1001".
	 * It returns right after removal, so iteration does not continue past the change.
	 */
	public boolean delSipSessionByNumber(String number) {
		Log.d("sip", "delSipsessionByNumber ... getSipSesions");
		for (SipSession sipSession : getSipSessions()) {
			if (sipSession.getNumber().equals(number))
				return delSipSession(sipSession);
		}
		return false;
	}

	/**
	 * Filled only by the polling loop and emptied at the end of each busy pass, on Before and in
	 * releaseConfig.
	 */
	List<SipSession> mOverSessions = new ArrayList<SipSession>();

	/**
	 * Returns false when the session is not in the list.
	 */
	public synchronized boolean delSipSession(SipSession session) {
		Log.d("sip", "delSipsession ... getSipSesions");
		return getSipSessions().remove(session);
	}

	/**
	 * Created lazily from mContext, so it needs initConfig first; ACQUIRE_CAUSES_WAKEUP turns the
	 * screen on for incoming calls.
	 */
	public PowerManager.WakeLock getWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		}
		return mWakeLock;
	}

	// 通知栏ID
	private static final int NOTIF_AVCALL_ID = 19853892;
	private static final String NOTIF_CHANNEL_ID = "sip_call";

	/**
	 * 添加通知栏
	 */
	private void showCallNotification(SipSession session) {
		// Inactive sessions, ended ones included, produce no notification.
		if (mNotifManager == null || session == null || !session.isActivity())
			return;
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();

		Context context = mContext;
		CharSequence contentTitle = session.getNumber() + " ";
		Intent notificationIntent = new Intent(mContext, SipCallStatus.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("data0", session.getNumber());
		// FLAG_UPDATE_CURRENT with the same request code replaces the extra with the latest
		// number; SINGLE_TOP reuses the call screen if it is on top.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, NOTIF_AVCALL_ID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String callType = "去电";
		// 通知栏标题
		if (session.getCallType() == SipSession.CallType.IncomeCall) {
			callType = "来电";
		}
		// 通知栏内容
		if (session.getCallStatus() == SipSession.CallStatus.ConnectSip) {
			tickerText = "正在连接服务器";
		} else if (session.getCallStatus() == SipSession.CallStatus.ConnectOther) {
			tickerText = "正在连接对方";
		} else if (session.getCallStatus() == SipSession.CallStatus.ConnectSuccess) {
			// Ringing means a ring time is set but no in-call time yet; otherwise the call is in
			// progress. ConnectOver leaves the text empty.
			if (session.getInCallTime() == 0 && session.getRingTime() != 0) {
				if (session.getCallType() == SipSession.CallType.IncomeCall)
					tickerText = "正在响铃";
				else
					tickerText = "对方正在响铃";
			} else
				tickerText = "正在通话中";
		}
		contentTitle += callType;
		Notification notification = new Notification.Builder(context, NOTIF_CHANNEL_ID).setSmallIcon(icon).setWhen(when)
				.setContentTitle(contentTitle).setContentText(tickerText).setContentIntent(contentIntent).build();
		mNotifManager.notify(NOTIF_AVCALL_ID, notification);
	}

	/** 清除通知栏 **/
	private void cancelCallNotification() {
		// Does nothing before initConfig has set the manager.
		if (mNotifManager != null)
			mNotifManager.cancel(NOTIF_AVCALL_ID);
	}
}
