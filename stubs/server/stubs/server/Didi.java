/*
 * Stand-in for the backend's home tab, nearby merchants, truck and express services (the DiDi
 * area). State it reads and keeps:
 *   "ads": the home tab's ads {pic, href, content};
 *   "merchants" (shared with the merchant detail): each merchant's mid, businessname, company,
 *     photo, mobile, latitude, longitude, address, stars, sids (the services it offers) and kind
 *     ("2" a peer of the trade; "1", the default, a merchant);
 *   "trucks": per user id, the user's trucks {id, truckname, length, width, height, load};
 *     "truck_next_id" the next truck id;
 *   "waybills": per waybill number {com, state, statename, data: [{content, addtime}]};
 *   "express_follow": per user id, the waybills the user follows {enumber, company}.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Didi {

	private static String param(BackendServer.Request request, String name) {
		String value = request.params.get(name);
		return value == null ? "" : value.trim();
	}

	private static JsonArray userList(String key, String userid) throws Exception {
		JsonObject all = BackendServer.state().getAsJsonObject(key);
		if (all == null) {
			all = new JsonObject();
			BackendServer.state().add(key, all);
		}
		JsonArray list = all.getAsJsonArray(userid);
		if (list == null) {
			list = new JsonArray();
			all.add(userid, list);
		}
		return list;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** GET /api/public/ad: the ads. */
	static class Ads implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			return BackendServer.envelope(1, "", BackendServer.state().getAsJsonArray("ads").deepCopy());
		}
	}

	/**
	 * /api/demand/near: the merchants offering sid within radius metres of (latitude, longitude),
	 * nearest first. type 0 takes every kind, any other value only merchants of that kind.
	 */
	static class Near implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			final double lat;
			final double lon;
			double radius;
			try {
				lat = Double.parseDouble(param(request, "latitude"));
				lon = Double.parseDouble(param(request, "longitude"));
				radius = Double.parseDouble(param(request, "radius"));
			} catch (NumberFormatException e) {
				return BackendServer.envelope(0, "位置或范围有误", new JsonArray());
			}
			String sid = param(request, "sid");
			String type = param(request, "type");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : BackendServer.state().getAsJsonArray("merchants")) {
				JsonObject m = e.getAsJsonObject();
				if (!m.getAsJsonArray("sids").contains(new JsonPrimitive(sid))) {
					continue;
				}
				String kind = m.has("kind") ? m.get("kind").getAsString() : "1";
				if (!type.equals("") && !type.equals("0") && !type.equals(kind)) {
					continue;
				}
				double d = distance(lat, lon, m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble());
				if (d > radius) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("mid", m.get("mid").getAsString());
				o.addProperty("name", m.get("businessname").getAsString());
				o.addProperty("company", m.get("company").getAsString());
				o.addProperty("logo", m.get("photo").getAsString());
				o.addProperty("stars", m.get("stars").getAsString());
				o.addProperty("lat", m.get("latitude").getAsString());
				o.addProperty("lon", m.get("longitude").getAsString());
				o.addProperty("type", kind);
				o.addProperty("phone", m.get("mobile").getAsString());
				o.addProperty("address", m.get("address").getAsString());
				o.addProperty("distance", String.format(Locale.US, "%.2f", d));
				found.add(o);
			}
			Collections.sort(found, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
				}
			});
			JsonArray data = new JsonArray();
			for (JsonObject o : found) {
				data.add(o);
			}
			return BackendServer.envelope(1, "", data);
		}
	}

	private static JsonObject truckOf(String userid, String id) throws Exception {
		for (JsonElement e : userList("trucks", userid)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String setTruck(JsonObject truck, BackendServer.Request request) {
		String name = param(request, "truckname");
		if (name.equals("")) {
			return "请选择货车类型";
		}
		truck.addProperty("truckname", name);
		truck.addProperty("length", param(request, "length"));
		truck.addProperty("width", param(request, "width"));
		truck.addProperty("height", param(request, "height"));
		truck.addProperty("load", param(request, "load"));
		return null;
	}

	/** /api/user/truck: the user's trucks; with id, deletes that truck and answers data "". */
	static class Trucks implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String userid = param(request, "userid");
			String id = param(request, "id");
			JsonArray list = userList("trucks", userid);
			if (id.equals("")) {
				return BackendServer.envelope(1, "", list.deepCopy());
			}
			JsonObject truck = truckOf(userid, id);
			if (truck == null) {
				return BackendServer.envelope(0, "货车不存在", new JsonPrimitive(""));
			}
			list.remove(truck);
			return BackendServer.envelope(1, "删除成功", new JsonPrimitive(""));
		}
	}

	/** /api/user/addtruck: adds a truck to the user's list; data is its new id. */
	static class AddTruck implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject truck = new JsonObject();
			JsonObject state = BackendServer.state();
			int next = state.has("truck_next_id") ? state.get("truck_next_id").getAsInt() : 1;
			truck.addProperty("id", String.valueOf(next));
			String error = setTruck(truck, request);
			if (error != null) {
				return BackendServer.envelope(0, error, new JsonPrimitive(""));
			}
			state.addProperty("truck_next_id", next + 1);
			userList("trucks", param(request, "userid")).add(truck);
			return BackendServer.envelope(1, "添加成功", new JsonPrimitive(String.valueOf(next)));
		}
	}

	/** /api/user/edittruck: replaces the type and sizes of the user's truck id. */
	static class EditTruck implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject truck = truckOf(param(request, "userid"), param(request, "id"));
			if (truck == null) {
				return BackendServer.envelope(0, "货车不存在", new JsonPrimitive(""));
			}
			JsonObject changed = truck.deepCopy();
			String error = setTruck(changed, request);
			if (error != null) {
				return BackendServer.envelope(0, error, new JsonPrimitive(""));
			}
			for (String key : changed.keySet()) {
				truck.add(key, changed.get(key));
			}
			return BackendServer.envelope(1, "修改成功", new JsonPrimitive(""));
		}
	}

	private static JsonObject followed(String userid, String enumber) throws Exception {
		for (JsonElement e : userList("express_follow", userid)) {
			if (e.getAsJsonObject().get("enumber").getAsString().equals(enumber)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** /api/public/express: the track of waybill nu, and whether the user follows it. */
	static class ExpressTrack implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String nu = param(request, "nu");
			JsonObject waybill = BackendServer.state().getAsJsonObject("waybills").getAsJsonObject(nu);
			if (waybill == null) {
				return BackendServer.envelope(0, "没有查到该运单的信息", new JsonObject());
			}
			JsonObject data = waybill.deepCopy();
			data.addProperty("nu", nu);
			data.addProperty("issave", followed(param(request, "userid"), nu) == null ? "0" : "1");
			return BackendServer.envelope(1, "", data);
		}
	}

	/**
	 * /api/user/express: without enumber, the waybills the user follows; with enumber and a
	 * company, follows it; with enumber and no company, stops following it.
	 */
	static class ExpressFollow implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String userid = param(request, "userid");
			String enumber = param(request, "enumber");
			String company = param(request, "company");
			JsonArray list = userList("express_follow", userid);
			if (enumber.equals("")) {
				return BackendServer.envelope(1, "", list.deepCopy());
			}
			JsonObject entry = followed(userid, enumber);
			if (company.equals("")) {
				if (entry == null) {
					return BackendServer.envelope(0, "没有关注该运单", new JsonPrimitive(""));
				}
				list.remove(entry);
				return BackendServer.envelope(1, "已取消关注", new JsonPrimitive(""));
			}
			if (entry == null) {
				entry = new JsonObject();
				entry.addProperty("enumber", enumber);
				entry.addProperty("company", company);
				list.add(entry);
			}
			return BackendServer.envelope(1, "关注成功", new JsonPrimitive(""));
		}
	}
}
