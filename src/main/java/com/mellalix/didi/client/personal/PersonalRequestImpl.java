/*
 * Builds and sends the personal-area API calls. Each public method fills a fresh string map with
 * the form fields one endpoint expects, then hands the URL and map to the inherited request
 * helper, always passing true as the third argument. Replies do not come back from these methods;
 * they go to the IInfoReceive given to the constructor. Picture upload is the one call that
 * differs: it stores its fields with setParams and then sends the bytes through postrequest.
 */
package com.mellalix.didi.client.personal;

import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.IInfoReceive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PersonalRequestImpl extends BaseRequestInterface {

	/**
	 * The receiver passed here gets the reply of every request this instance sends, so one
	 * instance serves one listener.
	 */
	public PersonalRequestImpl(IInfoReceive receive) {
		super(receive);
	}
	
	/** 用户个人信息的获取 */
	public void personalInfoGet(String userId, String uId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);  //用户ID
		params.put("uid", uId);        //被查询用户的ID
		request("http://www.client-api.example/api/user/userinfo",params, true);
	}
	
	/** 图片的上传，单张图片 */
	public void pictureUpload(String type, byte[] sourceByte){//参数为：类型标示、图片数据
		// Only the type flag goes into the form fields; the image bytes travel separately.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);  //类型标示
		// The fields are stored on the base object before postrequest runs, because postrequest is
		// not handed the map.
		setParams(params);
		Random random = new Random();
		// nextInt covers the whole int range, so a name can carry a minus sign: -5 gives
		// "file-5.jpg". The name only labels this upload and is not kept here.
		int temp = random.nextInt();
		String fileName = "file"+temp+".jpg";
		// The content type string ends with two CRLF pairs, so it reaches postrequest already
		// followed by a blank line.
		postrequest("http://www.client-api.example/api/public/uploadimage", fileName, sourceByte,"image/jpeg\r\n\r\n");
	}

	/** 新用户个人信息的完善 */
	public void userInfoUpdate(String userid, String sex, String nickname, String brandid, String modelid, String detailid, String cityid, String stateid, String birthday, String photo){
		// Every profile field is sent on each update, and a null argument is still put in the map
		// as a null value rather than left out.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("sex", sex);	       //性别
		params.put("nickname", nickname); //昵称
		params.put("brandid", brandid);   //品牌ID
		params.put("modelid", modelid); //型号ID
		params.put("detailid", detailid); //详细车型ID
		params.put("cityid", cityid); //城市ID
		params.put("stateid", stateid); //大区ID
		params.put("birthday", birthday); //生日
		params.put("photo", photo); //头像
		request("http://www.client-api.example/api/user/update", params, true);
	}
	
	/** 兴趣数据的获取 */
	public void hobbyGet(){
		HashMap<String, String> params = new HashMap<String, String>();
		// The interest list takes no fields, so an empty map is sent.
		request("http://www.client-api.example/api/data/interest", params, true);
	}
	
	/** 意见反馈的发送 */
	public void sendFeedBack(String id, String content){
		HashMap<String, String> params = new HashMap<String, String>();
		// appid and platform are fixed here, so every feedback and version request reports app id
		// "1" and platform "android".
		params.put("appid", "1");  //APPID
		params.put("id", id);  //用户ID
		params.put("content", content);  //意见建议详细
		params.put("platform", "android");  //来源
		request("http://www.client-api.example/api/public/feedback", params, true);
	}
	
	/** 版本检测 */
	public void upgradeVersion(String version){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", "1");  //APPID
		params.put("platform", "android");  //来源
		// The caller supplies the version text; PersonalSettingAbout passes the application's
		// version name.
		params.put("version", version);  //版本号
		request("http://www.client-api.example/api/public/version", params, true);
	}
	
	/** 兴趣爱好的添加和删除 */
	public void hobbyAddAndDelete(String userid, List<String> hobbyAddList, List<String> hobbyDeleteList){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
        // Both lists must be non-null because size() is called on them; an empty list simply adds
        // no keys.
        int i = 0, size = hobbyAddList.size();
		for (i = 0; i < size; i++) {
		    // Items become indexed fields. For example, adds ["3","7"] and deletes ["5"] give
		    // add[0]=3, add[1]=7 and delete[0]=5, so one call both adds and removes interests.
		    params.put("add[" + i + "]", hobbyAddList.get(i));
		}
		// The counter restarts at zero, so delete indices start at 0 no matter how many adds were
		// sent.
		for (i = 0; i < hobbyDeleteList.size(); i++) {
		    params.put("delete[" + i + "]", hobbyDeleteList.get(i));
		}
		request("http://www.client-api.example/api/user/interest", params, true);
	}
	
	/** 重置登录密码 */
	public void resetPwd(String userid, String oldpwd, String password){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("oldpwd", oldpwd);
		params.put("password", password);
		request("http://www.client-api.example/api/user/resetpwd", params, true);
	}
	
	/** 服务记录详情的获取 */
	public void serviceInfoGet(String userid, String orderid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("orderid", orderid); //订单ID
		// Callers cannot change type; this method only ever sends the fixed value.
		params.put("type", "0");//固定为0
		request("http://www.client-api.example/api/order/info", params, true);
	}
	
	/** 服务记录列表的获取 */
	public void serviceRecordGet(String userid, String status, String lastid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("status", status); //订单状态
		// status and lastid are forwarded as text exactly as given, so the caller sets the filter
		// and the point where the list continues.
		params.put("lastid", lastid);//最后一个ID
		request("http://www.client-api.example/api/order/order", params, true);
	}
	
	/** 服务记录完成操作 */
	public void serviceFinishedConfirm(String userid, String orderid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("orderid", orderid); //订单ID
		request("http://www.client-api.example/api/order/endorder", params, true);
	}
	
	/** 点击绑定单号或者取消单号时的请求 */
	public void expressOperation(String userid, String orderid, String status){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("orderid", orderid); //订单ID
		// The caller's status argument travels under the key type, not status.
		params.put("type", status);
		request("http://www.client-api.example/api/order/enumber", params, true);
	}
	
	/** 搜索快递信息 */
	public void searchExpress(String userid, String nu, String com){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("nu", nu);          //快递单号
		params.put("com", com);        //公司缩写
		request("http://www.client-api.example/api/public/express", params, true);
	}
	
	/** 快递信息的关注和取消关注 */
	public void expressFocusAddCan(String userid, String enumber, String company){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);           //用户ID
		params.put("enumber", enumber);         //快递单号
		params.put("company", company);         //快递公司缩写
		request("http://www.client-api.example/api/user/express", params, true);
	}
	
	/** 确认完成后发起评论 */
	public void serviceFinishedComment(String userid, String orderid, String servicequality, String integrityindex,String attitude , String content){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("orderid", orderid); //订单ID
		params.put("servicequality", servicequality);//服务质量
		params.put("integrityindex", integrityindex);//服务完整性
		params.put("attitude", attitude); //服务态度
		params.put("content", content); //评论的内容
		request("http://www.client-api.example/api/order/comment", params, true);
	}
	
	/** 我发布的活动列表的获取 */
	public void activityPublishedGet(String publishid, String type, String lastid){
		HashMap<String, String> params = new HashMap<String, String>();
		// The owner's id goes out under publishid, not userid as in the other calls.
		params.put("publishid", publishid);     //用户ID
		params.put("type", type);
		params.put("lastid", lastid);   //最后一个ID
		request("http://www.client-api.example/api/activity/myactivitylist", params, true);
	}
	
	/** 我参与的活动列表的获取 */
	public void activityJoinedGet(String userid, String lastid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		params.put("lastid", lastid);   //最后一个ID
		request("http://www.client-api.example/api/activity/participatelist", params, true);
	}
	
	/** 我认证的商家列表 */
	public void merchantGet(String userid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);  //用户ID
		request("http://www.client-api.example/api/user/merchant", params, true);
	}
	
	/** 商家详情的查看 */
	public void merchantDetailGet(String userid, String mid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);   //用户ID
		params.put("mid", mid);         //商家ID
		request("http://www.client-api.example/api/demand/merchantinfo", params, true);
	}
	
	/** 搜索商家 */
	public void merchantSearch(String keywords, String userid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", keywords);       //关键词
		params.put("userid", userid);           //用户ID
		request("http://www.client-api.example/api/user/searchmerchant", params, true);
	}
	
	/** 响应订单的确定状态 */
	public void dingMerchant(String did, String userid, String mid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("did", did);
		params.put("userid", userid);         //用户ID
		params.put("mid", mid);         //商家ID
		request("http://www.client-api.example/api/demand/decide", params, true);
	}
	
	/** 商家认证或者是收藏商家 */
	public void merchantAddAndRemove(String userid, String mid, String type){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);       //用户ID
		params.put("mid", mid);          //商家ID
		// One endpoint serves both actions, and the type field picks which, so the caller must
		// pass the value for the action it wants.
		params.put("type", type);        //操作类型
		request("http://www.client-api.example/api/user/collect", params, true);
	}

}
