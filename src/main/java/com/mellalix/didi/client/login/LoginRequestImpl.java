/*
 * Each method builds a fresh parameter map for one login-related call and hands it, with its URL
 * from CommonHttpURL, to the inherited request method. Every call passes true as the third
 * argument. The methods share no state beyond the receiver given to the base class.
 */
package com.mellalix.didi.client.login;

import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.CommonHttpURL;
import com.mellalix.didi.client.common.IInfoReceive;

import java.util.HashMap;

/**
 * 注册、找回密码、短信验证码、社交登录和绑定的请求
 */
public class LoginRequestImpl extends BaseRequestInterface {

	public LoginRequestImpl(IInfoReceive receive) {
		super(receive);
	}

	/** 获取短信验证码，type：1注册，2找回密码，4绑定手机号 */
	public void verificate(String mobile, String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("type", type);
		// type is passed through unchecked, so only the caller keeps it to the listed codes.
		request(CommonHttpURL.SMS, params, true);
	}

	/** 注册 */
	public void register(String mobile, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		request(CommonHttpURL.REGISTER, params, true);
	}

	/** 找回密码 */
	public void seekPassword(String mobile, String password, String confirmPwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		// confirmPwd is sent as given; nothing here compares it with password.
		params.put("confirmpwd", confirmPwd);
		request(CommonHttpURL.SEEK_PWD, params, true);
	}

	/** 社交账号登录，mobile为要绑定的手机号 */
	public void socialLogin(String sId, String type, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The social account id goes under the key openid.
		params.put("openid", sId);
		params.put("type", type);
		params.put("mobile", mobile);
		request(CommonHttpURL.SOCIALLOGIN, params, true);
	}

	/** 绑定或取消绑定，isBind：1绑定，0取消；type：mobile或社交平台 */
	public void bindOrCancel(String userid, String isBind, String type, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// isBind, type and value are all sent as plain text without checks, so any code rules rest
		// on the caller.
		params.put("isbind", isBind);
		params.put("type", type);
		params.put("value", value);
		request(CommonHttpURL.BINDORCANCEL, params, true);
	}
}
