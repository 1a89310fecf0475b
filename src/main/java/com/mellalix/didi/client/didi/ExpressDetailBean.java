/*
 * Serializable holder for express-detail data: the strings com, nu, state, statename and issave
 * plus an ordered list of progress steps that reuses ServiceRecordBean.ServiceDetailProgressBean.
 * getExpressDetail builds one from a JSONObject, reading the five strings first and then each
 * element of the data array, whose content and addtime become a step's content and createtime.
 */
package com.mellalix.didi.client.didi;

import com.mellalix.didi.client.personal.ServiceRecordBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 快递详情，实体类
 * 
 */
public class ExpressDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String com;
	private String nu;
	private String state;
	private String statename;
	private String issave;
	public List<ServiceRecordBean.ServiceDetailProgressBean> process;

	public String getCom() {
		return com;
	}

	public void setCom(String com) {
		this.com = com;
	}

	public String getNu() {
		return nu;
	}

	public void setNu(String nu) {
		this.nu = nu;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatename() {
		return statename;
	}

	public void setStatename(String statename) {
		this.statename = statename;
	}

	public String getIssave() {
		return issave;
	}

	public void setIssave(String issave) {
		this.issave = issave;
	}

	public List<ServiceRecordBean.ServiceDetailProgressBean> getProcess() {
		return process;
	}

	public void setProcess(List<ServiceRecordBean.ServiceDetailProgressBean> process) {
		this.process = process;
	}

	/**
	 * A missing key or wrong type throws inside the try and is swallowed, so the bean keeps only
	 * the fields set before the failure; for example, a missing statename leaves com, nu and state
	 * set while issave and process stay null.
	 */
	public static ExpressDetailBean getExpressDetail(JSONObject obj) {
		ExpressDetailBean mExpressDetailBean = new ExpressDetailBean();
		try {
			mExpressDetailBean.setCom(obj.getString("com"));
			mExpressDetailBean.setNu(obj.getString("nu"));
			mExpressDetailBean.setState(obj.getString("state"));
			mExpressDetailBean.setStatename(obj.getString("statename"));
			mExpressDetailBean.setIssave(obj.getString("issave"));
			List<ServiceRecordBean.ServiceDetailProgressBean> proList = new ArrayList<ServiceRecordBean.ServiceDetailProgressBean>();
			JSONArray progressArray = obj.getJSONArray("data");
			for (int i = 0; i < progressArray.length(); i++) {
				// Each array element must be a JSON object; otherwise the cast throws and the
				// catch leaves process unset.
				JSONObject temp = (JSONObject)progressArray.get(i);
				ServiceRecordBean.ServiceDetailProgressBean pro = new ServiceRecordBean.ServiceDetailProgressBean();
				pro.setContent(temp.getString("content"));
				pro.setCreatetime(temp.getString("addtime"));
				proList.add(pro);
			}
			mExpressDetailBean.setProcess(proList);
		} catch (Exception e) {
		}
		return mExpressDetailBean;
	}

}
