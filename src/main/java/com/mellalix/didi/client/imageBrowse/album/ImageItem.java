/*
 * Serializable data holder for one image: id, thumbnail path, full path and selection flag.
 */
package com.mellalix.didi.client.imageBrowse.album;

import java.io.Serializable;

/**
 * 图片实体类
 *
 */
public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false; 
}
