/*
 * Holds one ad's fields, set once by the constructor and never changed afterwards.
 */
package com.mellalix.didi.client.didi;

/**
 * 首页广告：图片地址、点击后打开的网页地址和说明文字。
 */
public class DiDiAdModel {

	private String pic;
	private String href;
	private String content;

	public DiDiAdModel(String pic, String href, String content) {
		this.pic = pic;
		this.href = href;
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public String getHref() {
		return href;
	}
}
