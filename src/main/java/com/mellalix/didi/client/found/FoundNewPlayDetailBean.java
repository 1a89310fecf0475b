package com.mellalix.didi.client.found;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新玩法详情
 * 
 * One issue of /api/fresh/info: its page images, the last of which previews the next issue.
 */
public class FoundNewPlayDetailBean {
	private List<String> image;
	private String term;

	/**
	 * Null when the data holds no image array, or fewer than two images (one page and the
	 * preview), since the guide cannot show it.
	 */
	public static FoundNewPlayDetailBean getNewPlayDetail(JSONObject obj) {
		JSONArray array = obj.optJSONArray("image");
		if (array == null || array.length() < 2) {
			return null;
		}
		FoundNewPlayDetailBean detail = new FoundNewPlayDetailBean();
		detail.image = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			detail.image.add(array.optString(i));
		}
		detail.term = obj.optString("term", "0");
		return detail;
	}

	public List<String> getImage() {
		return image;
	}

	public String getTerm() {
		return term;
	}
}
