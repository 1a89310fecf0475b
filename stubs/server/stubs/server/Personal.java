/*
 * Stand-in for the backend's personal centre: the profile, password, saved merchants, merchant
 * search, service orders with their progress, comments and waybill reminders, and feedback.
 * State, besides the users and what Demands.java keeps (merchants, collects, orders):
 *   orders   - as /api/order/info answers them, process newest first, plus "reminded": the day
 *              of the last waybill reminder;
 *   feedback - {id, content, platform}.
 * Names of cars and cities come from the app's own lists (src/main/res/raw/car and city).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves the personal-centre requests by reading and changing the shared BackendServer state, and
 * answers each with an envelope: 1 with data, or 0 with a message. Every order handler goes
 * through order(), which returns an order only when its userid matches the caller, so one user
 * cannot reach another's orders. Update reads the car and city lists from disk on each call and
 * looks each id up with name(), which searches the whole tree for a key ending in "id" with that
 * value and returns its sibling key ending in "name", or "" if there is none. EndOrder sets the
 * status to 2 and puts a finished step in front of process, which keeps that list newest first.
 * ENumber stores the day as yyyyMMdd in "reminded", so a second reminder on the same calendar day
 * is refused.
 */
class Personal {

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	static JsonArray raw(String name) throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(BackendServer.stubsDir(),
				"../src/main/res/raw/" + name).toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
	}

	/** The name beside an id anywhere in the list's tree, "" when not listed. */
	static String name(JsonElement tree, String id) {
		if (tree.isJsonArray()) {
			for (JsonElement e : tree.getAsJsonArray()) {
				String found = name(e, id);
				if (found.length() > 0) {
					return found;
				}
			}
		} else if (tree.isJsonObject() && id.length() > 0) {
			for (String key : tree.getAsJsonObject().keySet()) {
				JsonElement value = tree.getAsJsonObject().get(key);
				if (key.endsWith("id") && value.isJsonPrimitive() && value.getAsString().equals(id)) {
					JsonElement name = tree.getAsJsonObject().get(key.substring(0, key.length() - 2) + "name");
					return name == null ? "" : name.getAsString();
				}
				String found = name(value, id);
				if (found.length() > 0) {
					return found;
				}
			}
		}
		return "";
	}

	/** A merchant as the saved merchants list shows it. */
	static JsonObject merchantItem(JsonObject merchant) {
		JsonObject item = new JsonObject();
		for (String key : new String[] { "mid", "photo", "businessname", "city", "address", "latitude", "longitude",
				"stars", "isservice", "service" }) {
			item.addProperty(key, Demands.text(merchant, key));
		}
		return item;
	}

	/** The order of the user, or null. */
	static JsonObject order(String userid, String orderid) throws Exception {
		JsonObject order = Demands.find("orders", "orderid", orderid);
		return order != null && order.get("userid").getAsString().equals(userid) ? order : null;
	}

	/** GET /api/user/userinfo?userid=&uid=: a user as stored, uid the one asked for. */
	static class UserInfo implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String uid = Shell.param(request, "uid").length() > 0 ? Shell.param(request, "uid") : Shell.param(request, "userid");
			JsonObject user = Users.find("userid", uid);
			if (user == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonObject());
			}
			return BackendServer.envelope(1, "", Users.publicView(user));
		}
	}

	/** GET /api/user/update: stores the profile fields sent, with the names the car and city ids stand for. */
	static class Update implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject user = Users.find("userid", Shell.param(request, "userid"));
			if (user == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonObject());
			}
			for (String key : new String[] { "sex", "nickname", "birthday", "photo" }) {
				user.addProperty(key, Shell.param(request, key));
			}
			JsonArray car = raw("car");
			JsonArray city = raw("city");
			for (String key : new String[] { "brand", "model", "detail", "city", "state" }) {
				String id = Shell.param(request, key + "id");
				user.addProperty(key + "id", id);
				user.addProperty(key + "name", name(key.equals("city") || key.equals("state") ? city : car, id));
			}
			return BackendServer.envelope(1, "修改成功", new JsonObject());
		}
	}

	/** GET /api/user/resetpwd?userid=&oldpwd=&password=. */
	static class ResetPwd implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject user = Users.find("userid", Shell.param(request, "userid"));
			if (user == null || !user.get("password").getAsString().equals(Shell.param(request, "oldpwd"))) {
				return BackendServer.envelope(0, "原密码错误", new JsonObject());
			}
			user.addProperty("password", Shell.param(request, "password"));
			return BackendServer.envelope(1, "密码修改成功", new JsonObject());
		}
	}

	/** GET /api/user/merchant?userid=: the merchants the user saved. */
	static class Merchants implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonArray data = new JsonArray();
			for (JsonElement mid : Demands.collects(Shell.param(request, "userid"))) {
				JsonObject merchant = Demands.find("merchants", "mid", mid.getAsString());
				if (merchant != null) {
					data.add(merchantItem(merchant));
				}
			}
			return BackendServer.envelope(1, "", data);
		}
	}

	/** GET /api/user/searchmerchant?keywords=&userid=: the merchant with that mobile. */
	static class SearchMerchant implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject merchant = Demands.find("merchants", "mobile", Shell.param(request, "keywords"));
			if (merchant == null) {
				return BackendServer.envelope(0, "没有找到该商家", new JsonObject());
			}
			return BackendServer.envelope(1, "", merchantItem(merchant));
		}
	}

	/** GET /api/order/order?userid=&status=&lastid=: status 1 the orders in service, 2 those finished. */
	static class Orders implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			boolean finished = Shell.param(request, "status").equals("2");
			JsonArray mine = new JsonArray();
			for (JsonElement e : Demands.list("orders")) {
				JsonObject order = e.getAsJsonObject();
				if (order.get("userid").getAsString().equals(Shell.param(request, "userid"))
						&& (order.get("orderstatus").getAsInt() == 2) == finished) {
					mine.add(order);
				}
			}
			return BackendServer.envelope(1, "", Found.page(mine, "orderid", Shell.param(request, "lastid")));
		}
	}

	/** GET /api/order/info?userid=&orderid=&type=0: one order of the user. */
	static class Info implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject order = order(Shell.param(request, "userid"), Shell.param(request, "orderid"));
			if (order == null) {
				return BackendServer.envelope(0, "订单不存在", new JsonObject());
			}
			return BackendServer.envelope(1, "", order);
		}
	}

	/** GET /api/order/endorder?userid=&orderid=: the user confirms the service finished. */
	static class EndOrder implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject order = order(Shell.param(request, "userid"), Shell.param(request, "orderid"));
			if (order == null || order.get("orderstatus").getAsInt() >= 2) {
				return BackendServer.envelope(0, "订单不存在或已完成", new JsonObject());
			}
			order.addProperty("orderstatus", "2");
			order.addProperty("updatetime", now("yyyy-MM-dd HH:mm:ss"));
			JsonObject step = new JsonObject();
			step.addProperty("content", "已完成");
			step.addProperty(order.get("sid").getAsString().equals("1") ? "addtime" : "createtime", now("yyyy-MM-dd HH:mm:ss"));
			if (!order.get("sid").getAsString().equals("1")) {
				step.add("image", new JsonArray());
			}
			JsonArray process = new JsonArray();
			process.add(step);
			process.addAll(order.getAsJsonArray("process"));
			order.add("process", process);
			return BackendServer.envelope(1, "服务已完成", new JsonObject());
		}
	}

	/** GET /api/order/enumber?userid=&orderid=&type=0: reminds the merchant to bind the waybill, once a day. */
	static class ENumber implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject order = order(Shell.param(request, "userid"), Shell.param(request, "orderid"));
			if (order == null || !order.get("sid").getAsString().equals("1") || !Shell.param(request, "type").equals("0")) {
				return BackendServer.envelope(0, "订单不存在", new JsonObject());
			}
			if (!order.get("express").getAsString().equals("0")) {
				return BackendServer.envelope(0, "快递单号已绑定", new JsonObject());
			}
			if (now("yyyyMMdd").equals(Demands.text(order, "reminded"))) {
				return BackendServer.envelope(0, "今天已经提醒过了", new JsonObject());
			}
			order.addProperty("reminded", now("yyyyMMdd"));
			return BackendServer.envelope(1, "已提醒商家绑定快递单号", new JsonObject());
		}
	}

	/** GET /api/order/comment: the user's one comment on a finished order. */
	static class Comment implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject order = order(Shell.param(request, "userid"), Shell.param(request, "orderid"));
			if (order == null || order.get("orderstatus").getAsInt() != 2) {
				return BackendServer.envelope(0, "订单未完成", new JsonObject());
			}
			if (order.getAsJsonObject("comment").size() > 0) {
				return BackendServer.envelope(0, "您已评价过该订单", new JsonObject());
			}
			if (Shell.param(request, "content").trim().length() == 0) {
				return BackendServer.envelope(0, "评价内容不能为空", new JsonObject());
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("id", order.get("orderid").getAsString());
			for (String key : new String[] { "servicequality", "integrityindex", "attitude", "content" }) {
				comment.addProperty(key, Shell.param(request, key));
			}
			comment.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
			order.add("comment", comment);
			return BackendServer.envelope(1, "评价成功", new JsonObject());
		}
	}

	/** GET /api/public/feedback?appid=&id=&content=&platform=. */
	static class Feedback implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			if (Shell.param(request, "content").trim().length() == 0) {
				return BackendServer.envelope(0, "反馈内容不能为空", new JsonObject());
			}
			JsonObject feedback = new JsonObject();
			for (String key : new String[] { "id", "content", "platform" }) {
				feedback.addProperty(key, Shell.param(request, key));
			}
			Demands.list("feedback").add(feedback);
			return BackendServer.envelope(1, "感谢您的反馈", new JsonObject());
		}
	}

}
