package com.mellalix.xmpp.core.helper;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file (narrow band, 8 kHz, mono), the format the chat sends.
 */
public class XmppSoundRecorderHelper {
	private static final String TAG = "XmppSoundRecorderHelper";
	private MediaRecorder mRecorder = null;

	public XmppSoundRecorderHelper() {
	}

	/** Starts recording to path (an absolute file path); a failure is logged and nothing records. */
	public void start(String path) {
		if (mRecorder != null) {
			stop();
		}
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			mRecorder = recorder;
		} catch (IOException e) {
			Log.w(TAG, "start: " + e);
			recorder.release();
		} catch (RuntimeException e) {
			Log.w(TAG, "start: " + e);
			recorder.release();
		}
	}

	/** Stops and closes the recording, if one is running. */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop right after start has no audio yet; the file is then unusable.
				Log.w(TAG, "stop: " + e);
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** The loudest level since the last call, over 2700 (0 when not recording). */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
