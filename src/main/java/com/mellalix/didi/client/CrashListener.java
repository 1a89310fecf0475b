/*
 * Declares one no-argument callback that implementers are notified through.
 */
package com.mellalix.didi.client;

public interface CrashListener {
	public void onCrashReceiver();
}
