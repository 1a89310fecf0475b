package com.normetix.pjsip;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the call-waiting tone on the in-call stream while a call waits, once or, with repeat, until
 * stopped.
 */
public class PjStreamDialtoneGenerator {
	private final int callId;
	private final boolean repeat;
	private ToneGenerator toneGenerator;

	public PjStreamDialtoneGenerator(int callId, boolean repeat) {
		this.callId = callId;
		this.repeat = repeat;
	}

	public void startPjMediaWaitingTone() {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
		}
		toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING, repeat ? -1 : 1000);
	}

	public void stopDialtoneGenerator() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
