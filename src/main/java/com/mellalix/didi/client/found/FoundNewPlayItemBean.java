/*
 * Holds one entry of the new-play list, parsed from JSON by getNewPlay. The image address goes
 * through optUrl, so an empty one becomes null. term falls back to "0" when its key is absent, so
 * reading it as an integer always has digits to work with, and the other fields are plain
 * optString text.
 */
package com.mellalix.didi.client.found;

import org.json.JSONObject;

/**
 * 新玩法列表项
 * 
 * One issue of /api/fresh/freshlist. term is the issue number, read as an integer by the list.
 */
public class FoundNewPlayItemBean {
	private String image;
	private String term;
	private String title;
	private String theme;
	private String keyWords;
	private String platform;

	public static FoundNewPlayItemBean getNewPlay(JSONObject obj) {
		FoundNewPlayItemBean play = new FoundNewPlayItemBean();
		play.image = FoundFreeActionDetailBean.optUrl(obj, "image");
		play.term = obj.optString("term", "0");
		play.title = obj.optString("title");
		play.theme = obj.optString("theme");
		play.keyWords = obj.optString("keywords");
		play.platform = obj.optString("platform");
		return play;
	}

	public String getImage() {
		return image;
	}

	public String getTerm() {
		return term;
	}

	public String getTitle() {
		return title;
	}

	public String getTheme() {
		return theme;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public String getPlatform() {
		return platform;
	}
}
