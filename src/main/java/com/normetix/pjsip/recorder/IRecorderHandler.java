/*
 * Contract for recording a call: start, which can fail with IOException, then stop.
 */
package com.normetix.pjsip.recorder;

import java.io.IOException;

public interface IRecorderHandler {
	void startRecording() throws IOException;

	void stopRecording();
}
