/*
 * Stand-in for the backend's splash schedule, GET /api/public/flash?appid=&platform=&resolution=.
 * State "flash" is a list of {appid, platform, start, end, url}, start and end in seconds from
 * the moment of the request. Answers "now" (epoch seconds, as text) and in data the entry for
 * this appid and platform that has not ended yet and starts first, with starttime and endtime as
 * "yyyy-MM-dd HH:mm:ss"; data is {} when none is left.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Flash implements BackendServer.Handler {

	@Override
	public JsonObject handle(BackendServer.Request request) throws Exception {
		long now = System.currentTimeMillis() / 1000L;
		JsonObject chosen = null;
		if (BackendServer.state().has("flash")) {
			for (JsonElement e : BackendServer.state().getAsJsonArray("flash")) {
				JsonObject entry = e.getAsJsonObject();
				if (!entry.get("appid").getAsString().equals(request.params.get("appid"))
						|| !entry.get("platform").getAsString().equals(request.params.get("platform"))
						|| entry.get("end").getAsLong() <= 0) {
					continue;
				}
				if (chosen == null || entry.get("start").getAsLong() < chosen.get("start").getAsLong()) {
					chosen = entry;
				}
			}
		}
		JsonObject data = new JsonObject();
		if (chosen != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			data.addProperty("starttime", format.format(new Date((now + chosen.get("start").getAsLong()) * 1000L)));
			data.addProperty("endtime", format.format(new Date((now + chosen.get("end").getAsLong()) * 1000L)));
			data.addProperty("url", chosen.get("url").getAsString());
		}
		JsonObject answer = BackendServer.envelope(1, "", data);
		answer.addProperty("now", String.valueOf(now));
		return answer;
	}
}
