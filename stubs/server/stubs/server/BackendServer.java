/*
 * Stand-in for the app's backend (the hosts named in stubs/hosts all lead here): a small HTTP
 * server on 127.0.0.1, port 80 unless the system property stubs.port says otherwise. Each path
 * has one handler; handlers answer the envelope the app reads, {"status":int,"info":String,
 * "data":...}, status 1 for success, from the request and from the state, which starts as a copy
 * of stubs/backend-seed.json. It listens on port 8090 too (stubs.uploadport), for the chat upload
 * of im.example:8090, and at start makes the XMPP accounts of its users and merchants
 * (ChatMerchant). GET /files/... serves stubs/files/. The stubs folder is the system
 * property stubs.dir, else "stubs" in the working directory.
 * The same paths are served over TLS on port 443 (stubs.tlsport), for the calls the app makes
 * with https. Its key is made by keytool at the first start into the file named by the system
 * property javax.net.ssl.trustStore (password changeit), the store the app's JVM trusts.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	/** One endpoint: turns a request into the JSON object sent back. */
	public interface Handler {
		JsonObject handle(Request request) throws Exception;
	}

	/** What the app sent: query, form and multipart fields in one map; file parts also in files. */
	public static class Request {
		public String method;
		public String path;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	private static final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer server;
	/** The same handlers on port 8090 (stubs.uploadport), where the chat uploads go. */
	private static HttpServer uploadServer;
	private static HttpsServer tlsServer;
	private static JsonObject state;

	static {
		handlers.put("/api/public/flash", new Flash());
		handlers.put("/api/user/login", new Users.Login());
		handlers.put("/api/public/sms", new Shell.Sms());
		handlers.put("/api/user/reg", new Shell.Register());
		handlers.put("/api/user/forgetpwd", new Shell.ForgetPassword());
		handlers.put("/api/user/openlogin", new Shell.SocialLogin());
		handlers.put("/api/user/bind", new Shell.Bind());
		handlers.put("/api/public/version", new Shell.Version());
		handlers.put("/api/public/ad", new Didi.Ads());
		handlers.put("/api/demand/near", new Didi.Near());
		handlers.put("/api/user/truck", new Didi.Trucks());
		handlers.put("/api/user/addtruck", new Didi.AddTruck());
		handlers.put("/api/user/edittruck", new Didi.EditTruck());
		handlers.put("/api/public/express", new Didi.ExpressTrack());
		handlers.put("/api/user/express", new Didi.ExpressFollow());
		handlers.put("/api/public/uploadvoice", new Demands.UploadVoice());
		handlers.put("/api/public/uploadimage", new Demands.UploadImage());
		handlers.put("/api/demand/release", new Demands.Release());
		handlers.put("/api/demand/merchantinfo", new Demands.MerchantInfo());
		handlers.put("/api/demand/decide", new Demands.Decide());
		handlers.put("/api/demand/confirm", new Demands.Confirm());
		handlers.put("/api/user/collect", new Demands.Collect());
		handlers.put("/api/demand/bgrun", new Demands.Background());
		handlers.put("/api/demand/end", new Demands.End());
		handlers.put("/api/demand/label", new Demands.Label());
		handlers.put("/api/demand/demandlist", new Chat.DemandList());
		handlers.put("/api/demand/demandinfo", new Chat.DemandInfo());
		handlers.put("/plugins/chat/upload", new Chat.Upload());
		handlers.put("/api/public/seek", new Found.Seek());
		handlers.put("/api/fresh/freshlist", new Found.FreshList());
		handlers.put("/api/fresh/info", new Found.FreshInfo());
		handlers.put("/api/free/rule", new Found.Rule());
		handlers.put("/api/free/freelist", new Found.FreeList());
		handlers.put("/api/free/info", new Found.Info());
		handlers.put("/api/free/discuss", new Found.Discuss());
		handlers.put("/api/free/reply", new Found.Reply());
		handlers.put("/api/free/signup", new Found.Signup());
		handlers.put("/api/free/raffle", new Found.Raffle());
		handlers.put("/api/user/userinfo", new Personal.UserInfo());
		handlers.put("/api/user/update", new Personal.Update());
		handlers.put("/api/user/resetpwd", new Personal.ResetPwd());
		handlers.put("/api/user/merchant", new Personal.Merchants());
		handlers.put("/api/user/searchmerchant", new Personal.SearchMerchant());
		handlers.put("/api/order/order", new Personal.Orders());
		handlers.put("/api/order/info", new Personal.Info());
		handlers.put("/api/order/endorder", new Personal.EndOrder());
		handlers.put("/api/order/enumber", new Personal.ENumber());
		handlers.put("/api/order/comment", new Personal.Comment());
		handlers.put("/api/public/feedback", new Personal.Feedback());
	}

	/** Starts the server once per JVM; later calls do nothing while it runs. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		if (state == null) {
			reset();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.getInteger("stubs.port", 80)), 0);
		server.createContext("/", BackendServer::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		uploadServer = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.getInteger("stubs.uploadport", 8090)), 0);
		uploadServer.createContext("/", BackendServer::dispatch);
		uploadServer.setExecutor(Executors.newCachedThreadPool());
		uploadServer.start();
		tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1",
				Integer.getInteger("stubs.tlsport", 443)), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		tlsServer.createContext("/", BackendServer::dispatch);
		tlsServer.setExecutor(Executors.newCachedThreadPool());
		tlsServer.start();
		// The XMPP accounts of the users and merchants, when the XMPP server runs.
		ChatMerchant.accounts();
	}

	/** The server side of TLS, from the key store, which keytool makes when it is missing. */
	private static SSLContext tlsContext() throws IOException {
		File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/stubs-tls.jks"));
		char[] password = "changeit".toCharArray();
		try {
			if (!store.isFile()) {
				store.getAbsoluteFile().getParentFile().mkdirs();
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
						"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=www.app-server.example", "-ext", "SAN=dns:www.app-server.example,dns:localhost",
						"-storetype", "JKS", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
						.inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			}
			KeyStore keys = KeyStore.getInstance("JKS");
			FileInputStream in = new FileInputStream(store);
			keys.load(in, password);
			in.close();
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			uploadServer.stop(0);
			uploadServer = null;
			tlsServer.stop(0);
			tlsServer = null;
		}
	}

	/** Puts the state back to the seed file's content. */
	public static synchronized void reset() throws IOException {
		state = JsonParser.parseString(new String(Files.readAllBytes(
				new File(stubsDir(), "backend-seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The live state; tests may change it, handlers read it while holding this class's lock. */
	public static synchronized JsonObject state() throws IOException {
		if (state == null) {
			reset();
		}
		return state;
	}

	/** Replaces one top-level entry of the state with the given JSON text. */
	public static synchronized void put(String key, String json) throws IOException {
		state().add(key, JsonParser.parseString(json));
	}

	public static JsonObject envelope(int status, String info, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("info", info);
		o.add("data", data);
		return o;
	}

	static File stubsDir() {
		return new File(System.getProperty("stubs.dir", "stubs"));
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				File file = new File(stubsDir(), path.substring(1));
				if (file.isFile() && !path.contains("..")) {
					send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Handler handler = handlers.get(path);
			if (handler == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request request = read(exchange);
			JsonObject answer;
			synchronized (BackendServer.class) {
				answer = handler.handle(request);
			}
			send(exchange, 200, "application/json; charset=utf-8",
					gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		readForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return request;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			readForm(new String(body, StandardCharsets.UTF_8), request.params);
		} else if (type.startsWith("multipart/form-data")) {
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
		}
		return request;
	}

	private static void readForm(String form, Map<String, String> params) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Splits the body at the boundary; ISO-8859-1 keeps every byte as one char. */
	private static void readMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = headerParam(head, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			String filename = headerParam(head, "filename");
			if (filename != null) {
				request.params.put(name, filename);
				request.files.put(name, bytes);
			} else {
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String headerParam(String head, String key) {
		int at = head.indexOf("; " + key + "=\"");
		if (at < 0) {
			return null;
		}
		at += key.length() + 4;
		return new String(head.substring(at, head.indexOf('"', at)).getBytes(StandardCharsets.ISO_8859_1),
				StandardCharsets.UTF_8);
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		} else if (name.endsWith(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the server alone until the process is stopped. */
	public static void main(String[] args) throws IOException {
		start();
		System.out.println("backend stand-in on 127.0.0.1:" + Integer.getInteger("stubs.port", 80));
	}
}
