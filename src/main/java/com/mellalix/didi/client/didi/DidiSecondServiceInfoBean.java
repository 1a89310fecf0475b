/*
 * Holds one second-level service entry (sid, name, image and a list of third-level entries) and
 * builds it from a JSON object. getwoserviceinfo copies the scalar fields, then turns each element
 * of the "sub" array into a third-level bean that carries only a sid and a name. Parsing stops at
 * the first failure, and whatever was filled in up to that point is returned.
 */
package com.mellalix.didi.client.didi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DidiSecondServiceInfoBean {
	private String sid;
	
	private String name;
	private String img;
	/**
	 * Stays null until set. After parsing it stays null if the JSON failed before the sub list was
	 * complete.
	 */
	private List<DidiThirdServiceInfoBean> sub;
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
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public List<DidiThirdServiceInfoBean> getSub() {
		return sub;
	}
	public void setSub(List<DidiThirdServiceInfoBean> sub) {
		this.sub = sub;
	}
	public DidiSecondServiceInfoBean(String sid, String name, String img,
			List<DidiThirdServiceInfoBean> sub) {
		super();
		this.sid = sid;
		this.name = name;
		this.img = img;
		this.sub = sub;
	}
	public DidiSecondServiceInfoBean() {
		super();
	}
	/**
	 * Fields are set in order: sid, name, img, then sub. A missing key or a wrong type throws, the
	 * stack trace is printed, and the partly filled bean is returned rather than null. For
	 * example, a missing "sub" array leaves sub null, while sid, name and img are already set.
	 */
	public static DidiSecondServiceInfoBean getwoserviceinfo(JSONObject dataobj){
		DidiSecondServiceInfoBean twoinfo = new DidiSecondServiceInfoBean();
		try {
			twoinfo.setSid(dataobj.getString("sid"));
			twoinfo.setName(dataobj.getString("name"));
			// The image field is read from the key "iocn".
			twoinfo.setImg(dataobj.getString("iocn"));
			List<DidiThirdServiceInfoBean> listsub = new ArrayList<DidiThirdServiceInfoBean>();
			// Each array element must be an object with "sid" and "name", otherwise the whole
			// parse ends in the catch block.
			JSONArray a2 = dataobj.getJSONArray("sub");		
			for (int i = 0; i < a2.length(); i++) {
				JSONObject objsubs = a2.getJSONObject(i);
				DidiThirdServiceInfoBean threeinfo = new DidiThirdServiceInfoBean();
				threeinfo.setSid(objsubs.getString("sid"));
				threeinfo.setName(objsubs.getString("name"));
				listsub.add(threeinfo);
			}
				twoinfo.setSub(listsub);
			
			return twoinfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return twoinfo;
	}
}
