package com.normetix.core;

import com.normetix.data.SipProfileState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The accounts the stack knows, looked up by account id or pjsua id. The list is shared with the
 * timer and task threads, so it may be changed while they walk it.
 */
public class SipAccountConfig extends SipConfig {
	private final List<SipProfileState> mSipProfileStates = new CopyOnWriteArrayList<SipProfileState>();

	public List<SipProfileState> getSipProfileStates() {
		return mSipProfileStates;
	}

	public SipProfileState hasSipProfileState(String accId) {
		for (SipProfileState state : mSipProfileStates) {
			if (state.getSipProfile().getAccId().equals(accId)) {
				return state;
			}
		}
		return null;
	}

	public SipProfileState hasSipProfileState(int pjsuaId) {
		for (SipProfileState state : mSipProfileStates) {
			if (state.getPjsuaId() == pjsuaId) {
				return state;
			}
		}
		return null;
	}

	public boolean hasSipProfileState(SipProfileState sipProfileState) {
		return mSipProfileStates.contains(sipProfileState);
	}

	public String getAccountIdByPjsipId(int pjsuaId) {
		SipProfileState state = hasSipProfileState(pjsuaId);
		return state == null ? null : state.getSipProfile().getAccId();
	}
}
