/*
 * Stand-in for the backend's parts the message centre and the chat use: the user's demands with
 * the merchants who answered them (/api/demand/demandlist), the detail of one demand
 * (/api/demand/demandinfo), and the chat's file upload (/plugins/chat/upload on im.example:8090,
 * the port BackendServer also listens on for it).
 *
 * Demands are the ones Demands keeps under "demands". Which merchants answered which demand is
 * kept under "demand_replies": per demand id a list of {mid, status, createdate, updatedate},
 * status 2 once the merchant wrote about the demand or confirmed it, 4 once it verified it;
 * ChatMerchant writes it as the merchants act.
 * Chat uploads are written to <stubs>/files/upload/chat/ and answered with their path, which the
 * app puts after http://im.example:8090 to fetch them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Chat {

	/** The keys of a demand's detail, in the order the app reads them (RequestmentBeanMsg). */
	static final String[] DETAIL_KEYS = { "userid", "brandid", "modelid", "detailid", "mileage", "city",
			"location", "longitude", "latitude", "demandtime", "endcity", "endlocation", "endlongitude",
			"endlatitude", "endtime", "ishandling", "istodoor", "isdriver", "cartype", "budget",
			"category", "remark", "voice", "payment", "pass", "truck", "insure", "belong", "times",
			"label", "ispush", "servicename", "brandname", "modelname", "detailname" };

	/** The merchants who answered demand did: their reply entries. */
	static JsonArray replies(String did) throws Exception {
		JsonObject state = BackendServer.state();
		if (!state.has("demand_replies")) {
			state.add("demand_replies", new JsonObject());
		}
		JsonObject all = state.getAsJsonObject("demand_replies");
		if (!all.has(did)) {
			all.add(did, new JsonArray());
		}
		return all.getAsJsonArray(did);
	}

	/** Merchant mid answered demand did with status (2 replied or confirmed, 4 verified). */
	static void reply(String did, String mid, int status) throws Exception {
		synchronized (BackendServer.class) {
			String now = Demands.now();
			for (JsonElement e : replies(did)) {
				JsonObject entry = e.getAsJsonObject();
				if (Demands.text(entry, "mid").equals(mid)) {
					if (status > entry.get("status").getAsInt()) {
						entry.addProperty("status", status);
					}
					entry.addProperty("updatedate", now);
					return;
				}
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("mid", mid);
			entry.addProperty("status", status);
			entry.addProperty("createdate", now);
			entry.addProperty("updatedate", now);
			replies(did).add(entry);
		}
	}

	/** A demand's status as the app reads it: 1 no answer yet, 2 answered, 3 a merchant chosen. */
	static String status(JsonObject demand) throws Exception {
		if (Demands.text(demand, "mid").length() > 0) {
			return "3";
		}
		return replies(Demands.text(demand, "id")).size() > 0 ? "2" : "1";
	}

	/** The merchants who answered the demand, in the shape the app reads. */
	static JsonArray merchants(JsonObject demand) throws Exception {
		JsonArray list = new JsonArray();
		for (JsonElement e : replies(Demands.text(demand, "id"))) {
			JsonObject entry = e.getAsJsonObject();
			JsonObject merchant = Demands.find("merchants", "mid", Demands.text(entry, "mid"));
			if (merchant == null) {
				continue;
			}
			JsonObject m = new JsonObject();
			m.addProperty("mid", Demands.text(merchant, "mid"));
			m.addProperty("status", entry.get("status").getAsString());
			m.addProperty("createdate", Demands.text(entry, "createdate"));
			m.addProperty("updatedate", Demands.text(entry, "updatedate"));
			for (String key : new String[] { "businessname", "photo", "longitude", "latitude", "address",
					"mobile", "stars", "servicequality", "integrityindex", "attitude", "auth", "isenterprise" }) {
				m.addProperty(key, Demands.text(merchant, key));
			}
			list.add(m);
		}
		return list;
	}

	/** A value the demand was released with, under its first name that it has. */
	static String value(JsonObject demand, String key) {
		String[][] other = { { "location", "startlocation" }, { "longitude", "startlongitude" },
				{ "latitude", "startlatitude" }, { "releasetime", "createtime" } };
		if (demand.has(key)) {
			return Demands.text(demand, key);
		}
		for (String[] o : other) {
			if (o[0].equals(key) && demand.has(o[1])) {
				return Demands.text(demand, o[1]);
			}
		}
		if ("label".equals(key)) {
			StringBuilder labels = new StringBuilder();
			for (int i = 0; demand.has("label[" + i + "]"); i++) {
				labels.append(i > 0 ? "," : "").append(Demands.text(demand, "label[" + i + "]"));
			}
			return labels.toString();
		}
		return "";
	}

	/** GET /api/demand/demandlist?userid=: the user's open demands with their merchants. */
	static class DemandList implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String userid = request.params.get("userid");
			if (userid == null || Users.find("userid", userid) == null) {
				return BackendServer.envelope(0, "用户不存在", new JsonArray());
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : Demands.list("demands")) {
				JsonObject demand = e.getAsJsonObject();
				if (!userid.equals(Demands.text(demand, "userid")) || !"open".equals(Demands.text(demand, "state"))) {
					continue;
				}
				JsonObject d = new JsonObject();
				d.addProperty("did", Demands.text(demand, "id"));
				d.addProperty("releasetime", value(demand, "releasetime"));
				d.addProperty("servicename", Demands.text(demand, "servicename"));
				d.addProperty("sid", Demands.text(demand, "sid"));
				d.addProperty("longitude", value(demand, "longitude"));
				d.addProperty("latitude", value(demand, "latitude"));
				d.addProperty("status", status(demand));
				d.add("merchant", merchants(demand));
				data.add(d);
			}
			return BackendServer.envelope(1, "", data);
		}
	}

	/** /api/demand/demandinfo (userid, did): the whole demand of that user. */
	static class DemandInfo implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject demand = Demands.ownDemand(request);
			if (demand == null) {
				return BackendServer.envelope(0, "需求不存在", new JsonObject());
			}
			JsonObject d = new JsonObject();
			d.addProperty("did", Demands.text(demand, "id"));
			d.addProperty("status", status(demand));
			d.addProperty("sid", Demands.text(demand, "sid"));
			for (String key : DETAIL_KEYS) {
				d.addProperty(key, value(demand, key));
			}
			JsonArray images = new JsonArray();
			for (String image : Demands.text(demand, "image").split(",")) {
				if (image.length() > 0) {
					images.add(image);
				}
			}
			d.add("image", images);
			d.addProperty("releasetime", value(demand, "releasetime"));
			d.add("merchant", merchants(demand));
			return BackendServer.envelope(1, "", d);
		}
	}

	/**
	 * multipart POST /plugins/chat/upload, any file field: stores the file, answers
	 * {"status":1,"path":"/files/upload/chat/<name>"}.
	 */
	static class Upload implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			for (String field : request.files.keySet()) {
				byte[] data = request.files.get(field);
				if (data.length == 0) {
					continue;
				}
				String url = Demands.store("chat", request.params.get(field), data);
				JsonObject answer = new JsonObject();
				answer.addProperty("status", 1);
				answer.addProperty("path", url.substring(Demands.FILE_HOST.length()));
				return answer;
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("status", 0);
			answer.add("path", new JsonPrimitive(""));
			return answer;
		}
	}
}
