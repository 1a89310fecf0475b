/*
 * Runs the parent's photo flow as a standalone activity that another screen starts for a result.
 * An int extra chooses camera (0) or album (any other value), and another extra sets the album
 * count. The result is written back into the launching intent: PNG thumbnail bytes and a path for
 * the camera, or a list of paths for the album.
 */
package com.mellalix.didi.client.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 判断方向的话，要自己判断
 */
public class PhotoChoose extends PhotoActivity {

    public static final String ACTION = "didi.getphoto";
    public static final String REQUEST_CODE_GETIMAGE_KEY = "getphoto.key";
    public static final String REQUEST_CODE_NUMBER_KEY = "pictrue_number";
    public static final String REQUEST_CODE_GETIMAGE_PATH_KEY = "getphoto.pathkey";
    /**
     * These only compare against the incoming extra. They hide the parent's 9 and 10, but the
     * parent's onActivityResult still matches its own values.
     */
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0;// 拍照的
    public static final int REQUEST_CODE_GETIMAGE_BYALBUM = 1;

    int responseCode = -1;
    int responseNumber = 1; //图片张数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        print("photo", "start photochoose");
        responseCode = getIntent().getIntExtra(REQUEST_CODE_GETIMAGE_KEY, -1);
        responseNumber = getIntent().getIntExtra(REQUEST_CODE_NUMBER_KEY, 1);
        // Without a mode extra there is nothing to do, so the activity closes.
        if (responseCode==-1) {
        	finish();
        	return;
		}
        // After recreation the picker or camera was already launched, and starting it again would
        // open a second one.
        if (savedInstanceState != null) {
        	return;
		}
        
        if (responseCode==REQUEST_CODE_GETIMAGE_BYCAMERA) {
        	getImageFromCamera();
        	print("photo", "from camera");
		}else {
			getImageFromAlbum(responseNumber);
			print("photo", "from album");
		}
    }
	
	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initEvent() {
		
	}
	

	@Override
	public boolean debug() {
		return true;
	}
	
	@Override
	protected void onImageReceive(String path, Bitmap thumbnail) {
		print("photo", "on imagereceive path=="+path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect.
		thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] result = baos.toByteArray();
		// The incoming intent is reused as the result, so the caller's extras travel back. The
		// image key then holds a byte array instead of the int mode.
		Intent response = getIntent();
		response.putExtra(REQUEST_CODE_GETIMAGE_KEY, result);
		response.putExtra(REQUEST_CODE_GETIMAGE_PATH_KEY, path);
		setResult(RESULT_OK, response);
		finish();
	}

	@Override
	protected void onImageReceiveforAlbum(ArrayList<String> paths) {
		Intent response = getIntent();
		// The album case puts a string list under the same path key that the camera case fills
		// with a single string, so the receiver must know which mode it asked for.
		response.putExtra(REQUEST_CODE_GETIMAGE_PATH_KEY, paths);
		setResult(RESULT_OK, response);
		finish();
	}

	@Override
	protected void onImageCanceled() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
