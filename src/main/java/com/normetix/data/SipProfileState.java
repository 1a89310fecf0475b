package com.normetix.data;

/**
 * An account as the stack holds it: its pjsua id (-1 while not added), whether the network is up,
 * when it last asked the registrar, and the registrar's last answer (code 0 while none has come;
 * expires is the seconds the registration has left).
 */
public class SipProfileState {
	private SipProfile sipProfile;
	private long pjsuaId = -1;
	private int addedStatus = -1;
	private boolean active = true;
	private long registerTime;
	private int statusCode;
	private int expires;

	public SipProfileState(SipProfile sipProfile) {
		this.sipProfile = sipProfile;
	}

	public SipProfile getSipProfile() {
		return sipProfile;
	}

	public long getPjsuaId() {
		return pjsuaId;
	}

	/** A new id also drops what the registrar said under the old one. */
	public void setPjsuaId(long pjsuaId) {
		this.pjsuaId = pjsuaId;
		statusCode = 0;
		expires = 0;
	}

	public void setAddedStatus(int addedStatus) {
		this.addedStatus = addedStatus;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	/** The registrar's last answer: its SIP code and the seconds the registration has left. */
	public void setStatus(int statusCode, int expires) {
		this.statusCode = statusCode;
		this.expires = expires;
	}

	public boolean isRegistered() {
		return pjsuaId != -1 && statusCode == 200 && expires > 0;
	}

	/** Added, no answer from the registrar yet. */
	public boolean isRegistering() {
		return pjsuaId != -1 && statusCode == 0;
	}

	public boolean isUnregistered() {
		return !isRegistered() && !isRegistering();
	}
}
