/*
 * Builds the parameter map for each found-section server call and passes it to the inherited
 * request method with the flag true. Each method starts a fresh map, so calls never share
 * parameters. The receiver given to the constructor goes to the base class; FoundNewPlaysGuide
 * sets the activity and dialog title before calling a method.
 */
package com.mellalix.didi.client.found;

import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.IInfoReceive;

import java.util.HashMap;
import java.util.Map;

public class FoundRequestImpl extends BaseRequestInterface {
	public FoundRequestImpl(IInfoReceive receive) {
		super(receive);
	}
	/**
	 * Sends an empty parameter map.
	 */
	public void foundCenter() {
		Map<String, String> params = new HashMap<String, String>();
		request("https://www.app-server.example/api/public/seek", params, true);
	}
	/**
	 * Sends the term as given; the guide passes "0" when it has no term and an empty string for
	 * null.
	 */
	public void getNewPlayDetail(String term) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("term", term);
		request("https://www.app-server.example/api/fresh/info", params, true);
	}
	/**
	 * 获取新玩法列表
	 * 
	 * @param lastid
	 *            请求的起始位置
	 */
	public void getNewPlays(String lastid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lastid", lastid);
		request("https://www.app-server.example/api/fresh/freshlist", params, true);
	}
	/**
	 * 获取免费活动列表
	 *@param lastid
	 *            请求的起始位置
	 */
	public void getFreeActions(String lastid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lastid", lastid);
		request("https://www.app-server.example/api/free/freelist", params, true);
	}
	public void getFreeActionRegulation() {
		Map<String, String> params = new HashMap<String, String>();
		request("https://www.app-server.example/api/free/rule", params, true);
	}
	public void getFreeActionDetail(String fid,String userid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fid);
		params.put("userid", userid);
		request("https://www.app-server.example/api/free/info", params, true);
	}
	/**
	 * Comments and replies use the same endpoint; this call sends fid, while the reply list sends
	 * parentid instead.
	 */
	public void getFreeActionComments(String fid,String lastid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fid);
		params.put("lastid", lastid);
		request("https://www.app-server.example/api/free/discuss", params, true);
	}
	public void getFreeActionCommentReplys(String parentid,String lastid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("parentid", parentid);
		params.put("lastid", lastid);
		request("https://www.app-server.example/api/free/discuss", params, true);
	}
	/**
	 * A reply carries both the action's fid and the parentid of the comment it answers.
	 */
	public void replyFreeActionComment(String fid,String userid,String parentid,String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fid);
		params.put("userid", userid);
		params.put("parentid", parentid);
		params.put("content", content);
		request("https://www.app-server.example/api/free/reply", params, true);
	}
	public void freeActionParticate(String userid,String fid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid",userid);
		params.put("fid",fid);
		request("https://www.app-server.example/api/free/signup", params, true);
	}	
	public void freeActionLottery(String fid,String userid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid",fid);
		params.put("userid",userid);
		request("https://www.app-server.example/api/free/raffle", params, true);
	}
}
