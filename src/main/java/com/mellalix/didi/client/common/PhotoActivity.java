/*
 * Lets a subclass activity get a photo either from the camera app or from an in-app album picker,
 * and hands it back through three abstract hooks. getImageFromCamera first stores a timestamped
 * target path in the static capturePath and then launches the camera. When the camera returns,
 * onActivityResult decodes that file at half size, overwrites it as a JPEG, builds a 200x200
 * thumbnail and passes the path and thumbnail to onImageReceive. The album picker returns a list
 * of paths that goes straight to onImageReceiveforAlbum, and any non-OK result goes to
 * onImageCanceled. An orientation listener keeps the static mOrientation_Sensor up to date, which
 * rotateBitmapByOrientation reads.
 */
package com.mellalix.didi.client.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.imageBrowse.album.TestPicActivity;
import com.mellalix.didi.client.util.TimeHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class PhotoActivity extends BaseActivity {

	final String tag = "PhotoActivity";
	/**
	 * Request codes handed to startActivityForResult and matched in onActivityResult: camera is 9,
	 * album picker is 10.
	 */
	protected final static int REQUEST_CODE_GETIMAGE_BYCAMERA = 9;// 拍照的
	protected final static int REQUEST_CODE_GETIMAGE_BYALBUM = 10;// 从相册选择
	/**
	 * Set by getImageFromCamera just before launch and read back when the camera result arrives;
	 * it is also written to and restored from the instance-state bundle.
	 */
	static String capturePath;
	/**
	 * Filled from the picker's "pic_list" extra when an album result arrives.
	 */
	static ArrayList<String> capturePaths;// 多图路径
	/**
	 * Cache folder under the storage root from getSDPath, used by both isExists and
	 * makeImageFilenameForOBD.
	 */
	String IMAGE_PATH = "/htCache/ImgCache/";
	/**
	 * Starts at DEGREE_ERROR and is overwritten on each sensor callback; rotateBitmapByOrientation
	 * picks its rotation from it.
	 */
	static Orientation_Sensor mOrientation_Sensor = Orientation_Sensor.DEGREE_ERROR;
	OrientationHandler orientationHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static field is lost if the process dies while the camera app is in front, so the path
		// is restored here from the bundle that onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}
		// Field initializers run before onCreate, so onMySensorChangedListener is already non-null
		// when it is registered here.
		orientationHandler = new OrientationHandler(this);
		orientationHandler.setOnMySensorChangedListener(onMySensorChangedListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capturePath", capturePath);
	}
	
	OnMySensorChangedListener onMySensorChangedListener = new OnMySensorChangedListener() {
		
		@Override
		public void OnMySensorChanged(float x, float y, float z) {
			// Only the y and z readings decide the orientation; x is ignored.
			mOrientation_Sensor = Orientation_Sensor.getOrientationSensor(y, z);
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		print("photo", "photoactivity onresult");
		// Any result other than RESULT_OK, including a cancel from either request, goes to
		// onImageCanceled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GETIMAGE_BYALBUM:
				// A null intent ends the album case quietly, and no hook is called.
				if (imageReturnIntent==null) {
					return;
				} else {
					try {
						capturePaths =imageReturnIntent.getStringArrayListExtra("pic_list");
						onImageReceiveforAlbum(capturePaths);

					} catch (Exception e) {
						 // Any exception thrown while reading the extra or inside the subclass
						 // hook closes this activity.
						 finish();
						e.printStackTrace();
					}
				
				}

				break;
			case REQUEST_CODE_GETIMAGE_BYCAMERA:// 拍照获取图片
				Bitmap tmp_bitmap = null;
				Bitmap bitmap_thumbnail = null;
				// 2.获取图片，先进行压缩
				tmp_bitmap = convertToBitmap(capturePath);

				try {
					// 4.保存图片
					saveImage(capturePath, tmp_bitmap);
					bitmap_thumbnail = createThumbnail(tmp_bitmap);
					// 5.缩略图处理
					onImageReceive(capturePath, bitmap_thumbnail);
					// 6.内存处理
					if (!(tmp_bitmap == bitmap_thumbnail)) {
						if (!tmp_bitmap.isRecycled()) {
							tmp_bitmap.recycle();
							tmp_bitmap = null;
							System.gc();
						}
					}
				} catch (IOException e) {
					// An IOException from saveImage closes the activity without calling any hook.
					print(tag, e.getMessage());
					finish();
					System.gc();
				}
				break;

			default:
				break;
			}
		} else {
			onImageCanceled();
		}
	}

	/**
	 * Writes the bitmap to a fresh timestamped path in the cache folder and returns that path.
	 */
	private String CompressForAlbumAndSave(Bitmap bitmap) throws IOException {
		String filepath = makeImageFilenameForOBD();
		saveImage(filepath, bitmap);
		return filepath;
	}

	/**
	 * Creates the cache folder if it is missing, maps the URL to a cache file name, and returns
	 * that file's absolute path if it exists, otherwise null.
	 */
	protected String isExists(String url) throws IOException {
		// " /sdcard/htCache/ImgCache/ "
		String dir = getSDPath() + IMAGE_PATH;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String filename = convertUrlToFileName(url);
		File file = new File(dir + "/" + filename);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return null;
	}

	private String convertUrlToFileName(String url) {
		// Joins the last two "/"-separated parts and adds ".cach"; for example, ".../a/b.jpg"
		// becomes "ab.jpg.cach". A URL with fewer than two parts throws
		// ArrayIndexOutOfBoundsException.
		String[] strs = url.split("/");
		return strs[strs.length - 2] + strs[strs.length - 1] + ".cach";
	}

	protected String makeImageFilenameForOBD() { // " /sdcard/htCache/ImgCache/
		String dir = getSDPath() + IMAGE_PATH;
		File file = new File(dir);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
				// Returns null only if mkdirs throws. A false return from mkdirs still yields a
				// path.
				return null;
			}

		}
		return dir + "/"
				+ TimeHelper.getFileStringTime() + ".jpg" + ".cach";
	}

	/**
	 * Called after a camera capture with the saved file path and its 200x200 thumbnail.
	 */
	abstract protected void onImageReceive(String path, Bitmap thumbnail);

	abstract protected void onImageReceiveforAlbum(
			ArrayList<String> paths);

	abstract protected void onImageCanceled();

	/**
	 * 对图像进行方向处理处理
	 * 
	 * @param tmp_bitmap
	 * @return
	 */
	private Bitmap rotateBitmapByOrientation(Bitmap tmp_bitmap) {
		Bitmap return_bitmap = null;
		Matrix m = new Matrix();
		int width = tmp_bitmap.getWidth();
		int height = tmp_bitmap.getHeight();
		
		// DEGREE_90 rotates by 180 and DEGREE_0 by 90. DEGREE_0 falls into default, which only
		// breaks, and any other value leaves the matrix as identity.
		switch (mOrientation_Sensor) {
		case DEGREE_90:
			m.setRotate(180);
			break;
		case DEGREE_0:
			m.setRotate(90);

		default:
			break;
		}
		
		return_bitmap = Bitmap.createBitmap(tmp_bitmap, 0, 0, width, height, m,
				true);
		// The input bitmap is recycled here, so callers must use only the returned bitmap
		// afterwards.
		tmp_bitmap.recycle();
		System.gc();
		return return_bitmap;
	}

	private void saveImage(String filepath, Bitmap tmp_bitmap)
			throws FileNotFoundException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is compressed into memory first; the finally block closes the file stream even
		// if the write fails.
		tmp_bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		FileOutputStream fo = new FileOutputStream(filepath);
		try {
			byte[] fileByte = out.toByteArray();
			fo.write(fileByte);
			fo.flush();
		} finally {
			fo.close();
		}
	}

	/**
	 * 将位图进行裁切处理，形成一个方形缩略图，显示到imageview,缩略图大小自定
	 * 内测可以调用ThumbnailUtils.extractThumbnail,但是截图到一个方向的边长为准，然后裁剪剩余的边
	 * 
	 * @param bitmap
	 */
	private Bitmap createThumbnail(Bitmap bitmap) {
		// Scales and centre-crops to exactly 200x200, whatever the source aspect ratio.
		return ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
	}

	/**
	 * 安装要求启动相机程序
	 */
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		String out_file_path = makeImageFilenameForOBD();
		// The path must be stored before launch because it is the only way the camera result case
		// finds the captured file.
		capturePath = out_file_path;
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(capturePath)));
		getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(getImageByCamera, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 安装要求启动相册程序
	 */
	protected void getImageFromAlbum(final int responseNumber) {
		Intent intent = new Intent(this, TestPicActivity.class);
		// "pic_number" tells the picker how many images may be chosen; its result comes back in
		// "pic_list".
		intent.putExtra("pic_number", responseNumber);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYALBUM);
	}

	/**
	 * 加载过程中进行了图像的压缩
	 * @param path
	 * @return
	 */
	private Bitmap convertToBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The bounds-only pass fills opts.outWidth and opts.outHeight without allocating pixels;
		// the second pass then decodes at half width and height.
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 2;
		return BitmapFactory.decodeFile(path, opts);
	}



	protected String getSDPath() {
		// If external storage is mounted, its directory is used; otherwise the path is the first
		// segment of that directory plus "/sdcard-ext".
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return getRootPath().concat("/sdcard-ext");
		}
	}
	
	private  String getRootPath() {  
        File sdDir = Environment.getExternalStorageDirectory();  
        String path = sdDir.getAbsolutePath();  
        // Keeps the top-level folder; for example, "/storage/emulated/0" gives "/storage". A path
        // with no second "/" makes indexOf return -1 and substring throw.
        int endIndex = path.indexOf( "/", 1 );  
        return path.substring( 0, endIndex );  
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	

	void log(final String msg){
	}

}
