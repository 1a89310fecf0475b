package com.mellalix.didi.client.imageBrowse.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择的共享状态.
 */
public class Bimp {
	/** 默认可选图片张数, when the caller passes no pic_number */
	public static int pic_number = 1;
	/** 已选图片路径: ImageGridActivity fills it, TestPicActivity clears it after returning them. */
	public static List<String> drr = new ArrayList<String>();
}
