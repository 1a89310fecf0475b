/*
 * Turns an image file into JPEG bytes small enough to upload. getimage decodes the file subsampled
 * toward a target box, compressImage lowers JPEG quality in steps until the data fits a kilobyte
 * limit, and compress recycles the decoded bitmap. compressForDiDi and compressForIm pick the box
 * and the limit from the file length and whether the active network is Wi-Fi, and return an empty
 * array on any exception.
 */
package com.mellalix.didi.client.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapCompress {
	
	/**
	 * Example: 3000×2000 against 800×480 is wider than tall, so round(2000/480) = 4; 1000×200
	 * gives round(200/480) = 0, which getimage raises to 1.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > maxHeight || width > maxWidth) {
	        // Ratio is taken from the shorter side of the image
	        if(width > height) {
	            inSampleSize = Math.round((float)height / (float)maxHeight);	               
	        } else {
	            inSampleSize = Math.round((float)width / (float)maxWidth);
	        }	                        
	    }	    
	    return inSampleSize;
	}

	/**
	 * The first decode reads only the bounds and returns null; a missing file leaves sample size 1
	 * and a null bitmap, so compress yields an empty array.
	 */
	private static Bitmap getimage(String srcPath, int reqMaxWidth, int reqMaxHeight) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		int ww = reqMaxWidth;
		int hh = reqMaxHeight;

		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = computeSampleSize(newOpts, ww, hh);		
		if (be <= 0) {
			be = 1;
		} 
		newOpts.inSampleSize = be;

		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}
	/**
	 * 图片按大小比例压缩
	 * @param bitmap
	 *            :原图片
	 * @param maxSize
	 *            :需要压缩到的大小
	 */
	private static byte[] compressImage(Bitmap bitmap, int maxSize) {
		if (bitmap == null || maxSize <= 0)
			return new byte[0];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > maxSize && options > 0) { // 循环判断如果压缩后图片是否大于maxSize kb,大于继续压缩
			options -= 10;// 每次都减少10
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		return baos.toByteArray();
	}

	/**
	 * 压缩分辨率，压缩质量，返回byte数组
	 * @param srcPath
	 * @param maxSize
	 * @param reqMaxWidth
	 * @param reqMaxHeight
	 * @return
	 */
	public static byte[] compress(String srcPath, int maxSize, int reqMaxWidth, int reqMaxHeight) {
		Bitmap bmap = getimage(srcPath, reqMaxWidth, reqMaxHeight);
		byte[] sendbytes = compressImage(bmap, maxSize);
		if (bmap != null && !bmap.isRecycled()) {
	        bmap.recycle();
	    }
		return sendbytes;
	}
	
	public static byte[] compressForDiDi(String srcPath) {
		byte[] result = new byte[0];
		try {
			long length = FileUtils.getFileSize(new File(srcPath));
			int maxSize = getMaxSizeForDiDi(length);
			int[] s = getMaxWidthAndHeight(length);
			int reqmaxWidth = s[0];
			int reqmaxHeight = s[1];
			result = compress(srcPath, maxSize, reqmaxWidth, reqmaxHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static byte[] compressForIm(String srcPath) {
		byte[] result = new byte[0];
		try {
			long length = FileUtils.getFileSize(new File(srcPath));
			int maxSize = getMaxSizeForIm(length);
			int[] s = getMaxWidthAndHeight(length);
			int reqmaxWidth = s[0];
			int reqmaxHeight = s[1];
			result = compress(srcPath, maxSize, reqmaxWidth, reqmaxHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True only when the active network is Wi-Fi; no active network gives false.
	 */
	public static boolean isWifiNet() {
		boolean isWifi = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) ClientApplication.getApplication().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		}
		return isWifi;
	}
	
	/**
	 * Returns {width, height}. Example: 3 MB on mobile gives 160×200, 5 MB on Wi-Fi 1024×640; on
	 * mobile, lengths of exactly 1 MB or 2 MB, or up to 512 KB, keep the default 800×480.
	 */
	public static int[] getMaxWidthAndHeight(long length) {
		int[] s = new int[] { 800, 480 };
		if (length > 4*1024*1024) {
			s[0] = 1024;
			s[1] = 640;
		}
		if (!isWifiNet()) {
			if (length > 512*1024 && length < 1024*1024) {
				s[0] = 240;
				s[1] = 320;
			} else if (length > 1024*1024 && length < 2*1024*1024) {
				s[0] = 140;
				s[1] = 180;
			} else if (length > 2*1024*1024) {
				s[0] = 160;
				s[1] = 200;
			}
		}
		return s;
	}
	
	/**
	 * 根据文件大小，网络状况，压缩进大小
	 */
	private static int getMaxSizeForIm(long length) {
		int maxSize;// k
		if (length < 64 * 1024) {//0 - 64k
			maxSize = isWifiNet() ? 42 : 20;
		} else if (length > 64 * 1024 && length < 128 * 1024) {// 64-128k
			maxSize = isWifiNet() ? 64 : 22;
		} else if (length > 128 * 1024 && length < 256 * 1024) {// 128-256k
			maxSize = isWifiNet() ? 72 : 24;
		} else if (length > 256 * 1024 && length < 512 * 1024) {// 256-512k
			maxSize = isWifiNet() ? 80 : 32;
		} else if (length > 512 * 1024 && length < 1024 * 1024) {// 512k-1m
			maxSize = isWifiNet() ? 108 : 36;
		} else if (length > 1024 * 1024 && length < 2 * 1024 * 1024) {// 1-2m
			maxSize = isWifiNet() ? 120 : 42;
		} else if (length > 2 * 1024 * 1024 && length < 4 * 1024 * 1024) {// 2m-4m
			maxSize = isWifiNet() ? 160 : 48;
		} else {// 4m以上
			maxSize = isWifiNet() ? 200 : 48;
		}
		return maxSize;
	}
	
	private static int getMaxSizeForDiDi(long length) {
		int maxSize;// k
		if (length < 64 * 1024) {//0 - 64k
			// On Wi-Fi small files get their own size in KB as the limit, e.g. 40,000 bytes gives
			// 39.
			maxSize = isWifiNet() ? (int) (length / 1024) : 20;
		} else if (length > 64 * 1024 && length < 128 * 1024) {// 64-128k
			maxSize = isWifiNet() ? 80 : 22;
		} else if (length > 128 * 1024 && length < 512 * 1024) {// 128-512k
			maxSize = isWifiNet() ? 100 : 24;
		} else if (length > 512 * 1024 && length < 1024 * 1024) {// 512k-1m
			maxSize = isWifiNet() ? 150 : 32;
		} else if (length > 1024 * 1024 && length < 2 * 1024 * 1024) {// 1-2m
			maxSize = isWifiNet() ? 200 : 36;
		} else if (length > 2 * 1024 * 1024 && length < 4 * 1024 * 1024) {// 2m-4m
			maxSize = isWifiNet() ? 250 : 42;
		} else {// 4m以上
			maxSize = isWifiNet() ? 300 : 48;
		}
		return maxSize;
	}

}
