/*
 * Stand-in for the backend's demand service: the uploads of a demand's voice note and photos,
 * releasing a demand, the merchant a user sees while waiting, choosing and un-choosing it,
 * collecting it, keeping a demand in the background or ending it, and the labels of the ticket
 * screens.
 *
 * State (besides "users"):
 * - "merchants": the merchants, as /api/demand/merchantinfo answers them (mid, businessname,
 *   photo, address, mobile, stars, latitude, longitude, ...), plus "sids" (the services they
 *   offer) and "city".
 * - "demands": every released demand: the parameters the app sent (sid, userid, latitude,
 *   longitude, city, remark, voice, image ...) plus id, servicename, createtime, state ("open",
 *   "ended" or "verified"), background ("1" once kept in the background), mid (the chosen
 *   merchant, "" for none) and history (one entry per decide/confirm). The merchant side that
 *   answers demands over XMPP reads them here, and tells the user of each released one which
 *   merchants it reached.
 * - "collects": per userid the list of merchant ids the user collected.
 * - "orders": one order for each demand a merchant verified (see verify), with the keys the
 *   personal area's service record reads.
 * - "labels": per sid, per cityid ("*" for any other city), the labels of the ticket screens.
 * Uploaded files are written to <stubs>/files/upload/ and served back under /files/upload/.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class Demands {

	/** Host the uploaded files are served back under (stubs/hosts leads it here). */
	static final String FILE_HOST = "http://www.service-host.example";

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static JsonArray list(String key) throws Exception {
		JsonObject state = BackendServer.state();
		if (!state.has(key)) {
			state.add(key, new JsonArray());
		}
		return state.getAsJsonArray(key);
	}

	static JsonObject find(String key, String idKey, String id) throws Exception {
		for (JsonElement e : list(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(idKey) && o.get(idKey).getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The next id of a list: one more than the largest, starting at first. */
	static String nextId(String key, String idKey, int first) throws Exception {
		int next = first;
		for (JsonElement e : list(key)) {
			next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get(idKey).getAsString()) + 1);
		}
		return String.valueOf(next);
	}

	static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** Writes an uploaded file under files/upload/<folder>/ and answers the URL it is served at. */
	static String store(String folder, String name, byte[] data) throws Exception {
		File dir = new File(BackendServer.stubsDir(), "files/upload/" + folder);
		dir.mkdirs();
		String safe = new File(name).getName();
		File file = new File(dir, safe);
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, i + "_" + safe);
		}
		Files.write(file.toPath(), data);
		return FILE_HOST + "/files/upload/" + folder + "/" + file.getName();
	}

	/** The demand named by did (or demandid) when it belongs to userid, else null. */
	static JsonObject ownDemand(BackendServer.Request request) throws Exception {
		String did = request.params.containsKey("did") ? request.params.get("did") : request.params.get("demandid");
		JsonObject demand = did == null ? null : find("demands", "id", did);
		if (demand == null || !text(demand, "userid").equals(request.params.get("userid"))) {
			return null;
		}
		return demand;
	}

	/** multipart /api/public/uploadvoice, file field "file": data is the URL of the stored file. */
	static class UploadVoice implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			byte[] data = request.files.get("file");
			if (data == null || data.length == 0) {
				return BackendServer.envelope(0, "上传的录音为空", new JsonPrimitive(""));
			}
			String url = store("voice", request.params.get("file"), data);
			return BackendServer.envelope(1, url, new JsonPrimitive(url));
		}
	}

	/** multipart /api/public/uploadimage, type and file "file": data is [URL of the stored file]. */
	static class UploadImage implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			byte[] data = request.files.get("file");
			if (data == null || data.length == 0) {
				return BackendServer.envelope(0, "上传的图片为空", new JsonArray());
			}
			JsonArray paths = new JsonArray();
			paths.add(store("image", request.params.get("file"), data));
			return BackendServer.envelope(1, "上传成功", paths);
		}
	}

	/**
	 * /api/demand/release: stores the demand with every parameter sent, data is its id; the
	 * backend's resultdemand IQ for it follows (ChatMerchant.resultdemandLater).
	 */
	static class Release implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String userid = request.params.get("userid");
			String sid = request.params.get("sid");
			if (userid == null || Users.find("userid", userid) == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonPrimitive(""));
			}
			String name = Sids.name(sid);
			if (name == null) {
				return BackendServer.envelope(0, "服务不存在", new JsonPrimitive(""));
			}
			JsonObject demand = new JsonObject();
			for (Map.Entry<String, String> p : request.params.entrySet()) {
				demand.addProperty(p.getKey(), p.getValue());
			}
			String id = nextId("demands", "id", 1001);
			demand.addProperty("id", id);
			demand.addProperty("servicename", name);
			demand.addProperty("createtime", now());
			demand.addProperty("state", "open");
			demand.addProperty("background", "0");
			demand.addProperty("mid", "");
			demand.add("history", new JsonArray());
			list("demands").add(demand);
			ChatMerchant.resultdemandLater(id);
			return BackendServer.envelope(1, "发布成功", new JsonPrimitive(id));
		}
	}

	/** GET /api/demand/merchantinfo?userid=&mid=: the merchant, iscollect "1" when userid collected it. */
	static class MerchantInfo implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject merchant = find("merchants", "mid", String.valueOf(request.params.get("mid")));
			if (merchant == null) {
				return BackendServer.envelope(0, "商家不存在", new JsonObject());
			}
			JsonObject data = merchant.deepCopy();
			data.addProperty("iscollect", collects(request.params.get("userid")).contains(new JsonPrimitive(text(merchant, "mid"))) ? "1" : "0");
			return BackendServer.envelope(1, "", data);
		}
	}

	/** /api/demand/decide (did, userid, mid): the merchant becomes the demand's chosen one. */
	static class Decide implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject demand = ownDemand(request);
			String mid = request.params.get("mid");
			if (demand == null) {
				return BackendServer.envelope(0, "需求不存在", new JsonObject());
			}
			if (!"open".equals(text(demand, "state"))) {
				return BackendServer.envelope(0, "需求已结束啦!", new JsonObject());
			}
			if (mid == null || find("merchants", "mid", mid) == null) {
				return BackendServer.envelope(0, "商家不存在", new JsonObject());
			}
			demand.addProperty("mid", mid);
			history(demand, "decide", mid);
			return BackendServer.envelope(1, "已定TA为您服务", new JsonObject());
		}
	}

	/** /api/demand/confirm (did, userid, mid): cancels the choice of that merchant. */
	static class Confirm implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject demand = ownDemand(request);
			String mid = request.params.get("mid");
			if (demand == null) {
				return BackendServer.envelope(0, "需求不存在", new JsonObject());
			}
			if (!"open".equals(text(demand, "state"))) {
				return BackendServer.envelope(0, "需求已结束啦!", new JsonObject());
			}
			if (mid == null || !mid.equals(text(demand, "mid"))) {
				return BackendServer.envelope(0, "您没有定该商家", new JsonObject());
			}
			demand.addProperty("mid", "");
			history(demand, "confirm", mid);
			return BackendServer.envelope(1, "取消定成功", new JsonObject());
		}
	}

	static void history(JsonObject demand, String action, String mid) {
		JsonObject entry = new JsonObject();
		entry.addProperty("action", action);
		entry.addProperty("mid", mid);
		entry.addProperty("time", now());
		demand.getAsJsonArray("history").add(entry);
	}

	static JsonArray collects(String userid) throws Exception {
		JsonObject state = BackendServer.state();
		if (!state.has("collects")) {
			state.add("collects", new JsonObject());
		}
		JsonObject all = state.getAsJsonObject("collects");
		String key = String.valueOf(userid);
		if (!all.has(key)) {
			all.add(key, new JsonArray());
		}
		return all.getAsJsonArray(key);
	}

	/** /api/user/collect (userid, mid, type 0 collect / 1 remove). */
	static class Collect implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String userid = request.params.get("userid");
			String mid = request.params.get("mid");
			if (userid == null || Users.find("userid", userid) == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonObject());
			}
			if (mid == null || find("merchants", "mid", mid) == null) {
				return BackendServer.envelope(0, "商家不存在", new JsonObject());
			}
			JsonArray mids = collects(userid);
			JsonPrimitive entry = new JsonPrimitive(mid);
			if ("1".equals(request.params.get("type"))) {
				if (!mids.remove(entry)) {
					return BackendServer.envelope(0, "您没有收藏该商家", new JsonObject());
				}
				return BackendServer.envelope(1, "已取消收藏", new JsonObject());
			}
			if (mids.contains(entry)) {
				return BackendServer.envelope(0, "您已收藏过!", new JsonObject());
			}
			mids.add(entry);
			return BackendServer.envelope(1, "收藏成功", new JsonObject());
		}
	}

	/** /api/demand/bgrun (did, userid): an open demand is kept waiting in the background. */
	static class Background implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject demand = ownDemand(request);
			if (demand == null || !"open".equals(text(demand, "state"))) {
				return BackendServer.envelope(0, "需求已结束啦!", new JsonObject());
			}
			demand.addProperty("background", "1");
			return BackendServer.envelope(1, "需求已转入后台", new JsonObject());
		}
	}

	/** /api/demand/end (demandid, userid): an open demand ends. */
	static class End implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject demand = ownDemand(request);
			if (demand == null) {
				return BackendServer.envelope(0, "需求不存在", new JsonObject());
			}
			if (!"open".equals(text(demand, "state"))) {
				return BackendServer.envelope(0, "需求已结束啦!", new JsonObject());
			}
			demand.addProperty("state", "ended");
			return BackendServer.envelope(1, "需求已结束", new JsonObject());
		}
	}

	/** POST /api/demand/label (sid, cityid): data is the labels of that service in that city. */
	static class Label implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject state = BackendServer.state();
			String sid = String.valueOf(request.params.get("sid"));
			if (!state.has("labels") || !state.getAsJsonObject("labels").has(sid)) {
				return BackendServer.envelope(0, "暂无标签", new JsonArray());
			}
			JsonObject byCity = state.getAsJsonObject("labels").getAsJsonObject(sid);
			String cityid = String.valueOf(request.params.get("cityid"));
			JsonArray labels = byCity.has(cityid) ? byCity.getAsJsonArray(cityid) : byCity.getAsJsonArray("*");
			return BackendServer.envelope(1, "", labels.deepCopy());
		}
	}

	/**
	 * What the backend does when merchant mid verifies demand did (the merchant side calls it
	 * before it sends the verify IQ): the demand becomes "verified" and an order for it is kept
	 * under "orders". Answers the order, or null when the demand is not open or mid is not its
	 * chosen merchant.
	 */
	static JsonObject verify(String did, String mid) throws Exception {
		synchronized (BackendServer.class) {
			JsonObject demand = find("demands", "id", did);
			JsonObject merchant = find("merchants", "mid", mid);
			if (demand == null || merchant == null || !"open".equals(text(demand, "state"))
					|| !mid.equals(text(demand, "mid"))) {
				return null;
			}
			demand.addProperty("state", "verified");
			String time = now();
			JsonObject order = new JsonObject();
			order.addProperty("orderid", nextId("orders", "orderid", 5001));
			order.addProperty("did", did);
			order.addProperty("mid", mid);
			order.addProperty("orderstatus", "1");
			order.addProperty("updatetime", time);
			order.addProperty("description", text(demand, "remark"));
			order.addProperty("userid", text(demand, "userid"));
			order.addProperty("createtime", time);
			order.addProperty("demandstatus", "2");
			for (String key : new String[] { "remark", "city", "endcity", "demandtime", "endtime",
					"endlocation", "budget", "payment", "pass", "times", "mileage", "category",
					"belong", "ishandling", "istodoor", "isdriver", "cartype", "brandname",
					"modelname", "voice", "sid", "label", "location", "detailname", "insure",
					"truck" }) {
				order.addProperty(key, text(demand, key));
			}
			order.addProperty("servicename", text(demand, "servicename"));
			order.addProperty("servicetype", Sids.firstName(text(demand, "sid")));
			order.addProperty("businessname", text(merchant, "businessname"));
			order.addProperty("servicequality", text(merchant, "servicequality"));
			order.addProperty("integrityindex", text(merchant, "integrityindex"));
			order.addProperty("attitude", text(merchant, "attitude"));
			order.addProperty("merchantphoto", text(merchant, "photo"));
			order.addProperty("merchantmobile", text(merchant, "mobile"));
			order.addProperty("company", text(merchant, "company"));
			if ("1".equals(text(demand, "sid"))) {
				order.addProperty("enumber", "");
				order.addProperty("express", "0");
				order.addProperty("com", "");
			}
			JsonArray images = new JsonArray();
			for (String image : text(demand, "image").split(",")) {
				if (image.length() > 0) {
					images.add(image);
				}
			}
			order.add("image", images);
			JsonArray process = new JsonArray();
			JsonObject step = new JsonObject();
			step.addProperty("content", text(merchant, "businessname") + "已确认为您服务");
			step.addProperty("1".equals(text(demand, "sid")) ? "addtime" : "createtime", time);
			if (!"1".equals(text(demand, "sid"))) {
				step.add("image", new JsonArray());
			}
			process.add(step);
			order.add("process", process);
			order.add("comment", new JsonObject());
			order.add("reply", new JsonObject());
			list("orders").add(order);
			return order;
		}
	}

	/** Service names by sid, as the app names them (DidiRule). */
	static class Sids {
		static final String[][] NAMES = { { "1", "快递", "快递" }, { "20", "我有货", "拉货" },
				{ "21", "我有车", "拉货" }, { "22", "轮胎救援", "救援" }, { "27", "搭电救援", "救援" },
				{ "4", "包车", "包车" }, { "23", "买车", "买卖车" }, { "24", "卖车", "买卖车" },
				{ "25", "代办车险", "代办" }, { "26", "汽车代办", "代办" }, { "28", "景点门票", "特惠" },
				{ "29", "电影票", "特惠" }, { "30", "演唱会", "特惠" }, { "31", "机票", "特惠" },
				{ "32", "酒店", "特惠" }, { "33", "汽车服务", "特惠" } };

		static String name(String sid) {
			for (String[] n : NAMES) {
				if (n[0].equals(sid)) {
					return n[1];
				}
			}
			return null;
		}

		static String firstName(String sid) {
			for (String[] n : NAMES) {
				if (n[0].equals(sid)) {
					return n[2];
				}
			}
			return "";
		}
	}
}
