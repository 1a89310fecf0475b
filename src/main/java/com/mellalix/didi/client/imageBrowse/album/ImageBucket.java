/*
 * Plain data holder for one album folder: its name, count and ImageItem entries.
 */
package com.mellalix.didi.client.imageBrowse.album;

import java.util.List;

/**
 * 图片缩略图文件夹实体类
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
