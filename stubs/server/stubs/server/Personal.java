/*
 * Stand-in for the backend's personal centre: the profile, saved merchants, merchant details,
 * choosing a merchant for a demand, service orders with their progress, comments and waybill
 * reminders, password, feedback, version check and avatar uploads. State:
 *   merchants - {mid, businessname, photo, address, city, mobile, stars, latitude, longitude,
 *               reglatitude, reglongitude, intro, company, isenterprise, auth, isservice,
 *               service, image[]};
 *   collects  - {userid, mid}: the merchants each user saved;
 *   decided   - {did, userid, mid}: the merchant a user chose for a demand;
 *   orders    - the orders as /api/order/info answers them (plus "reminded", the day of the last
 *               waybill reminder), process newest first;
 *   uploads   - the temporary paths handed out for uploaded images;
 *   feedback  - {id, content, platform};
 *   version   - {version, url, intro}: the newest app.
 * Names of cars and cities come from the app's own lists (src/main/res/raw/car and city).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Personal {

	static JsonArray list(String key) throws Exception {
		return BackendServer.state().getAsJsonArray(key);
	}

	static JsonObject find(String key, String field, String value) throws Exception {
		for (JsonElement e : list(key)) {
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static String param(BackendServer.Request request, String name) {
		String value = request.params.get(name);
		return value == null ? "" : value;
	}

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

	static JsonObject merchantItem(JsonObject merchant) {
		JsonObject item = new JsonObject();
		for (String key : new String[] { "mid", "photo", "businessname", "city", "address", "latitude", "longitude",
				"stars", "isservice", "service" }) {
			item.add(key, merchant.get(key));
		}
		return item;
	}

	static boolean collected(String userid, String mid) throws Exception {
		for (JsonElement e : list("collects")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("userid").getAsString().equals(userid) && c.get("mid").getAsString().equals(mid)) {
				return true;
			}
		}
		return false;
	}

	/** The order of the user, or null. */
	static JsonObject order(String userid, String orderid) throws Exception {
		JsonObject order = find("orders", "orderid", orderid);
		return order != null && order.get("userid").getAsString().equals(userid) ? order : null;
	}

	/** GET /api/user/userinfo?userid=&uid=: a user as stored, uid the one asked for. */
	static class UserInfo implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String uid = param(request, "uid").length() > 0 ? param(request, "uid") : param(request, "userid");
			JsonObject user = Users.find("userid", uid);
			if (user == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonObject());
			}
			return BackendServer.envelope(1, "", Users.publicView(user));
		}
	}

	/**
	 * GET /api/user/update: stores the profile fields sent, with the names of the car and the city
	 * the ids stand for; an uploaded temporary photo becomes its lasting address.
	 */
	static class Update implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject user = Users.find("userid", param(request, "userid"));
			if (user == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonObject());
			}
			String photo = param(request, "photo");
			if (photo.startsWith("/Upload/temp/")) {
				if (!list("uploads").contains(new JsonPrimitive(photo))) {
					return BackendServer.envelope(0, "头像未上传", new JsonObject());
				}
				String[] parts = photo.split("/");
				photo = "http://www.photo-service.example/" + parts[1] + "/" + parts[4] + "/" + parts[5] + "/" + parts[6];
			}
			for (String key : new String[] { "sex", "nickname", "birthday" }) {
				user.addProperty(key, param(request, key));
			}
			user.addProperty("photo", photo);
			JsonArray car = raw("car");
			JsonArray city = raw("city");
			for (String key : new String[] { "brand", "model", "detail", "city", "state" }) {
				String id = param(request, key + "id");
				user.addProperty(key + "id", id);
				user.addProperty(key + "name", name(key.equals("city") || key.equals("state") ? city : car, id));
			}
			return BackendServer.envelope(1, "修改成功", new JsonObject());
		}
	}

	/** POST /api/public/uploadimage (multipart, one file): data holds the image's temporary path. */
	static class UploadImage implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			if (request.files.isEmpty() || request.files.values().iterator().next().length == 0) {
				return BackendServer.envelope(0, "没有收到图片", new JsonArray());
			}
			String path = "/Upload/temp/" + now("yyyy/MM/dd") + "/" + System.nanoTime() + ".jpg";
			list("uploads").add(path);
			JsonArray data = new JsonArray();
			data.add(path);
			return BackendServer.envelope(1, "上传成功", data);
		}
	}

	/** GET /api/user/resetpwd?userid=&oldpwd=&password=. */
	static class ResetPwd implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject user = Users.find("userid", param(request, "userid"));
			if (user == null || !user.get("password").getAsString().equals(param(request, "oldpwd"))) {
				return BackendServer.envelope(0, "原密码错误", new JsonObject());
			}
			user.addProperty("password", param(request, "password"));
			return BackendServer.envelope(1, "密码修改成功", new JsonObject());
		}
	}

	/** GET /api/user/merchant?userid=: the merchants the user saved. */
	static class Merchants implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonArray data = new JsonArray();
			for (JsonElement e : list("collects")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject merchant = find("merchants", "mid", c.get("mid").getAsString());
				if (c.get("userid").getAsString().equals(param(request, "userid")) && merchant != null) {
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
			JsonObject merchant = find("merchants", "mobile", param(request, "keywords"));
			if (merchant == null) {
				return BackendServer.envelope(0, "没有找到该商家", new JsonObject());
			}
			return BackendServer.envelope(1, "", merchantItem(merchant));
		}
	}

	/** GET /api/user/collect?userid=&mid=&type=: type 0 saves the merchant, 1 removes it. */
	static class Collect implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String userid = param(request, "userid");
			String mid = param(request, "mid");
			if (Users.find("userid", userid) == null || find("merchants", "mid", mid) == null) {
				return BackendServer.envelope(0, "用户或商家不存在", new JsonObject());
			}
			boolean saved = collected(userid, mid);
			if (param(request, "type").equals("0")) {
				if (saved) {
					return BackendServer.envelope(0, "已收藏该商家", new JsonObject());
				}
				JsonObject c = new JsonObject();
				c.addProperty("userid", userid);
				c.addProperty("mid", mid);
				list("collects").add(c);
				return BackendServer.envelope(1, "收藏成功", new JsonObject());
			}
			if (!saved) {
				return BackendServer.envelope(0, "未收藏该商家", new JsonObject());
			}
			JsonArray collects = list("collects");
			for (int i = 0; i < collects.size(); i++) {
				JsonObject c = collects.get(i).getAsJsonObject();
				if (c.get("userid").getAsString().equals(userid) && c.get("mid").getAsString().equals(mid)) {
					collects.remove(i);
				}
			}
			return BackendServer.envelope(1, "移除成功", new JsonObject());
		}
	}

	/**
	 * GET /api/demand/merchantinfo?userid=&mid=: the merchant with its orders' count, the comments
	 * users left on its orders and their average ratings, and whether the user saved it.
	 */
	static class MerchantInfo implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject merchant = find("merchants", "mid", param(request, "mid"));
			if (merchant == null) {
				return BackendServer.envelope(0, "商家不存在", new JsonObject());
			}
			JsonObject data = merchant.deepCopy();
			JsonArray comments = new JsonArray();
			int orders = 0;
			float[] sums = new float[3];
			String[] ratings = { "servicequality", "integrityindex", "attitude" };
			for (JsonElement e : list("orders")) {
				JsonObject order = e.getAsJsonObject();
				if (!order.get("mid").getAsString().equals(merchant.get("mid").getAsString())) {
					continue;
				}
				orders++;
				JsonObject comment = order.getAsJsonObject("comment");
				if (comment.size() > 0) {
					JsonObject author = Found.user(order.get("userid").getAsString());
					JsonObject shown = new JsonObject();
					shown.addProperty("photo", Found.text(author, "photo"));
					shown.add("content", comment.get("content"));
					shown.addProperty("nickname", Found.text(author, "nickname"));
					shown.addProperty("username", Found.text(author, "username"));
					shown.add("sid", order.get("sid"));
					shown.add("createtime", comment.get("createtime"));
					comments.add(shown);
					for (int i = 0; i < 3; i++) {
						sums[i] += comment.get(ratings[i]).getAsFloat();
					}
				}
			}
			for (int i = 0; i < 3 && comments.size() > 0; i++) {
				data.addProperty(ratings[i], String.valueOf(sums[i] / comments.size()));
			}
			data.addProperty("ordernum", String.valueOf(orders));
			data.add("comment", comments);
			data.addProperty("iscollect", collected(param(request, "userid"), merchant.get("mid").getAsString()) ? "1" : "0");
			return BackendServer.envelope(1, "", data);
		}
	}

	/** GET /api/demand/decide?did=&userid=&mid=: the user chooses the merchant for the demand. */
	static class Decide implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			if (Users.find("userid", param(request, "userid")) == null
					|| find("merchants", "mid", param(request, "mid")) == null || param(request, "did").length() == 0) {
				return BackendServer.envelope(0, "需求或商家不存在", new JsonObject());
			}
			JsonObject decided = find("decided", "did", param(request, "did"));
			if (decided == null) {
				decided = new JsonObject();
				decided.addProperty("did", param(request, "did"));
				list("decided").add(decided);
			}
			decided.addProperty("userid", param(request, "userid"));
			decided.addProperty("mid", param(request, "mid"));
			return BackendServer.envelope(1, "订他成功", new JsonObject());
		}
	}

	/** GET /api/demand/confirm?did=&userid=&mid=: takes back the choice of that merchant. */
	static class Confirm implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject decided = find("decided", "did", param(request, "did"));
			if (decided == null || !decided.get("mid").getAsString().equals(param(request, "mid"))
					|| !decided.get("userid").getAsString().equals(param(request, "userid"))) {
				return BackendServer.envelope(0, "未选择该商家", new JsonObject());
			}
			list("decided").remove(decided);
			return BackendServer.envelope(1, "已取消", new JsonObject());
		}
	}

	/** GET /api/order/order?userid=&status=&lastid=: status 1 the orders in service, 2 those finished. */
	static class Orders implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			boolean finished = param(request, "status").equals("2");
			JsonArray mine = new JsonArray();
			for (JsonElement e : list("orders")) {
				JsonObject order = e.getAsJsonObject();
				if (order.get("userid").getAsString().equals(param(request, "userid"))
						&& (order.get("orderstatus").getAsInt() == 2) == finished) {
					mine.add(order);
				}
			}
			return BackendServer.envelope(1, "", Found.page(mine, "orderid", param(request, "lastid")));
		}
	}

	/** GET /api/order/info?userid=&orderid=&type=0: one order of the user. */
	static class Info implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject order = order(param(request, "userid"), param(request, "orderid"));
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
			JsonObject order = order(param(request, "userid"), param(request, "orderid"));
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
			JsonObject order = order(param(request, "userid"), param(request, "orderid"));
			if (order == null || !order.get("sid").getAsString().equals("1") || !param(request, "type").equals("0")) {
				return BackendServer.envelope(0, "订单不存在", new JsonObject());
			}
			if (!order.get("express").getAsString().equals("0")) {
				return BackendServer.envelope(0, "快递单号已绑定", new JsonObject());
			}
			if (now("yyyyMMdd").equals(Found.text(order, "reminded"))) {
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
			JsonObject order = order(param(request, "userid"), param(request, "orderid"));
			if (order == null || order.get("orderstatus").getAsInt() != 2) {
				return BackendServer.envelope(0, "订单未完成", new JsonObject());
			}
			if (order.getAsJsonObject("comment").size() > 0) {
				return BackendServer.envelope(0, "您已评价过该订单", new JsonObject());
			}
			if (param(request, "content").trim().length() == 0) {
				return BackendServer.envelope(0, "评价内容不能为空", new JsonObject());
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("id", order.get("orderid").getAsString());
			for (String key : new String[] { "servicequality", "integrityindex", "attitude", "content" }) {
				comment.addProperty(key, param(request, key));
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
			if (param(request, "content").trim().length() == 0) {
				return BackendServer.envelope(0, "反馈内容不能为空", new JsonObject());
			}
			JsonObject feedback = new JsonObject();
			for (String key : new String[] { "id", "content", "platform" }) {
				feedback.addProperty(key, param(request, key));
			}
			list("feedback").add(feedback);
			return BackendServer.envelope(1, "感谢您的反馈", new JsonObject());
		}
	}

	/** GET /api/public/version?appid=&platform=&version=: status 1 with the newest when the app is older. */
	static class Version implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject newest = BackendServer.state().getAsJsonObject("version");
			if (newest.get("version").getAsString().equals(param(request, "version"))) {
				return BackendServer.envelope(0, "当前已是最新版本", new JsonObject());
			}
			JsonObject data = new JsonObject();
			data.add("url", newest.get("url"));
			data.add("intro", newest.get("intro"));
			return BackendServer.envelope(1, newest.get("version").getAsString(), data);
		}
	}
}
