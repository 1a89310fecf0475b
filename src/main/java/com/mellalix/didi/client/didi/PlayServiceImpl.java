package com.mellalix.didi.client.didi;

import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.IInfoReceive;

import java.util.HashMap;

/**
 * Each method fills a new map of form fields and passes it to request with the caller's url. No
 * argument is checked here, so null values go into the map as they are.
 */
public class PlayServiceImpl extends BaseRequestInterface {

	public PlayServiceImpl(IInfoReceive iDataReceiver) {
		super(iDataReceiver);
	}

	/**
	 * 
	 * @param url=門票
	 * @param userid
	 * @param remark
	 * @param voice
	 * @param city
	 * @param startlocation
	 * @param startlongitude
	 * @param startlatitude
	 * @param label
	 * @param sid
	 */
	public void Ménpiào(String url, String userid, String remark,
			String voice, String city, String startlocation,
			String startlongitude, String startlatitude, String[] label,
			String sid) {

		// HashMap keeps no insertion order, so the order of the puts below does not set the order
		// of the fields. A repeated key would replace the earlier value.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("sid", sid);
		// Each label gets its own indexed key, so {"a","b"} yields label[0]=a and label[1]=b. An
		// empty array adds no label key, and a null array throws NullPointerException before
		// request is reached.
		for (int i = 0; i < label.length; i++) {
			params.put("label[" + i + "]", label[i]);
		}
		request(url, params,true);
	}

	/**
	 * 
	 * @param url=优惠
	 * @param userid
	 * @param remark
	 * @param voice
	 * @param city
	 * @param startlocation
	 * @param startlongitude
	 * @param startlatitude
	 * @param sid
	 */
	public void YouHui(String url, String userid, String remark,
			String voice, String city, String startlocation,
			String startlongitude, String startlatitude, String sid) {

		// YouHui sends the same fields as Ménpiào, minus the label keys.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("sid", sid);
		request(url, params,true);
	}

	/**
	 * 
	 * @param url=搬家
	 * @param userid
	 * @param remark
	 * @param voice
	 * @param city
	 * @param demandtime
	 * @param startlocation
	 * @param startlongitude
	 * @param startlatitude
	 * @param endcity
	 * @param endlocation
	 * @param endlongitude
	 * @param endlatitude
	 * @param sid
	 */
	public void BanJia(String url, String userid, String remark,
			String voice, String city, String demandtime,
			String startlocation, String startlongitude,
			String startlatitude, String endcity, String endlocation,
			String endlongitude, String endlatitude, String sid) {

		// BanJia carries both a start and an end location, each with its own city, longitude and
		// latitude.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		params.put("city", city);
		params.put("demandtime", demandtime);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("endcity", endcity);
		params.put("endlocation", endlocation);
		params.put("endlongitude", endlongitude);
		params.put("endlatitude", endlatitude);
		params.put("sid", sid);
		request(url, params,true);
	}

	/**
	 * 
	 * @param url=住
	 * @param userid
	 * @param remark
	 * @param voice
	 * @param city
	 * @param demandtime
	 * @param startlocation
	 * @param startlongitude
	 * @param startlatitude
	 * @param sid
	 * @param endtime
	 */
	public void Zhu(String url, String userid, String remark,
			String voice, String city, String demandtime,
			String startlocation, String startlongitude,
			String startlatitude, String sid, String endtime) {
		
		// Zhu sends the same fields as YouHui, plus demandtime and endtime.
		HashMap<String, String> params = new HashMap<String, String>();
		
		
		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		params.put("city", city);
		params.put("demandtime", demandtime);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("sid", sid);
		params.put("endtime", endtime);
		request(url, params,true);
	}

	/**
	 * 
	 * @param url=美容
	 * @param userid
	 * @param remark
	 * @param voice
	 * @param label
	 * @param brandid
	 * @param modelid
	 * @param detailid
	 * @param city
	 * @param startlocation
	 * @param startlongitude
	 * @param startlatitude
	 * @param demandtime
	 */
	public void MeiRong(String url, String userid, String remark,
			String voice, String[] label, String brandid, String modelid,
			String detailid, String city, String startlocation,
			String startlongitude, String startlatitude,
			String demandtime) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		// These are the same indexed label keys as in Ménpiào. A null label array throws here,
		// after userid, remark and voice are already in the map but before anything is sent.
		for (int i = 0; i < label.length; i++) {
			params.put("label[" + i + "]", label[i]);
		}
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		request(url, params,true);
	}

	/**
	 * 
	 * @param url=打车
	 * @param userid
	 * @param demandtime
	 * @param city
	 * @param startlocation
	 * @param startlongitude
	 * @param startlatitude
	 * @param endcity
	 * @param endlocation
	 * @param endlongitude
	 * @param endlatitude
	 */
	public void DaChe(String url, String userid, String demandtime,
			String city, String startlocation, String startlongitude,
			String startlatitude, String endcity, String endlocation,
			String endlongitude, String endlatitude) {
		
		// Unlike the other demand types, DaChe sends no remark, voice or sid field.
		HashMap<String, String> params = new HashMap<String, String>();
		
		
		params.put("userid", userid);
		params.put("demandtime", demandtime);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("endcity", endcity);
		params.put("endlocation", endlocation);
		params.put("endlongitude", endlongitude);
		params.put("endlatitude", endlatitude);
		request(url, params,true);
	}

	/**
	 * 
	 * @param url=保养
	 * @param userid
	 * @param remark
	 * @param voice
	 * @param mileage
	 * @param brandid
	 * @param modelid
	 * @param detailid
	 * @param city
	 * @param startlocation
	 * @param startlongitude
	 * @param startlatitude
	 * @param demandtime
	 */
	public void Baoyang(String url, String userid, String remark,
			String voice, String mileage, String brandid, String modelid,
			String detailid, String city, String startlocation,
			String startlongitude, String startlatitude, String demandtime) {
		
		
		// Baoyang sends the same fields as MeiRong, with mileage in place of the label keys. No
		// sid is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		
		
		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		params.put("mileage", mileage);
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		request(url, params,true);
	}

	/**
	 * 完成采购
	 * 
	 * @param userid
	 * @param demandid
	 */
	public void Enddemand(String url, String userid, String demandid) {
		
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		
		params.put("userid", userid);
		params.put("demandid", demandid);
		request(url, params,true);
	}

	/**
	 * 采购详情
	 * 
	 * @param userid
	 * @param mid
	 */
	public void DidiDetail(String url, String userid, String mid) {
		
		
		// The id goes under the key mid, not demandid as in Enddemand.
		HashMap<String, String> params = new HashMap<String, String>();
		
		
		params.put("userid", userid);
		params.put("mid", mid);
		request(url, params,true);
	}
}
