package com.normetix.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.normetix.api.SameThreadException;
import com.normetix.api.SipApi;
import com.normetix.data.SipCallSession;
import com.normetix.data.SipCallSessionImpl;
import com.normetix.data.SipProfile;
import com.normetix.data.SipProfileState;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_call_info;

/**
 * Runs pjsua: starts and stops the stack, adds, registers and removes accounts, and turns what the
 * stack reports into messages handled on the main thread by processHandleMessage:
 * SipEvent.SipStatusChange when a registration changed, SipEvent.SipCallState with the call's
 * SipCallSessionImpl (already put into getSipCallSessions()) when a call changed state, and
 * SipEvent.SipMediaState with a SipCallSession, then SipEvent.SipMediaStateChange, when its media
 * changed.
 */
public abstract class SipPjsuaService extends SipCodesConfig {
	/** DTMF digits to send on each call (by call id) once it connects. */
	protected final SparseArray<String> mDtmfToAutoSend = new SparseArray<String>();

	private volatile boolean mCreated;
	private MediaManager mMediaManager;
	private boolean mRingerSilenced;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			processHandleMessage(msg);
		}
	};

	private final Callback mCallback = new Callback() {
		@Override
		public void on_reg_state(int acc_id) {
			sendHandleMessage(SipEvent.SipStatusChange);
		}

		@Override
		public void on_incoming_call(int acc_id, int call_id) {
			onCallState(call_id);
		}

		@Override
		public void on_call_state(int call_id) {
			onCallState(call_id);
		}

		@Override
		public void on_call_media_state(int call_id) {
			SipCallSessionImpl callInfo = readCallInfo(call_id);
			if (callInfo != null) {
				mHandler.sendMessage(mHandler.obtainMessage(SipEvent.SipMediaState, new SipCallSession(callInfo)));
				sendHandleMessage(SipEvent.SipMediaStateChange);
			}
		}
	};

	/** The stack's calls by call id. */
	public abstract SparseArray<SipCallSessionImpl> getSipCallSessions();

	@Override
	public void initConfig(Context ctx) {
		super.initConfig(ctx);
		mMediaManager = new MediaManager(ctx);
	}

	@Override
	public void releaseConfig() {
		super.releaseConfig();
		mHandler.removeCallbacksAndMessages(null);
	}

	/** Handles the stack's messages on the main thread; the layers above add their own. */
	protected void processHandleMessage(Message msg) {
	}

	public void sendHandleMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}

	public void sendPostHandleMessage(int what, int delaySeconds) {
		mHandler.sendEmptyMessageDelayed(what, delaySeconds * 1000L);
	}

	protected void makeText(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	public boolean isCreated() {
		return mCreated;
	}

	/** Creates, initialises and starts pjsua, then hands it the codec priorities. */
	public boolean startSipStack() throws SameThreadException {
		if (mCreated) {
			return true;
		}
		if (pjsua.create() != pjsuaConstants.PJ_SUCCESS) {
			return false;
		}
		if (pjsua.init(mCallback) != pjsuaConstants.PJ_SUCCESS || pjsua.start() != pjsuaConstants.PJ_SUCCESS) {
			pjsua.destroy();
			return false;
		}
		mCreated = true;
		initCodecs();
		return true;
	}

	/** Destroys pjsua; its accounts and calls go with it. */
	public void stopSipStack() {
		if (mCreated) {
			pjsua.destroy();
		}
		mCreated = false;
		synchronized (getSipCallSessions()) {
			getSipCallSessions().clear();
		}
		mDtmfToAutoSend.clear();
		resetCodecs();
	}

	/** Adds the account to pjsua, which registers it; the answer comes as SipStatusChange. */
	public boolean addAccount(SipProfileState sipProfileState) throws SameThreadException {
		if (!mCreated) {
			return false;
		}
		SipProfile profile = sipProfileState.getSipProfile();
		pjsua_acc_config cfg = new pjsua_acc_config();
		cfg.setId(pjsua.pj_str_copy(profile.getUri()));
		cfg.setReg_uri(pjsua.pj_str_copy(profile.getRegUri()));
		cfg.setUsername(pjsua.pj_str_copy(profile.getUsername()));
		cfg.setPassword(pjsua.pj_str_copy(profile.getPassword()));
		int[] accId = new int[1];
		int status = pjsua.acc_add(cfg, 1, accId);
		sipProfileState.setAddedStatus(status);
		if (status != pjsuaConstants.PJ_SUCCESS) {
			return false;
		}
		sipProfileState.setPjsuaId(accId[0]);
		sipProfileState.setRegisterTime(System.currentTimeMillis());
		return true;
	}

	public boolean delAccount(SipProfileState sipProfileState) throws SameThreadException {
		if (!mCreated || sipProfileState.getPjsuaId() == -1L) {
			return false;
		}
		int status = pjsua.acc_del((int) sipProfileState.getPjsuaId());
		sipProfileState.setPjsuaId(-1);
		sipProfileState.setAddedStatus(-1);
		return status == pjsuaConstants.PJ_SUCCESS;
	}

	/**
	 * Registers again an account that is not registered, or whose register time was cleared (as
	 * after a network change), while its network is up.
	 */
	public void checkAccount(long pjsuaId) throws SameThreadException {
		SipProfileState state = hasSipProfileState((int) pjsuaId);
		if (!mCreated || pjsuaId == -1L || state == null || !state.isActive()) {
			return;
		}
		if (state.getRegisterTime() == 0 || !state.isRegistered()) {
			state.setRegisterTime(System.currentTimeMillis());
			pjsua.acc_set_registration((int) pjsuaId, 1);
		}
	}

	/** Copies the registrar's last answer for the account from pjsua into its state. */
	public void updateProfileStateFromService(long pjsuaId) {
		SipProfileState state = hasSipProfileState((int) pjsuaId);
		pjsua_acc_info info = new pjsua_acc_info();
		if (mCreated && pjsuaId != -1L && state != null && pjsua.acc_get_info((int) pjsuaId, info) == pjsuaConstants.PJ_SUCCESS) {
			state.setStatus(info.getStatus(), info.getExpires());
		}
	}

	public int sendDtmf(int callId, String digits) throws SameThreadException {
		if (!mCreated) {
			return -1;
		}
		return pjsua.call_dial_dtmf(callId, pjsua.pj_str_copy(digits));
	}

	/** Mutes the ringer until the ringing call is answered or ends. */
	public void silenceRinger() {
		getAudioManager().adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
		mRingerSilenced = true;
	}

	public void adjustStreamVolume(int stream, int direction, int flags) {
		getAudioManager().adjustStreamVolume(stream, direction, flags);
	}

	public MediaManager getMediaManager() {
		return mMediaManager;
	}

	private AudioManager getAudioManager() {
		return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	private void onCallState(int callId) {
		SipCallSessionImpl callInfo = readCallInfo(callId);
		if (callInfo == null) {
			return;
		}
		synchronized (getSipCallSessions()) {
			getSipCallSessions().put(callId, callInfo);
		}
		if (!callInfo.isBeforeConfirmed() && mRingerSilenced) {
			getAudioManager().adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
			mRingerSilenced = false;
		}
		if (callInfo.isOngoing() || callInfo.isAfterEnded()) {
			String dtmf = mDtmfToAutoSend.get(callId);
			mDtmfToAutoSend.remove(callId);
			// ',' (pause) and ';' (wait) only separate the digits from the number.
			if (callInfo.isOngoing() && !TextUtils.isEmpty(dtmf)) {
				pjsua.call_dial_dtmf(callId, pjsua.pj_str_copy(dtmf.replaceAll("[,;]", "")));
			}
		}
		mHandler.sendMessage(mHandler.obtainMessage(SipEvent.SipCallState, callInfo));
	}

	/**
	 * A fresh record of the call from pjsua, so each message keeps the state it was sent for. The
	 * recording flags carry over from the record of the same call.
	 */
	private SipCallSessionImpl readCallInfo(int callId) {
		pjsua_call_info info = new pjsua_call_info();
		if (pjsua.call_get_info(callId, info) != pjsuaConstants.PJ_SUCCESS) {
			return null;
		}
		SipCallSessionImpl callInfo = new SipCallSessionImpl(callId);
		callInfo.setAccId(info.getAcc_id());
		callInfo.setCallState(info.getState());
		callInfo.setIncoming(info.getRole() == 1);
		callInfo.setRemoteContact(SipApi.pjStrToString(info.getRemote_info()));
		callInfo.setLastStatusComment(SipApi.pjStrToString(info.getLast_status_text()));
		callInfo.setMediaStatus(info.getMedia_status());
		SipCallSessionImpl previous;
		synchronized (getSipCallSessions()) {
			previous = getSipCallSessions().get(callId);
		}
		if (previous != null && !previous.isAfterEnded()) {
			callInfo.setCanRecord(previous.canRecord());
			callInfo.setIsRecording(previous.isRecording());
		}
		return callInfo;
	}
}
