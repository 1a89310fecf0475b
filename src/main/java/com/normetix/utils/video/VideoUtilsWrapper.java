/*
 * Lists cameras through Camera2 and, for each one, picks the SurfaceTexture output size with the
 * largest area within 640x480, wrapping it as a capability at a fixed 15 fps. The lazily created
 * single instance holds no state of its own; each listing queries the camera service afresh.
 */
package com.normetix.utils.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import com.normetix.utils.Log;

/**
 * The device's cameras, each with the capture size it suits best for a video call: the largest
 * that fits VGA, at 15 frames a second.
 */
public class VideoUtilsWrapper {
	private static VideoUtilsWrapper mThis;

	public static VideoUtilsWrapper getInstance() {
		if (mThis == null) {
			mThis = new VideoUtilsWrapper();
		}
		return mThis;
	}

	/** Width x height @ frames per second; "0x0@0" or anything unreadable means not set. */
	public static class VideoCaptureCapability {
		public int width;
		public int height;
		public int fps;

		public VideoCaptureCapability(String pref) {
			// Anything not of the form digits x digits @ digits leaves all three fields at 0; for
			// example "640x480" without fps gives 0x0@0.
			if (pref != null && pref.matches("\\d+x\\d+@\\d+")) {
				// Splitting on x or @ gives three parts, so "352x288@15" becomes 352, 288 and 15;
				// a digit run too long for an int makes parseInt throw.
				String[] parts = pref.split("[x@]");
				width = Integer.parseInt(parts[0]);
				height = Integer.parseInt(parts[1]);
				fps = Integer.parseInt(parts[2]);
			}
		}

		/**
		 * A parsed value prints back as the same string unless it had leading zeros, for example
		 * "0640x480@15" comes back as "640x480@15".
		 */
		public String toPreferenceValue() {
			return width + "x" + height + "@" + fps;
		}
	}

	public static class VideoCaptureDeviceInfo {
		public VideoCaptureCapability bestCapability;
	}

	public List<VideoCaptureDeviceInfo> getVideoCaptureDevices(Context ctx) {
		List<VideoCaptureDeviceInfo> devices = new ArrayList<VideoCaptureDeviceInfo>();
		try {
			CameraManager cameraManager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
			for (String id : cameraManager.getCameraIdList()) {
				StreamConfigurationMap map = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				Size best = null;
				for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
					// Keeps the largest area within both bounds, and on an equal area the first
					// size seen stays. Among 1280x720, 640x480 and 320x240, 640x480 wins.
					if (size.getWidth() <= 640 && size.getHeight() <= 480 && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
						best = size;
					}
				}
				// A camera with no size within 640x480 is left out, so the list can be shorter
				// than the camera count.
				if (best != null) {
					VideoCaptureDeviceInfo info = new VideoCaptureDeviceInfo();
					info.bestCapability = new VideoCaptureCapability(best.getWidth() + "x" + best.getHeight() + "@15");
					devices.add(info);
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole scan, but cameras already added are still returned.
			Log.e("VideoUtilsWrapper", "Cannot list cameras", e);
		}
		return devices;
	}
}
