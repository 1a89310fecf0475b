package com.normetix.core;

/**
 * Told after the accounts' registration states have been refreshed.
 */
public interface ISipStatusListener {
	void onSipStatusChange();
}
