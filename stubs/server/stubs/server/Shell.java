/*
 * Stand-in for the backend's account and app endpoints that the start, sign-in and home screens
 * call (the sign-in itself is Users.Login). State it keeps besides "users":
 *  - "sms_codes": {"<mobile>:<type>": code}, the SMS codes made and not used yet; nothing is sent,
 *    the code is answered in data, as the app reads it.
 *  - "version": {version, url, intro}, the newest app and the file it points to.
 * Social sign-in ids are kept on the user as "openid_<platform>".
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

class Shell {

	static final String REGISTER = "1", SEEK_PASSWORD = "2", BIND = "4";

	private static final Random random = new Random();

	static JsonObject codes() throws Exception {
		if (!BackendServer.state().has("sms_codes")) {
			BackendServer.state().add("sms_codes", new JsonObject());
		}
		return BackendServer.state().getAsJsonObject("sms_codes");
	}

	/** True once: the code sent to this mobile for this use is used up. */
	static boolean useCode(String mobile, String type) throws Exception {
		return codes().remove(mobile + ":" + type) != null;
	}

	static String param(BackendServer.Request request, String name) {
		String value = request.params.get(name);
		return value == null ? "" : value.trim();
	}

	/** GET /api/public/sms?mobile=&type= (1 register, 2 forgotten password, 4 bind). */
	static class Sms implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String mobile = param(request, "mobile");
			String type = param(request, "type");
			if (!mobile.matches("^1([0-9]{10})$")) {
				return BackendServer.envelope(0, "手机号格式不正确", new JsonPrimitive(""));
			}
			JsonObject user = Users.find("mobile", mobile);
			if (type.equals(REGISTER) && user != null) {
				return BackendServer.envelope(0, "该手机号已注册", new JsonPrimitive(""));
			}
			if (type.equals(SEEK_PASSWORD) && user == null) {
				return BackendServer.envelope(0, "该手机号尚未注册", new JsonPrimitive(""));
			}
			if (!type.equals(REGISTER) && !type.equals(SEEK_PASSWORD) && !type.equals(BIND)) {
				return BackendServer.envelope(0, "验证码类型错误", new JsonPrimitive(""));
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes().addProperty(mobile + ":" + type, code);
			return BackendServer.envelope(1, "验证码已发送，请注意查收", new JsonPrimitive(code));
		}
	}

	/** GET /api/user/reg?mobile=&password= after a register code went to the mobile. */
	static class Register implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String mobile = param(request, "mobile");
			String password = param(request, "password");
			if (Users.find("mobile", mobile) != null) {
				return BackendServer.envelope(0, "该手机号已注册", new JsonObject());
			}
			if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
				return BackendServer.envelope(0, "密码须为8到16位字母和数字的组合", new JsonObject());
			}
			if (!useCode(mobile, REGISTER)) {
				return BackendServer.envelope(0, "请先获取验证码", new JsonObject());
			}
			JsonObject user = newUser(mobile, password);
			JsonObject data = new JsonObject();
			data.addProperty("userid", user.get("userid").getAsString());
			return BackendServer.envelope(1, "欢迎加入嘀嘀车服，请完善您的个人信息", data);
		}
	}

	/** A user with this mobile and the next free id, its other fields empty. */
	static JsonObject newUser(String mobile, String password) throws Exception {
		int last = 0;
		for (JsonElement e : BackendServer.state().getAsJsonArray("users")) {
			last = Math.max(last, e.getAsJsonObject().get("userid").getAsInt());
		}
		String userid = String.valueOf(last + 1);
		JsonObject user = new JsonObject();
		for (String key : new String[] { "photo", "sex", "birthday", "cityid", "cityname",
				"stateid", "statename", "brandid", "brandname", "modelid", "modelname", "detailid",
				"detailname", "latitude", "longitude", "nickname" }) {
			user.addProperty(key, "");
		}
		user.addProperty("userid", userid);
		user.addProperty("id", userid);
		user.addProperty("username", mobile);
		user.addProperty("mobile", mobile);
		user.addProperty("password", password);
		user.addProperty("renege", "0");
		user.addProperty("sipuser", userid);
		user.addProperty("sippassword", "sip" + userid);
		BackendServer.state().getAsJsonArray("users").add(user);
		ChatMerchant.userAccount(userid);
		return user;
	}

	/** GET /api/user/forgetpwd?mobile=&password=&confirmpwd= after a code went to the mobile. */
	static class ForgetPassword implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String mobile = param(request, "mobile");
			String password = param(request, "password");
			JsonObject user = Users.find("mobile", mobile);
			if (user == null) {
				return BackendServer.envelope(0, "该手机号尚未注册", new JsonObject());
			}
			if (!password.equals(param(request, "confirmpwd"))) {
				return BackendServer.envelope(0, "两次输入的密码不一致", new JsonObject());
			}
			if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
				return BackendServer.envelope(0, "密码须为8到16位字母和数字的组合", new JsonObject());
			}
			if (!useCode(mobile, SEEK_PASSWORD)) {
				return BackendServer.envelope(0, "请先获取验证码", new JsonObject());
			}
			user.addProperty("password", password);
			return BackendServer.envelope(1, "密码已重置，请用新密码登录", new JsonObject());
		}
	}

	/**
	 * GET /api/user/openlogin?openid=&type=&mobile=: the user who bound this platform id; without
	 * one and without a mobile, data {} asks for binding; with a mobile (after a bind code) the id
	 * is bound to that mobile's user, who is made if new.
	 */
	static class SocialLogin implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String openid = param(request, "openid");
			String key = "openid_" + param(request, "type");
			if (openid.equals("")) {
				return BackendServer.envelope(0, "登录授权失败", new JsonObject());
			}
			JsonObject user = Users.find(key, openid);
			if (user != null) {
				return BackendServer.envelope(1, "登录成功", Users.publicView(user));
			}
			String mobile = param(request, "mobile");
			if (mobile.equals("")) {
				return BackendServer.envelope(1, "请先绑定手机号", new JsonObject());
			}
			if (!useCode(mobile, BIND)) {
				return BackendServer.envelope(0, "请先获取验证码", new JsonObject());
			}
			user = Users.find("mobile", mobile);
			if (user == null) {
				user = newUser(mobile, "");
			}
			user.addProperty(key, openid);
			return BackendServer.envelope(1, "绑定成功", Users.publicView(user));
		}
	}

	/** GET /api/user/bind?userid=&isbind=1|0&type=mobile|<platform>&value= */
	static class Bind implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject user = Users.find("userid", param(request, "userid"));
			if (user == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonObject());
			}
			String type = param(request, "type");
			String value = param(request, "value");
			boolean bind = param(request, "isbind").equals("1");
			if (type.equals("mobile")) {
				JsonObject other = Users.find("mobile", value);
				if (!bind || other != null && other != user) {
					return BackendServer.envelope(0, bind ? "该手机号已被绑定" : "手机号不能取消绑定", new JsonObject());
				}
				user.addProperty("mobile", value);
			} else if (bind) {
				user.addProperty("openid_" + type, value);
			} else {
				user.remove("openid_" + type);
			}
			return BackendServer.envelope(1, bind ? "绑定成功" : "已取消绑定", new JsonObject());
		}
	}

	/** GET /api/public/version?appid=&platform=&version=: info the newest version, data its file. */
	static class Version implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject newest = BackendServer.state().getAsJsonObject("version");
			if (newest.get("version").getAsString().equals(param(request, "version"))) {
				return BackendServer.envelope(0, "当前已是最新版本", new JsonObject());
			}
			JsonObject data = new JsonObject();
			data.addProperty("url", newest.get("url").getAsString());
			data.addProperty("intro", newest.get("intro").getAsString());
			return BackendServer.envelope(1, newest.get("version").getAsString(), data);
		}
	}
}
