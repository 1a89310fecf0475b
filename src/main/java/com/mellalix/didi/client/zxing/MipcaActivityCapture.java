/*
 * Reads a waybill barcode from the camera preview and hands its text to EnteringOrder. initData
 * sets up a MultiFormatReader for a few one-dimensional formats plus QR. onResume opens the camera
 * and feeds every preview frame to onPreviewFrame, and onPause releases it. The first frame that
 * decodes sets decoded, closes the camera, vibrates and opens EnteringOrder with the number. From
 * then on later frames are ignored and the camera is not reopened.
 */
package com.mellalix.didi.client.zxing;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描运单号：相机预览的每一帧（NV21）交给 zxing 解码，读到的号码交给录入运单号页面
 * EnteringOrder（extra RESULT），本页随即关闭。标题栏右侧“手动输入”直接打开 EnteringOrder。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/** 交给 EnteringOrder 的运单号 */
	public static final String RESULT = "result";

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private MultiFormatReader reader;
	/**
	 * Once true it stays true for this activity, so a resume before finish takes effect cannot
	 * restart the camera.
	 */
	private boolean decoded = false;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_capture);
		CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button on the title bar only closes the scanner, with no result.
				finish();
			}
		}, "扫描运单", "手动输入", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null puts no RESULT extra on the intent, so EnteringOrder opens with no number.
				toEnteringOrder(null);
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void initData() {
		// 运单条码多为一维码，也接受二维码
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.CODE_128);
		formats.add(BarcodeFormat.CODE_39);
		formats.add(BarcodeFormat.CODE_93);
		formats.add(BarcodeFormat.ITF);
		formats.add(BarcodeFormat.EAN_13);
		formats.add(BarcodeFormat.QR_CODE);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		// TRY_HARDER makes zxing spend more time on each frame in exchange for better accuracy.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}

	@Override
	public void initEvent() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause, so it is free while the activity leaves the
		// foreground.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (camera != null || decoded) {
			return;
		}
		try {
			// Camera.open can throw when the camera is busy or not permitted; the catch turns that
			// into the same null case as no camera.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机，请手动输入运单号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The turn applies only to the on-screen preview. Frames passed to onPreviewFrame stay in
		// sensor orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		try {
			// If the surface does not exist yet, surfaceCreated attaches it later.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first, so no frame arrives for a camera that is being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			decoded = true;
			closeCamera();
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
			toEnteringOrder(text);
		}
	}

	/**
	 * 解码一帧 NV21 图像的亮度部分，读不到时返回 null。
	 */
	private String decode(byte[] data, int width, int height) {
		// In NV21 the luminance plane is the first width*height bytes. For example, a 640x480
		// frame needs at least 307200 bytes, or decoding is skipped.
		if (width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reader is reset after every attempt, whether it read a code or not, so state
			// from one frame does not carry into the next.
			reader.reset();
		}
	}

	private void toEnteringOrder(String number) {
		Intent intent = new Intent(this, EnteringOrder.class);
		if (number != null) {
			intent.putExtra(RESULT, number);
		}
		startActivity(intent);
		// Finishing here keeps back from EnteringOrder from returning to the scanner.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface can be created after onResume has opened the camera; this attaches the
		// preview then.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
