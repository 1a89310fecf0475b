/*
 * Records microphone audio into an AMR-NB file on external storage and reports a smoothed loudness
 * level while recording. The constructor fixes the file path once. start creates the parent
 * folders, checks that storage is mounted and builds a single MediaRecorder, and stop and pause
 * both stop and release it. getAmplitudeEMA folds each new reading into a running average, which
 * start resets for every new recording.
 */
package com.mellalix.didi.client.common;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CarSoundRecorderHelper {
	private MediaRecorder mRecorder = null;

	private String mPath;
	private double mEMA = 0.0;
	private static final double EMA_FILTER = 0.6;

	public CarSoundRecorderHelper(String path) {
		mPath = sanitizePath(path);
	}

	private String sanitizePath(String path) {
		StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/WifiChat/voiceRecord/").append(path)
				.append(".amr");
		return sb.toString();
	}

	public void start() throws IOException {
		File newFile = new File(mPath);
		File parent = newFile.getParentFile();
		if (!parent.exists() && !parent.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		String state = android.os.Environment.getExternalStorageState();
		// When storage is not mounted, start returns without recording and without an exception.
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}
		// Calling start while a recording is already running does nothing.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			boolean started = false;
			try {
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioChannels(1); // 暂时只支持单声道录制
				mRecorder.setAudioSamplingRate(8000); // 此采样率是amr格式的有效采样频率
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(mPath);
				mRecorder.prepare();
				mRecorder.start();
				started = true;
			} finally {
				// If any setup call throws, the recorder is released and cleared so a later start
				// can retry, and the exception still reaches the caller.
				if (!started) {
					mRecorder.release();
					mRecorder = null;
				}
			}
			mEMA = 0.0;
		}
	}

	public void stop() throws IOException {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void pause() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude gives the peak since its previous call, scaled here, so a peak of 5400
		// becomes 2.0.
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// With a previous average of 1.0 and a new reading of 2.0, this gives 0.6 * 2.0 + 0.4 *
		// 1.0 = 1.6.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

}
