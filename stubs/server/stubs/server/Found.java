/*
 * Stand-in for the backend's discovery tab (the app calls it over https): new plays, free events,
 * their comments, sign-ups and the prize draw. State "found":
 *   now    - the clock in epoch seconds, 0 for the real clock;
 *   rule   - the text of the free events' rules;
 *   fresh  - the new-play issues {term, title, theme, keywords, platform, cover, image[]}, where
 *            image holds the pages and, last, the preview of the next issue;
 *   free   - the free events {fid, title, image, servicename, merchantname, prize, prizecount,
 *            unit, address, description, start, end, personprizenum, odds, signup[userid],
 *            winner[userid], comment[{id, userid, parentid, content, createtime}]}: start and end
 *            in seconds from the clock, personprizenum the prizes the event holds, odds the
 *            chance (0 to 1) that one draw wins while prizes remain.
 * Lists page by "lastid": entries below it, newest first, ten at a time ("0" starts at the top).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

class Found {

	private static final Random random = new Random();

	static JsonObject found() throws Exception {
		return BackendServer.state().getAsJsonObject("found");
	}

	/** The clock in epoch seconds. */
	static long now() throws Exception {
		long now = found().get("now").getAsLong();
		return now != 0 ? now : System.currentTimeMillis() / 1000L;
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000L));
	}

	static JsonObject event(String fid) throws Exception {
		for (JsonElement e : found().getAsJsonArray("free")) {
			if (e.getAsJsonObject().get("fid").getAsString().equals(fid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static boolean contains(JsonArray array, String value) {
		return array.contains(new JsonPrimitive(value));
	}

	/** Entries of the array whose key is below lastid ("0": all), by that key descending, ten at most. */
	static JsonArray page(JsonArray all, final String key, String lastid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		long last = Long.parseLong(lastid == null || lastid.length() == 0 ? "0" : lastid);
		for (JsonElement e : all) {
			if (last == 0 || e.getAsJsonObject().get(key).getAsLong() < last) {
				list.add(e.getAsJsonObject());
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
			}
		});
		JsonArray page = new JsonArray();
		for (int i = 0; i < list.size() && i < 10; i++) {
			page.add(list.get(i));
		}
		return page;
	}

	/** A new object with the given keys of from. */
	static JsonObject copy(JsonObject from, String... keys) {
		JsonObject to = new JsonObject();
		for (String key : keys) {
			to.add(key, from.get(key));
		}
		return to;
	}

	/** The newest entry of the array by the numeric key, or null. */
	static JsonObject newest(JsonArray all, String key) {
		JsonArray top = page(all, key, "0");
		return top.size() == 0 ? null : top.get(0).getAsJsonObject();
	}

	static JsonObject user(String userid) throws Exception {
		JsonObject user = Users.find("userid", userid);
		return user != null ? user : new JsonObject();
	}

	/** GET /api/public/seek: the newest issue and the newest free event. */
	static class Seek implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject fresh = newest(found().getAsJsonArray("fresh"), "term");
			JsonObject free = newest(found().getAsJsonArray("free"), "fid");
			if (fresh == null || free == null) {
				return BackendServer.envelope(0, "暂无内容", new JsonObject());
			}
			JsonObject data = new JsonObject();
			data.add("fresh", copy(fresh, "term", "theme", "keywords"));
			data.add("free", copy(free, "title", "merchantname", "fid"));
			return BackendServer.envelope(1, "", data);
		}
	}

	/** GET /api/fresh/freshlist?lastid=: issues before the term lastid. */
	static class FreshList implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonArray data = new JsonArray();
			for (JsonElement e : page(found().getAsJsonArray("fresh"), "term", request.params.get("lastid"))) {
				JsonObject issue = e.getAsJsonObject();
				JsonObject item = copy(issue, "term", "title", "theme", "keywords", "platform");
				item.add("image", issue.get("cover"));
				data.add(item);
			}
			return BackendServer.envelope(1, "", data);
		}
	}

	/** GET /api/fresh/info?term=: the pages of one issue, "0" the newest. */
	static class FreshInfo implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			String term = String.valueOf(request.params.get("term"));
			JsonObject issue = null;
			if (term.equals("0") || term.length() == 0) {
				issue = newest(found().getAsJsonArray("fresh"), "term");
			} else {
				for (JsonElement e : found().getAsJsonArray("fresh")) {
					if (e.getAsJsonObject().get("term").getAsString().equals(term)) {
						issue = e.getAsJsonObject();
					}
				}
			}
			if (issue == null) {
				return BackendServer.envelope(0, "该期不存在", new JsonObject());
			}
			JsonObject data = new JsonObject();
			data.add("term", issue.get("term"));
			data.add("image", issue.get("image"));
			return BackendServer.envelope(1, "", data);
		}
	}

	/** GET /api/free/rule: the rules text. */
	static class Rule implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			return BackendServer.envelope(1, "", found().get("rule"));
		}
	}

	/** GET /api/free/freelist?lastid=: events before the fid lastid. */
	static class FreeList implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			long now = now();
			JsonArray data = new JsonArray();
			for (JsonElement e : page(found().getAsJsonArray("free"), "fid", request.params.get("lastid"))) {
				JsonObject event = e.getAsJsonObject();
				JsonObject item = copy(event, "fid", "image", "servicename");
				item.addProperty("count", String.valueOf(event.getAsJsonArray("signup").size()));
				item.addProperty("starttime", time(now + event.get("start").getAsLong()));
				data.add(item);
			}
			return BackendServer.envelope(1, "", data);
		}
	}

	/** GET /api/free/info?fid=&userid=: one event as the user sees it, with the clock as "now". */
	static class Info implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject event = event(request.params.get("fid"));
			if (event == null) {
				return BackendServer.envelope(0, "活动不存在", new JsonObject());
			}
			long now = now();
			JsonObject data = copy(event, "fid", "title", "image", "servicename", "merchantname", "prize",
					"prizecount", "unit", "address", "description", "personprizenum");
			data.addProperty("starttime", time(now + event.get("start").getAsLong()));
			data.addProperty("endtime", time(now + event.get("end").getAsLong()));
			JsonArray signup = event.getAsJsonArray("signup");
			data.addProperty("signup", String.valueOf(signup.size()));
			data.addProperty("issignup", contains(signup, String.valueOf(request.params.get("userid"))) ? "1" : "0");
			JsonArray photos = new JsonArray();
			for (JsonElement id : signup) {
				JsonObject photo = new JsonObject();
				photo.addProperty("photo", Demands.text(user(id.getAsString()), "photo"));
				photos.add(photo);
			}
			data.add("photo", photos);
			JsonArray top = topComments(event);
			data.addProperty("discuss", String.valueOf(top.size()));
			JsonObject last = newest(top, "id");
			if (last != null) {
				JsonObject author = user(last.get("userid").getAsString());
				JsonObject content = new JsonObject();
				content.addProperty("photo", Demands.text(author, "photo"));
				content.add("createtime", last.get("createtime"));
				content.addProperty("nickname", Demands.text(author, "nickname"));
				content.addProperty("mobile", Demands.text(author, "mobile"));
				content.add("content", last.get("content"));
				data.add("content", content);
			}
			JsonArray winner = event.getAsJsonArray("winner");
			data.addProperty("raffle", String.valueOf(winner.size()));
			JsonArray winners = new JsonArray();
			for (JsonElement id : winner) {
				JsonObject w = new JsonObject();
				w.addProperty("mobile", Demands.text(user(id.getAsString()), "mobile"));
				w.addProperty("nickname", Demands.text(user(id.getAsString()), "nickname"));
				winners.add(w);
			}
			data.add("winner", winners);
			JsonObject answer = BackendServer.envelope(1, "", data);
			answer.addProperty("now", now);
			return answer;
		}
	}

	static JsonArray topComments(JsonObject event) {
		JsonArray top = new JsonArray();
		for (JsonElement e : event.getAsJsonArray("comment")) {
			if (e.getAsJsonObject().get("parentid").getAsString().equals("0")) {
				top.add(e);
			}
		}
		return top;
	}

	/** A comment or reply as the list shows it, with its author's names and photo. */
	static JsonObject shown(JsonObject comment) throws Exception {
		JsonObject author = user(comment.get("userid").getAsString());
		JsonObject o = new JsonObject();
		o.add("id", comment.get("id"));
		o.add("userid", comment.get("userid"));
		o.addProperty("username", Demands.text(author, "username"));
		o.addProperty("nickname", Demands.text(author, "nickname"));
		o.addProperty("photo", Demands.text(author, "photo"));
		o.add("content", comment.get("content"));
		o.add("createtime", comment.get("createtime"));
		return o;
	}

	/** GET /api/free/discuss?fid=&lastid=: comments below lastid, each with all its replies. */
	static class Discuss implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject event = event(request.params.get("fid"));
			if (event == null) {
				return BackendServer.envelope(0, "活动不存在", new JsonArray());
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : page(topComments(event), "id", request.params.get("lastid"))) {
				JsonObject comment = shown(e.getAsJsonObject());
				JsonArray replies = new JsonArray();
				for (JsonElement r : event.getAsJsonArray("comment")) {
					JsonObject reply = r.getAsJsonObject();
					if (reply.get("parentid").getAsString().equals(comment.get("id").getAsString())) {
						JsonObject shown = shown(reply);
						JsonObject to = user(reply.get("touserid").getAsString());
						shown.add("touserid", reply.get("touserid"));
						shown.addProperty("tousername", Demands.text(to, "username"));
						shown.addProperty("tonickname", Demands.text(to, "nickname"));
						replies.add(shown);
					}
				}
				comment.add("reply", replies);
				data.add(comment);
			}
			return BackendServer.envelope(1, "", data);
		}
	}

	/** GET /api/free/reply?fid=&userid=&parentid=&content=: a comment ("0") or a reply; data is its id. */
	static class Reply implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject event = event(request.params.get("fid"));
			String userid = String.valueOf(request.params.get("userid"));
			String content = String.valueOf(request.params.get("content")).trim();
			String parentid = String.valueOf(request.params.get("parentid"));
			if (event == null || Users.find("userid", userid) == null) {
				return BackendServer.envelope(0, "活动或用户不存在", new JsonPrimitive(""));
			}
			if (content.length() == 0 || content.length() > 120) {
				return BackendServer.envelope(0, "评论内容为1到120个字", new JsonPrimitive(""));
			}
			String touserid = "";
			long id = 0;
			for (JsonElement e : found().getAsJsonArray("free")) {
				for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comment")) {
					id = Math.max(id, c.getAsJsonObject().get("id").getAsLong());
					if (e == event && c.getAsJsonObject().get("id").getAsString().equals(parentid)) {
						touserid = c.getAsJsonObject().get("userid").getAsString();
					}
				}
			}
			if (!parentid.equals("0") && touserid.length() == 0) {
				return BackendServer.envelope(0, "该评论不存在", new JsonPrimitive(""));
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("id", String.valueOf(id + 1));
			comment.addProperty("userid", userid);
			comment.addProperty("parentid", parentid);
			comment.addProperty("touserid", touserid);
			comment.addProperty("content", content);
			comment.addProperty("createtime", time(now()));
			event.getAsJsonArray("comment").add(comment);
			return BackendServer.envelope(1, "评论成功", new JsonPrimitive(String.valueOf(id + 1)));
		}
	}

	/** GET /api/free/signup?userid=&fid=: sign-ups close when the event starts. */
	static class Signup implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject event = event(request.params.get("fid"));
			String userid = String.valueOf(request.params.get("userid"));
			if (event == null || Users.find("userid", userid) == null) {
				return BackendServer.envelope(0, "活动或用户不存在", new JsonObject());
			}
			if (event.get("start").getAsLong() <= 0) {
				return BackendServer.envelope(0, "活动已开始，报名已截止", new JsonObject());
			}
			if (contains(event.getAsJsonArray("signup"), userid)) {
				return BackendServer.envelope(0, "您已报名", new JsonObject());
			}
			event.getAsJsonArray("signup").add(userid);
			return BackendServer.envelope(1, "报名成功", new JsonObject());
		}
	}

	/**
	 * GET /api/free/raffle?fid=&userid=: one draw of a signed-up user while the event runs. It wins
	 * with the event's odds while prizes remain, once per user; no prize is given twice.
	 */
	static class Raffle implements BackendServer.Handler {
		@Override
		public JsonObject handle(BackendServer.Request request) throws Exception {
			JsonObject event = event(request.params.get("fid"));
			String userid = String.valueOf(request.params.get("userid"));
			if (event == null || !contains(event.getAsJsonArray("signup"), userid)) {
				return BackendServer.envelope(0, "您未报名该活动", new JsonObject());
			}
			if (event.get("start").getAsLong() > 0 || event.get("end").getAsLong() <= 0) {
				return BackendServer.envelope(0, "不在活动时间内", new JsonObject());
			}
			JsonArray winner = event.getAsJsonArray("winner");
			if (winner.size() >= event.get("personprizenum").getAsInt()) {
				return BackendServer.envelope(0, "奖品已抽完", new JsonObject());
			}
			if (contains(winner, userid)) {
				return BackendServer.envelope(0, "您已中过奖了", new JsonObject());
			}
			if (random.nextDouble() >= event.get("odds").getAsDouble()) {
				return BackendServer.envelope(0, "很遗憾，没有中奖", new JsonObject());
			}
			winner.add(userid);
			return BackendServer.envelope(1, "恭喜您中奖了！", new JsonObject());
		}
	}
}
