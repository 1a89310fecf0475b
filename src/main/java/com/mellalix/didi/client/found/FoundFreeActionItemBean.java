package com.mellalix.didi.client.found;

import org.json.JSONObject;

/**
 * 免费活动列表项
 * 
 * One row of /api/free/freelist. image is null when the server sends none, so the list shows its
 * default picture.
 */
public class FoundFreeActionItemBean {
	private String fid;
	private String image;
	private String servicename;
	private String count;
	private String starttime;

	public static FoundFreeActionItemBean getFreeAction(JSONObject obj) {
		FoundFreeActionItemBean action = new FoundFreeActionItemBean();
		action.fid = obj.optString("fid");
		action.image = FoundFreeActionDetailBean.optUrl(obj, "image");
		action.servicename = obj.optString("servicename");
		action.count = obj.optString("count", "0");
		action.starttime = obj.optString("starttime");
		return action;
	}

	public String getFid() {
		return fid;
	}

	public String getImage() {
		return image;
	}

	public String getServicename() {
		return servicename;
	}

	public String getCount() {
		return count;
	}

	public String getStarttime() {
		return starttime;
	}
}
