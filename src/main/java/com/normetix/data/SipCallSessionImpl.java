package com.normetix.data;

/**
 * The stack's own record of a call: SipCallSession plus the account, the far side and the last
 * SIP answer, and the recording flags.
 */
public class SipCallSessionImpl extends SipCallSession {
	private long accId = -1;
	private String remoteContact = "";
	private String lastStatusComment = "";
	private boolean canRecord;
	private boolean isRecording;

	public SipCallSessionImpl(int callId) {
		this.callId = callId;
	}

	public long getAccId() {
		return accId;
	}

	public void setAccId(long accId) {
		this.accId = accId;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public boolean isAfterEnded() {
		return callState == 6;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	/** The SIP reason phrase of the last answer; never null. */
	public String getLastStatusComment() {
		return lastStatusComment;
	}

	public void setLastStatusComment(String lastStatusComment) {
		this.lastStatusComment = lastStatusComment == null ? "" : lastStatusComment;
	}

	public void setMediaStatus(int mediaStatus) {
		this.mediaStatus = mediaStatus;
	}

	public boolean canRecord() {
		return canRecord;
	}

	public void setCanRecord(boolean canRecord) {
		this.canRecord = canRecord;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setIsRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
}
