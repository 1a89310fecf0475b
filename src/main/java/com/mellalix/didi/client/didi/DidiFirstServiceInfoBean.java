/*
 * Models a three-level service menu parsed from JSON. firstserviceinfo reads one object's sid and
 * name and its "sub" array into second-level beans. Each second-level bean carries an image and
 * its own "sub" array of third-level beans with sid and name. Parse errors are printed, and the
 * method returns whatever was filled before the failure.
 */
package com.mellalix.didi.client.didi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DidiFirstServiceInfoBean {
	private String sid;
	private String name;
	private List<DidiSecondServiceInfoBean> menusub;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DidiSecondServiceInfoBean> getMenusub() {
		return menusub;
	}

	public void setMenusub(List<DidiSecondServiceInfoBean> menusub) {
		this.menusub = menusub;
	}

	public DidiFirstServiceInfoBean() {

	}

	public DidiFirstServiceInfoBean(String sid, String name,
			List<DidiSecondServiceInfoBean> menusub) {
		this.sid = sid;
		this.name = name;
		this.menusub = menusub;
	}

	public static DidiFirstServiceInfoBean firstserviceinfo(JSONObject obj) {
		DidiFirstServiceInfoBean firstinfo = new DidiFirstServiceInfoBean();
		try {
			// A missing sid, name or "sub" key jumps to the outer catch. The returned bean then
			// has menusub left null.
			firstinfo.setSid(obj.getString("sid"));
			firstinfo.setName(obj.getString("name"));
			List<DidiSecondServiceInfoBean> listsub = new ArrayList<DidiSecondServiceInfoBean>();
			JSONArray arraysub = obj.getJSONArray("sub");
			for (int i = 0; i < arraysub.length(); i++) {
				JSONObject objsub = arraysub.getJSONObject(i);
				DidiSecondServiceInfoBean twoinfo = new DidiSecondServiceInfoBean();// 二级分类
				// Each entry is added to the list before its fields are read. If parsing fails
				// partway, the entry stays with partial fields and a null sub, and the inner try
				// lets the later siblings still be parsed.
				listsub.add(twoinfo);
				try {
					twoinfo.setSid(objsub.getString("sid"));
					twoinfo.setName(objsub.getString("name"));
					// The image comes from the JSON key "iocn", spelled exactly as the data uses
					// it.
					twoinfo.setImg(objsub.getString("iocn"));
					List<DidiThirdServiceInfoBean> listsubs = new ArrayList<DidiThirdServiceInfoBean>();
					JSONArray arraysubs = objsub.getJSONArray("sub");
					for (int j = 0; j < arraysubs.length(); j++) {
						JSONObject objsubs = arraysubs.getJSONObject(j);
						DidiThirdServiceInfoBean threeinfo = new DidiThirdServiceInfoBean();
						listsubs.add(threeinfo);
						// A failure here leaves that third-level entry half filled and skips
						// setSub for its parent, because control jumps past it to the inner catch.
						threeinfo.setSid(objsubs.getString("sid"));
						threeinfo.setName(objsubs.getString("name"));
					}
					twoinfo.setSub(listsubs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			firstinfo.setMenusub(listsub);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstinfo;
	}

}
