/*
 * Turns each car-related demand's arguments into a map of form fields and sends it with one call
 * to the inherited request or postrequest; the receiver given to the constructor goes to the base
 * class. Each method builds a fresh HashMap, so the only state carried between calls is what
 * setShowDialog and setParams store in the base class. Arrays and lists are flattened into indexed
 * keys such as label[0] or car[1][carbrandid]. Nine methods post to one fixed release endpoint and
 * differ only in which keys they fill, and every request call passes true as its third argument.
 */
package com.mellalix.didi.client.didi;

import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.IInfoReceive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CarImpl extends BaseRequestInterface {

	public CarImpl(IInfoReceive receive) {
		super(receive);
	}
	
	/**
	 * 服务列表
	 */
	public void serviceGet() {
		// The list fetch sends an empty parameter map.
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://www.carservice.example/Data/service.json";
		request(url, params, true);
	}

	/**
	 * 汽车服务
	 */
	public void CARSERVICE(String url,String userid,String remark,String voice,String label[],String brandid,String modelid,String detailid ,String city,String startlocation ,String startlongitude ,String startlatitude,String demandtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		// Each label becomes its own key: a label array of {"wash","wax"} yields label[0]=wash and
		// label[1]=wax. An empty array adds no keys, and a null array throws NullPointerException
		// at label.length.
		for(int i = 0;i < label.length;i++){
			params.put("label["+i+"]", label[i]);
		}
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		request(url, params, true);
	}
	
	/**
	 * 汽车美容
	 */
	public void carmeirong(String sid,String url,String userid,String remark,String voice,String label[],String brandid,String modelid,String detailid ,String city,String startlocation ,String startlongitude ,String startlatitude,String demandtime) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userid", userid);
		params.put("remark", remark);
		// The only difference from CARSERVICE is this extra sid field.
		params.put("sid", sid);
		params.put("voice", voice);
		for(int i = 0;i < label.length;i++){
			params.put("label["+i+"]", label[i]);
		}
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		request(url, params, true);
	}
	
	/**
	 * 文件上传
	 */

	public void filerequest(String url, byte[] bytes, boolean showDialog) {
		
		// The dialog flag is stored on the base class before the upload, whereas request calls
		// receive it as an argument.
		setShowDialog(showDialog);

		Map<String, String> params = new HashMap<String, String>();
		setParams(params);
		Random random = new Random();
		// nextInt covers the whole int range, so the name can carry a minus sign: a draw of -4071
		// gives file-4071.amr. Separate uploads are not guaranteed distinct names.
		int temp = random.nextInt();
		String filename = "file"+temp+".amr";
		// The content-type string ends with two CRLF pairs, and postrequest receives them as part
		// of the type text.
		postrequest(url, filename ,bytes, "audio/amr\r\n\r\n");
	}
	
	/**
	 * 汽车租车
	 */
	public void carzhuche(String userid,String getcity,String returncity,String datafrom,String datato,String brandid,String modelid,String detailid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// The pick-up and return cities go out as city and endcity, and the two dates as
		// getcardate and returncardate, so these parameter names differ from the keys sent.
		params.put("city", getcity);
		params.put("endcity", returncity);
		params.put("getcardate", datafrom);
		params.put("returncardate", datato);
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		String url = "http://www.carservice.example/api/demand/release";
		request(url, params, true);
	}
	
	/**
	 * 汽车保养
	 */
	public void carbaoyang(String userid,String remark,String voice,String mileage,String brandid,String modelid,String detailid,String city,String startlocation,
			String startlongitude,String startlatitude,String demandtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		// Unlike the label-based service demands, this one sends mileage instead of a label array.
		params.put("mileage", mileage);
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		String url = "http://www.carservice.example/api/demand/release";
		request(url, params, true);
	}
	
	/**
	 * 汽车装饰
	 */
	public void carzhuangshi(String userid,String remark,String voice,String label[],String brandid,String modelid,String detailid,String city,String startlocation,
			String startlongitude,String startlatitude,String demandtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		// Same label flattening as in CARSERVICE: one indexed key per element, none for an empty
		// array.
		for(int i = 0;i < label.length;i++){
			params.put("label["+i+"]", label[i]);
		}
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		String url = "http://www.carservice.example/api/demand/release";
		request(url, params, true);
		
	}
	/**
	 * 代驾接口
	 */
	public void cardaijia(String userid,String endcity,String endlocation ,String endlongitude,
			String endlatitude ,String brandid,String modelid,String detailid,String city,String startlocation ,String startlongitude
			,String startlatitude,String demandtime) {
		Map<String, String> params = new HashMap<String, String>();
		// Sends both a start and an end point, each as city and location text plus longitude and
		// latitude strings, together with the car model ids. The start city key is plain city,
		// while the end city key is endcity.
		params.put("userid", userid);
		params.put("endcity", endcity);
		params.put("endlocation", endlocation);
		params.put("endlongitude", endlongitude);
		params.put("endlatitude", endlatitude);
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		request("http://www.carservice.example/api/demand/release", params, true);
	}
	
	/**
	 * 打车接口
	 */
	public void cardache(String userid,String endcity,String endlocation ,String endlongitude,
			String endlatitude ,String city,String startlocation ,String startlongitude
			,String startlatitude,String demandtime) {
		Map<String, String> params = new HashMap<String, String>();
		// Same route fields as the previous method, without the brand, model and detail ids.
		params.put("userid", userid);
		params.put("endcity", endcity);
		params.put("endlocation", endlocation);
		params.put("endlongitude", endlongitude);
		params.put("endlatitude", endlatitude);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		request("http://www.carservice.example/api/demand/release", params, true);
	}
	
	/**
	 * 拉货接口
	 */
	public void carlahuo(String userid,String remark,String voice,String handling,String endcity,String endlocation ,String endlongitude,
			String endlatitude ,String city,String startlocation ,String startlongitude
			,String startlatitude,String demandtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("remark", remark);
		params.put("voice", voice);
		// Adds remark, voice and handling to the same start and end route fields; handling is
		// passed through as given.
		params.put("handling", handling);
		params.put("endcity", endcity);
		params.put("endlocation", endlocation);
		params.put("endlongitude", endlongitude);
		params.put("endlatitude", endlatitude);
		params.put("city", city);
		params.put("startlocation", startlocation);
		params.put("startlongitude", startlongitude);
		params.put("startlatitude", startlatitude);
		params.put("demandtime", demandtime);
		String url = "http://www.carservice.example/api/demand/release";
		request(url, params, true);
	}
	
	/**
	 * 求购汽车
	 * @param userid
	 * @param car 车型
	 * @param minbudget 最低价格
	 * @param maxbudget 最高价格
	 */
	
	public void carbuy(String userid,List<CarBuySelectInfo> car,String minbudget,String maxbudget) {
		String url = "http://www.carservice.example/api/demand/release";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// Each chosen car becomes car[i][carbrandid], with the getter's value turned into text by
		// String.valueOf. Two selections give car[0][carbrandid] and car[1][carbrandid]; an empty
		// list sends only userid and the two budgets.
		for(int i = 0;i < car.size();i++){
			params.put("car["+i+"]"+"[carbrandid]", String.valueOf(car.get(i).getCarbrandid()));
		}
		params.put("minbudget", minbudget);
		params.put("maxbudget", maxbudget);
		request(url, params, true);
	}
	  
	/**
	 * 置换汽车
	 * @param url
	 * @param userid
	 * @param car 车型
	 */
	
	public void carReplacemnt(String url,String userid,String price,String mileage,String licensetime,String brandid,String modelid,String detailid,String exteriorimg,String insideimg,String cartype,List<CarBuySelectInfo> car) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("price", price);
		params.put("mileage", mileage);
		params.put("licensetime", licensetime);
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("exteriorimg", exteriorimg);
		params.put("insideimg", insideimg);
		params.put("cartype", cartype);
		// Same key pattern as carbuy, added after the offered car's own details; unlike most
		// methods here, the endpoint comes from the caller.
		for(int i = 0;i < car.size(); i++){
			params.put("car["+i+"][carbrandid]", String.valueOf(car.get(i).getCarbrandid()));
		}
		request(url, params, true);
	}
	
	
	/**
	 * 卖车
	 * @param userid 用户id
	 * @param price 价格
	 * @param isbargain 默認0；是否可以还价1
	 * @param mileage 默認0; 总里程数
	 * @param licensetime 默認0;上牌日期(timestamp)
	 * @param brandid,modelid,detailid 车型，首个是品牌(定为厂商)
	 * @param exteriorimg 默認null;外观数据
	 * @param insideimg 默認null;内饰数据
	 */

	public void carsell(String userid,String price,String isbargain,String mileage,String licensetime,String brandid,String modelid,String detailid,String exteriorimg,String insideimg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("price", price);
		params.put("isbargain", isbargain);
		params.put("mileage", mileage);
		params.put("licensetime", licensetime);
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("exteriorimg", exteriorimg);
		params.put("insideimg", insideimg);
		String url = "http://www.carservice.example/api/demand/release";
		request(url, params, true);
		
	}
	/**
	 * 换车
	 * cartypeid车型id
	 */
	
	public void carexchange(String userid,String price,String mileage,String licensetime,String brandid,String modelid,String detailid,String exteriorimg,String insideimg,String cartypeid,String car[]) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("price", price);
		params.put("mileage", mileage);
		params.put("licensetime", licensetime);
		params.put("brandid", brandid);
		params.put("modelid", modelid);
		params.put("detailid", detailid);
		params.put("exteriorimg", exteriorimg);
		params.put("insideimg", insideimg);
		params.put("cartypeid", cartypeid);
		// Here the entries are plain strings keyed car[i], without the [carbrandid] suffix that
		// carbuy uses.
		for(int i = 0;i < car.length;i++){
			params.put("car["+i+"]", car[i]);
		}
		request("http://www.carservice.example/api/demand/release", params, true);
	}
	/**
	 * 卖车图片上传
	 * @param url 上传URL
	 * @param filename 文件名称
	 * @param bytes 文件二进制数据
	 * @param files
	 * @param type
	 */
	public void carSellfilerequest(String url, String filename, byte[] bytes,String files,String type) {
		Map<String, String> params = new HashMap<String, String>();
		// files and type are set as parameters before postrequest sends the JPEG bytes under the
		// caller's filename.
		params.put("files", files);
		params.put("type", type);
		setParams(params);
		postrequest(url, filename,bytes, "image/jpeg\r\n\r\n");
	}
	
	
	
	
}
