package com.normetix.core;

import com.normetix.data.SipCallSessionImpl;

import org.pjsip.pjsua.pjsuaConstants;

/**
 * A call as the app follows it: the number, the direction, how far it got (connecting to the SIP
 * server, to the far side, connected, over), when it rang and when talking began (0 = not yet), and
 * the stack's last record of it.
 */
public class SipSession {
	public enum CallStatus {
		ConnectSip, ConnectOther, ConnectSuccess, ConnectOver
	}

	public enum CallType {
		IncomeCall, OutgoCall
	}

	public interface ISipSessionStatusListener {
		void onSipSessionStatus(SipSession session);
	}

	private String mNumber;
	private CallType mCallType;
	private volatile CallStatus mCallStatus;
	private int mConnectSipCount;
	private int mConnectOtherCount;
	private long mRingTime;
	private long mInCallTime;
	private boolean mActivity;
	private boolean mSessionCallLog;
	private long mEstablishTime;
	private SipCallSessionImpl mSipCallSessionImpl;
	private ISipSessionStatusListener mISipSessionStatusListener;

	public SipSession(String number, CallType callType) {
		mNumber = number;
		mCallType = callType;
		mEstablishTime = System.currentTimeMillis();
	}

	public String getNumber() {
		return mNumber;
	}

	public CallType getCallType() {
		return mCallType;
	}

	public CallStatus getCallStatus() {
		return mCallStatus;
	}

	public void setCallStatus(CallStatus callStatus) {
		mCallStatus = callStatus;
	}

	public void connectSipIncrementing() {
		mConnectSipCount++;
	}

	public int getConnectSipCount() {
		return mConnectSipCount;
	}

	public void connectOtherIncrementing() {
		mConnectOtherCount++;
	}

	public int getConnectOtherCount() {
		return mConnectOtherCount;
	}

	public long getRingTime() {
		return mRingTime;
	}

	public void setRingTime(long ringTime) {
		mRingTime = ringTime;
	}

	public long getInCallTime() {
		return mInCallTime;
	}

	public void setInCallTime(long inCallTime) {
		mInCallTime = inCallTime;
	}

	public boolean isActivity() {
		return mActivity;
	}

	public void setActivity(boolean activity) {
		mActivity = activity;
	}

	public boolean isSessionCallLog() {
		return mSessionCallLog;
	}

	public void setSessionCallLog(boolean sessionCallLog) {
		mSessionCallLog = sessionCallLog;
	}

	public long getEstablishTime() {
		return mEstablishTime;
	}

	public SipCallSessionImpl getSipCallSessionImpl() {
		return mSipCallSessionImpl;
	}

	public void setSipCallSessionImpl(SipCallSessionImpl sipCallSessionImpl) {
		mSipCallSessionImpl = sipCallSessionImpl;
	}

	public void setISipSessionStatusListener(ISipSessionStatusListener listener) {
		mISipSessionStatusListener = listener;
	}

	public void onISipSessionStatusListener() {
		if (mISipSessionStatusListener != null) {
			mISipSessionStatusListener.onSipSessionStatus(this);
		}
	}

	/** Answers the ringing call this session stands for. */
	public void answercall() throws Exception {
		if (mSipCallSessionImpl == null) {
			throw new Exception("没有可接听的来电");
		}
		if (SipManager.getInstance().callAnswer(mSipCallSessionImpl.getCallId(), 200) != pjsuaConstants.PJ_SUCCESS) {
			throw new Exception("接听失败");
		}
	}

	/**
	 * Hangs up. A session the stack has no live call for (still connecting, or already ended) is
	 * over at once; otherwise the stack's disconnect ends it.
	 */
	public void rejectcall() throws Exception {
		if (mSipCallSessionImpl == null || mSipCallSessionImpl.isAfterEnded()
				|| SipManager.getInstance().callHangup(mSipCallSessionImpl.getCallId(), 0) != pjsuaConstants.PJ_SUCCESS) {
			setCallStatus(CallStatus.ConnectOver);
		}
	}
}
