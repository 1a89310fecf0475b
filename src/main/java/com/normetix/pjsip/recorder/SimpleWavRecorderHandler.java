/*
 * Creates a stack recorder on a WAV file named after the call id and the creation time, then wires
 * conference ports into it according to the mode bits. Stopping destroys the recorder, so start
 * must come first for a stop to do anything.
 */
package com.normetix.pjsip.recorder;

import com.normetix.data.SipCallSession;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

import java.io.File;
import java.io.IOException;

/**
 * Records a call into a WAV file in the given folder through the stack's recorder. Mode 1 takes
 * the far side, 2 the microphone, 3 both.
 */
public class SimpleWavRecorderHandler implements IRecorderHandler {
	private final SipCallSession callInfo;
	private final File file;
	private final int mode;
	/**
	 * -1 while no recorder exists; stopRecording checks it, so a stop before any start, or a
	 * second stop, does nothing.
	 */
	private int recorderId = -1;

	public SimpleWavRecorderHandler(SipCallSession callInfo, File folder, int mode) {
		this.callInfo = callInfo;
		this.mode = mode;
		// The name is fixed here, so every startRecording on one handler targets the same path,
		// for example call_3_<millis>.wav.
		this.file = new File(folder, "call_" + callInfo.getCallId() + "_" + System.currentTimeMillis() + ".wav");
	}

	@Override
	public void startRecording() throws IOException {
		int[] id = new int[1];
		if (pjsua.recorder_create(pjsua.pj_str_copy(file.getAbsolutePath()), id) != pjsuaConstants.PJ_SUCCESS) {
			throw new IOException("cannot record to " + file);
		}
		recorderId = id[0];
		int port = pjsua.recorder_get_conf_port(recorderId);
		// The modes are bit tests: mode 3 sets both bits, so both the call's port and port 0 feed
		// the recorder.
		if ((mode & 1) != 0) {
			pjsua.conf_connect(pjsua.call_get_conf_port(callInfo.getCallId()), port);
		}
		if ((mode & 2) != 0) {
			pjsua.conf_connect(0, port);
		}
	}

	@Override
	public void stopRecording() {
		if (recorderId != -1) {
			pjsua.recorder_destroy(recorderId);
			recorderId = -1;
		}
	}
}
