/*
 * Stand-in for the backend's users. State "users" is a list of user objects as the app reads
 * them (userid, mobile, nickname, ...) plus the password they sign in with.
 * GET /api/user/login?mobile=&password= answers the user without the password.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Users {

	static JsonObject find(String key, String value) throws Exception {
		for (JsonElement e : BackendServer.state().getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			if (user.has(key) && user.get(key).getAsString().equals(value)) {
				return user;
			}
		}
		return null;
	}

	/** The user as the app sees it: every field but the password. */
	static JsonObject publicView(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	static class Login implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject user = find("mobile", String.valueOf(request.params.get("mobile")));
			if (user == null) {
				return BackendServer.envelope(0, "该手机号尚未注册", new JsonObject());
			}
			if (!user.get("password").getAsString().equals(request.params.get("password"))) {
				return BackendServer.envelope(0, "密码错误", new JsonObject());
			}
			return BackendServer.envelope(1, "登录成功", publicView(user));
		}
	}
}
