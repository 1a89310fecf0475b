/*
 * Runs the SIP session base class as one lazily created instance that keeps a list of profile
 * states in step with the native stack. Account add and delete calls update that list, call the
 * base implementation, then post a status-change message; the handler refreshes every state from
 * the service and notifies the single listener. initConfig registers a connectivity receiver and a
 * periodic account-check timer, and releaseConfig removes both. Reload messages restart the stack
 * on a background thread, then either re-add or clear the accounts.
 */
package com.normetix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.RemoteException;

import com.normetix.api.SameThreadException;
import com.normetix.data.SipCallSession;
import com.normetix.data.SipProfile;
import com.normetix.data.SipProfileState;
import com.normetix.utils.Compatibility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SipManager extends SipPjsuaSession {
	public static final String TAG = SipManager.class.getCanonicalName();
	/**
	 * Created by the first getInstance call and never cleared in this class.
	 */
	private static SipManager mThis;
	/**
	 * Non-null while a reload runs; both reload methods start no new thread until the running one
	 * sets this back to null at its end.
	 */
	private Thread mReloadThread;
	private ISipStatusListener mISipStatusListener;
	private BroadcastReceiver mSipBroadcastReceiver;
	private Timer mTimer;

	public static SipManager getInstance() {
		if (mThis == null) {
			mThis = new SipManager();
		}
		return mThis;
	}

	@Override
	public void initConfig(Context ctx) {
		super.initConfig(ctx);
		// Receiver and timer are built only when their fields are null, so repeated initConfig
		// calls before releaseConfig do not register them twice.
		initBroadcastReceiver();
		initTimerTask();
	}

	@Override
	public void releaseConfig() {
		super.releaseConfig();
		if (mSipBroadcastReceiver != null) {
			// Fields are nulled after cleanup so a later initConfig builds a fresh receiver and
			// timer.
			mContext.unregisterReceiver(mSipBroadcastReceiver);
		}
		mSipBroadcastReceiver = null;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
	}

	@Override
	protected void firstInitConfig() {
		super.firstInitConfig();
	}

	@Override
	protected void processHandleMessage(Message msg) {
		try {
			if (msg.what == SipEvent.SipStatusChange) {
				// On a status change each listed state is refreshed by its pjsua id before the
				// listener is told.
				String sipStatusInfo = msg.getData().getString("data0");
				List<SipProfileState> list = getSipProfileStates();
				for (SipProfileState sipProfileState : list) {
					updateProfileStateFromService(sipProfileState.getPjsuaId());
				}
				if (mISipStatusListener != null) {
					mISipStatusListener.onSipStatusChange();
				}
			} else if (msg.what == SipEvent.SipShow) {
				String sipStatusInfo = msg.getData().getString("data0");
				makeText(sipStatusInfo);
			} else if (msg.what == SipEvent.SipReloadAddAccount) {
				reloadSipAndAddAccount();
			} else if (msg.what == SipEvent.SipReloadClearAccount) {
				reloadSipAndClearAccount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base handler still runs for every message, even when a branch above threw, because
		// that exception is caught and only printed.
		super.processHandleMessage(msg);
	}

	@Override
	public boolean startSipStack() {
		boolean retVal = false;
		try {
			// A SameThreadException from the base start is printed and reported as false.
			retVal = super.startSipStack();
		} catch (SameThreadException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	public boolean addAccount(SipProfile account)
			throws SameThreadException {
		if (account == null) {
			throw new SameThreadException("\u5e10\u6237\u4fe1\u606f\u51fa\u9519\u2026\u2026");
		}
		boolean bool = false;
		// Adds only when the stack is created and no state with this account id is listed; a
		// duplicate returns false without calling the base.
		if (isCreated()) {
			SipProfileState oldProfileState = hasSipProfileState(account
					.getAccId());
			if (oldProfileState == null) {
				SipProfileState sipProfileState = new SipProfileState(account);
				List<SipProfileState> sipProfileStates = getSipProfileStates();
				// The state is listed before the base add, so it stays in the list even if that
				// add returns false.
				sipProfileStates.add(sipProfileState);
				bool = super.addAccount(sipProfileState);
				SipManager
						.getInstance()
						.sendPostHandleMessage(SipEvent.SipStatusChange, 1);
				return bool;
			}
		}
		return bool;
	}

	public boolean delAccount(SipProfile account)
			throws SameThreadException {
		if (account == null) {
			throw new SameThreadException("\u5e10\u6237\u4fe1\u606f\u51fa\u9519\u2026\u2026");
		}
		boolean bool = false;
		if (isCreated()) {
			SipProfileState oldProfileState = hasSipProfileState(account
					.getAccId());
			if (oldProfileState != null) {
				bool = super.delAccount(oldProfileState);
			} else {
				return false;
			}
			// The list entry is removed only if it is still present after the base delete.
			if (hasSipProfileState(oldProfileState)) {
				List<SipProfileState> sipProfileStates = getSipProfileStates();
				sipProfileStates.remove(oldProfileState);
			}
			SipManager
					.getInstance()
					.sendPostHandleMessage(SipEvent.SipStatusChange, 1);
		}
		return bool;
	}

	private void reloadSipAndAddAccount() {
		if (mReloadThread == null) {
			mReloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						stopSipStack();
						startSipStack();
						for (SipProfileState sipProfileState : getSipProfileStates()) {
							// Each state gets added status and id -1 before being handed back to
							// addAccount against the restarted stack.
							sipProfileState.setAddedStatus(-1);
							sipProfileState.setPjsuaId(-1);
							addAccount(sipProfileState);
						}
					} catch (Exception e) {
					}
					// Reached even after an exception, which is dropped silently, so a failed
					// reload does not block later ones.
					mReloadThread = null;
				}
			});
			mReloadThread.start();
		}
	}

	private void reloadSipAndClearAccount() {
		if (mReloadThread == null) {
			mReloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						stopSipStack();
						startSipStack();
						// Accounts are cleared only after the restart, so a failure in stop or
						// start leaves the list as it was.
						getSipProfileStates().clear();
					} catch (Exception e) {
					}
					mReloadThread = null;
				}
			});
			mReloadThread.start();
		}
	}

	public int makeAudioCall(String callee, String accountId) {
		// Stays -1 when the stack is not created, no state matches the account id, or the call
		// throws.
		int retVal = -1;
		if (isCreated()) {
			try {
				SipProfileState sipProfileState = hasSipProfileState(accountId);
				if (sipProfileState != null) {
					retVal = super.makeCall(callee, sipProfileState, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Unlike makeAudioCall, this checks no created state and lets SameThreadException propagate.
	 */
	public int makeVedioCall(String callee, int accID) throws SameThreadException{
		SipProfileState sipProfileState = hasSipProfileState(accID);
		if (sipProfileState == null) {
			return -1;
		}
		return super.makeCall(callee, sipProfileState, null);
	}

	public void adjustVolume(SipCallSession callInfo, int i, int j)
			throws RemoteException {
		if (isCreated()) {
			// Throws SecurityException when neither the caller nor this app holds the permission.
			mContext.enforceCallingOrSelfPermission(
					"android.permission.USE_SIP", null);
			doAdjustVolume(callInfo, i, j);
		}
	}

	private void doAdjustVolume(SipCallSession callInfo, int direction,
			int flags) {
		// An incoming call not yet confirmed counts as ringing, so the volume key silences the
		// ringer; otherwise the in-call stream is adjusted only when soft volume is off.
		boolean ringing = callInfo.isIncoming() && callInfo.isBeforeConfirmed();
		if (ringing) {
			silenceRinger();
		} else {
			if (!isUseSoftVolume()) {
				adjustStreamVolume(
						Compatibility.getInCallStream(getMediaManager()
								.doesUserWantBluetooth()), direction, flags);
			}
		}
	}

	public void setISipStatusListener(ISipStatusListener iSipStatusListener) {
		this.mISipStatusListener = iSipStatusListener;
	}

	public boolean isSipRegisteringByAccountId(String accountId) {
		SipProfileState state = hasSipProfileState(accountId);
		return state == null ? false : state.isRegistering();
	}

	public boolean isSipUnregisterByAccountId(String accountId) {
		SipProfileState state = hasSipProfileState(accountId);
		// An unknown account counts as unregistered but not as registering or registered.
		return state == null ? true : state.isUnregistered();
	}

	public boolean isSipRegisteredByAccountId(String accountId) {
		SipProfileState state = hasSipProfileState(accountId);
		return state == null ? false : state.isRegistered();
	}

	private void initBroadcastReceiver() {
		if (mSipBroadcastReceiver == null) {
			mSipBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action
							.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
						ConnectivityManager cm = (ConnectivityManager) mContext
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = cm.getActiveNetworkInfo();
						for (SipProfileState sipProfileState : getSipProfileStates()) {
							sipProfileState
									.setActive((networkInfo != null) ? networkInfo
											.isAvailable() : false);
							sipProfileState.setRegisterTime(0);
						}
						sendHandleMessage(SipEvent.SipStatusChange);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mSipBroadcastReceiver, filter);
		}
	}

	private void initTimerTask() {
		if (mTimer == null) {
			// First check runs 15000 ms after init, then every 15000 ms on the timer thread; a
			// SameThreadException for one account is printed and the loop goes on to the next.
			mTimer = new Timer();
			// Check every account periodically
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					List<SipProfileState> lst = getSipProfileStates();
					if (!lst.isEmpty()) {
						for (SipProfileState sipProfileState : getSipProfileStates()) {
							try {
								checkAccount(sipProfileState.getPjsuaId());
							} catch (SameThreadException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}, 15 * 1000, 15 * 1000);
		}
	}
}
