package com.normetix.data;

/**
 * A call as the stack last reported it. Call states are pjsip's invite states (0 NULL, 1 CALLING,
 * 2 INCOMING, 3 EARLY, 4 CONNECTING, 5 CONFIRMED, 6 DISCONNECTED), media status 0 none, 1 active,
 * 2 held here, 3 held by the far side, 4 error.
 */
public class SipCallSession {
	protected int callId = -1;
	protected int callState;
	protected int mediaStatus;
	protected boolean incoming;
	protected boolean mediaHasVideo;

	public SipCallSession() {
	}

	public SipCallSession(SipCallSession other) {
		callId = other.callId;
		callState = other.callState;
		mediaStatus = other.mediaStatus;
		incoming = other.incoming;
		mediaHasVideo = other.mediaHasVideo;
	}

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public boolean mediaHasVideo() {
		return mediaHasVideo;
	}

	/** Placed, ringing or connecting, not yet talking. */
	public boolean isBeforeConfirmed() {
		return callState >= 1 && callState <= 4;
	}

	/** Neither unused nor ended. */
	public boolean isActive() {
		return callState != 0 && callState != 6;
	}

	/** Talking. */
	public boolean isOngoing() {
		return callState == 5;
	}
}
