/*
 * Three message centre calls, each building a fresh parameter map and passing it, with a
 * CommonHttpURL address, to the inherited request method. Only the list call passes false as the
 * third argument.
 */
package com.mellalix.didi.client.msgcenter;

import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.CommonHttpURL;
import com.mellalix.didi.client.common.IInfoReceive;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心的请求: the user's demands, ending one, and the detail of one.
 */
public class MsgRequestImpl extends BaseRequestInterface {

	public MsgRequestImpl(IInfoReceive receive) {
		super(receive);
	}

	/** 用户发布的需求列表 */
	public void requestmentsGet(String userid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		request(CommonHttpURL.REQUESTMENT_GET, params, false);
	}

	/** 结束需求 */
	public void endRequestment(String userid, String did) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// Ending a demand sends its id under demandid, while the detail call sends it under did,
		// so the keys are not interchangeable.
		params.put("demandid", did);
		request(CommonHttpURL.END_REQUESTMENT, params, true);
	}

	/** 需求详情 */
	public void requestmentDetailGet(String userid, String rid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("did", rid);
		request(CommonHttpURL.REQUESTMENT_DETAIL_GET, params, true);
	}
}
