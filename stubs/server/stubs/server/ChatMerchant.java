/*
 * Stand-in for the other side of the app's chat: the merchants' own app and the backend's demand
 * push, as XMPP clients (Smack 3.2.1) on the stand-in XMPP server (stubs/prosody).
 *
 * - accounts(): makes, in band, the XMPP account of every user (<userid>_1_dd) and merchant
 *   (<mid>_2_dd) the state holds, all with the app's password "android", and the account of the
 *   backend's push (didi). BackendServer.start() calls it; it does nothing while no XMPP server
 *   runs.
 * - merchant(mid): merchant mid logged in (resource "merchant"). It answers the delivery receipts
 *   (XEP-0184) the app asks for, keeps every message the app sent it (received()), and notes the
 *   receipts the app sent back for its own messages (receipted()).
 * - sendText, sendFile: chat messages to a user with the app's child elements (Message: time,
 *   bodytype with the demand id, info with the merchant's name and logo) and a receipt request;
 *   a file is uploaded to the chat upload first and its path sent. A message about a demand marks
 *   the merchant as having answered it (Chat.reply, status 2).
 * - confirm, verify, release: the jabber:iq:demand IQs of a merchant for a demand the stand-in
 *   holds; verify first does what the backend does (Demands.verify), and both note the answer
 *   (status 2 confirm, 4 verify). resultdemand(did): the backend's IQ telling the user which
 *   merchants offering the demand's service are within reach of it (online / offline: logged in
 *   here or not) and which are beyond (other); the stand-in sends it by itself for each demand
 *   released (Demands.Release, resultdemandLater) while the XMPP server runs.
 * - demandMessage: a demand event carried in a chat message (<demand xmlns="didi:message">).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

public class ChatMerchant {

	public static final String DOMAIN = "chat.example";
	public static final String PASSWORD = "android";
	static final String RESOURCE = "merchant";
	/** The account the backend's demand push comes from. */
	static final String PUSH = "didi";
	static final String RECEIPTS = "urn:xmpp:receipts";

	private static final Map<String, ChatMerchant> merchants = new HashMap<String, ChatMerchant>();
	private static ChatMerchant push;

	private final String mid;
	private final XMPPConnection connection;
	private final List<Message> received = new ArrayList<Message>();
	private final Set<String> receipted = new HashSet<String>();
	/** Users this merchant showed itself to (directed presence). */
	private final Set<String> seenBy = new HashSet<String>();

	private ChatMerchant(String mid, XMPPConnection connection) {
		this.mid = mid;
		this.connection = connection;
	}

	static String host() {
		return System.getProperty("xmpp.host", "127.0.0.1");
	}

	static int port() {
		return Integer.getInteger("xmpp.port", 5222).intValue();
	}

	/** Whether the XMPP server accepts connections. */
	public static boolean serverUp() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host(), port()), 1000);
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static XMPPConnection connect() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host(), port(), DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	/**
	 * Makes the account user unless it exists: one in-band registration, without Smack's AccountManager,
	 * whose first query reads any answer that doesn't come within its 5 s as "not supported".
	 */
	static void account(XMPPConnection connection, String user) throws XMPPException {
		Registration registration = new Registration();
		registration.setType(IQ.Type.SET);
		registration.setTo(connection.getServiceName());
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", user);
		attributes.put("password", PASSWORD);
		registration.setAttributes(attributes);
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(registration.getPacketID()));
		connection.sendPacket(registration);
		IQ reply = (IQ) collector.nextResult(30000);
		collector.cancel();
		if (reply == null) {
			throw new XMPPException("No response from server.");
		}
		// conflict (409): the account is there already
		XMPPError error = reply.getError();
		if (reply.getType() == IQ.Type.ERROR && !("conflict".equals(error.getCondition()) || error.getCode() == 409)) {
			throw new XMPPException(error);
		}
	}

	/**
	 * Makes the accounts on a connection of their own. An answer that never comes (seen on a loaded CI
	 * machine, where the wait for it ended early or the request was never sent) gets two more goes, each
	 * on a new connection; accounts made already answer "conflict" then.
	 */
	static void accounts(List<String> users) throws XMPPException {
		for (int attempt = 1;; attempt++) {
			try {
				XMPPConnection connection = connect();
				try {
					for (String user : users) {
						account(connection, user);
					}
				} finally {
					connection.disconnect();
				}
				return;
			} catch (XMPPException e) {
				if (attempt == 3) {
					throw e;
				}
				System.err.println("XMPP accounts: " + e + ", once more");
			}
		}
	}

	/** The XMPP accounts of every user and merchant of the state, and the push's. */
	public static void accounts() {
		if (!serverUp()) {
			return;
		}
		List<String> users = new ArrayList<String>();
		try {
			synchronized (BackendServer.class) {
				for (JsonElement e : BackendServer.state().getAsJsonArray("users")) {
					users.add(Demands.text(e.getAsJsonObject(), "userid") + "_1_dd");
				}
				for (JsonElement e : Demands.list("merchants")) {
					users.add(Demands.text(e.getAsJsonObject(), "mid") + "_2_dd");
				}
			}
			users.add(PUSH);
			accounts(users);
		} catch (Exception e) {
			throw new IllegalStateException("XMPP accounts: " + e, e);
		}
	}

	/** The XMPP account of a user who registered after the start. */
	static void userAccount(String userid) {
		if (!serverUp()) {
			return;
		}
		try {
			accounts(Collections.singletonList(userid + "_1_dd"));
		} catch (XMPPException e) {
			throw new IllegalStateException("XMPP account: " + e, e);
		}
	}

	/** Merchant mid, logged in (once per run of the stand-in). */
	public static synchronized ChatMerchant merchant(String mid) throws Exception {
		ChatMerchant merchant = merchants.get(mid);
		if (merchant == null || !merchant.connection.isAuthenticated()) {
			merchant = login(mid, mid + "_2_dd");
			merchants.put(mid, merchant);
		}
		return merchant;
	}

	/** Logs every merchant and the push out. */
	public static synchronized void logoutAll() {
		for (ChatMerchant merchant : merchants.values()) {
			merchant.connection.disconnect();
		}
		merchants.clear();
		if (push != null) {
			push.connection.disconnect();
			push = null;
		}
	}

	private static ChatMerchant login(String mid, String user) throws XMPPException {
		XMPPConnection connection = connect();
		account(connection, user);
		connection.login(user, PASSWORD, RESOURCE);
		final ChatMerchant merchant = new ChatMerchant(mid, connection);
		connection.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				merchant.receive((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		return merchant;
	}

	private void receive(Message message) {
		if (message.getType() == Message.Type.error) {
			return;
		}
		if (message.getExtension("request", RECEIPTS) != null && message.getPacketID() != null) {
			Message answer = new Message(message.getFrom());
			answer.addExtension(new Element("received", RECEIPTS, " id=\"" + StringUtils.escapeForXML(message.getPacketID()) + "\"", ""));
			connection.sendPacket(answer);
		}
		PacketExtension receipt = message.getExtension("received", RECEIPTS);
		synchronized (this) {
			if (receipt != null) {
				Matcher id = Pattern.compile("id=\"([^\"]*)\"").matcher(receipt.toXML());
				if (id.find()) {
					receipted.add(id.group(1));
				}
			}
			if (message.getBody() != null) {
				received.add(message);
			}
			notifyAll();
		}
	}

	/** The messages the app sent this merchant, oldest first. */
	public synchronized List<Message> received() {
		return new ArrayList<Message>(received);
	}

	/** Waits up to timeout ms for the app's count-th message (1 = first) and answers it, or null. */
	public synchronized Message awaitMessage(int count, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (received.size() < count && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return received.size() >= count ? received.get(count - 1) : null;
	}

	/** Whether the app sent back the receipt of this merchant's message id. */
	public synchronized boolean receipted(String id) {
		return receipted.contains(id);
	}

	/** Waits up to timeout ms for the receipt of message id. */
	public synchronized boolean awaitReceipt(String id, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!receipted.contains(id) && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return receipted.contains(id);
	}

	static String userJid(String userid) {
		return userid + "_1_dd@" + DOMAIN;
	}

	/** Shows this merchant online to the user once (the app has no roster to learn it from). */
	private void showTo(String userid) {
		if (seenBy.add(userid)) {
			Presence presence = new Presence(Presence.Type.available);
			presence.setTo(userJid(userid));
			connection.sendPacket(presence);
		}
	}

	/**
	 * A chat message of kind (text, image, audio) to user userid about demand did ("" none);
	 * answers its packet id.
	 */
	public synchronized String send(String userid, String did, String kind, String body) throws Exception {
		showTo(userid);
		JsonObject info = Demands.find("merchants", "mid", mid);
		Message message = new Message(userJid(userid), Message.Type.chat);
		message.setBody(body);
		Message.Time time = new Message.Time();
		time.value = Demands.now();
		message.addExtension(time);
		Message.ContentType type = new Message.ContentType();
		type.type = Message.ContentType.ContentTypeEnum.fromString(kind);
		type.demandId = did;
		message.addExtension(type);
		Message.Info sender = new Message.Info();
		sender.nickName = info == null ? mid : Demands.text(info, "businessname");
		sender.logoUrl = info == null ? "" : Demands.text(info, "photo");
		message.addExtension(sender);
		message.addExtension(new Element("request", RECEIPTS, "", ""));
		connection.sendPacket(message);
		if (did != null && did.length() > 0) {
			Chat.reply(did, mid, 2);
		}
		return message.getPacketID();
	}

	public String sendText(String userid, String did, String text) throws Exception {
		return send(userid, did, "text", text);
	}

	/** Uploads the file to the chat upload (as the merchants' app does) and sends its path. */
	public String sendFile(String userid, String did, String kind, File file) throws Exception {
		String url = Demands.store("chat", file.getName(), Files.readAllBytes(file.toPath()));
		return send(userid, did, kind, url.substring(Demands.FILE_HOST.length()));
	}

	/** A demand event in a chat message: <demand xmlns="didi:message" id= action=/>. */
	public String demandMessage(String userid, String did, String action) throws Exception {
		held(did);
		showTo(userid);
		Message message = new Message(userJid(userid), Message.Type.chat);
		message.addExtension(new Element("demand", Message.NAMESPACE, " id=\"" + StringUtils.escapeForXML(did)
				+ "\" action=\"" + action + "\"", ""));
		connection.sendPacket(message);
		return message.getPacketID();
	}

	/** The merchant takes the demand: confirm IQ to the user. */
	public void confirm(String userid, String did) throws Exception {
		held(did);
		Chat.reply(did, mid, 2);
		demandIQ(connection, userid, " id=\"" + StringUtils.escapeForXML(did) + "\" action=\"confirm\"", "");
	}

	/**
	 * The merchant verifies the demand it was chosen for (the backend turns it into an order),
	 * then tells the user with text; false when the backend refused (not open, not chosen).
	 */
	public boolean verify(String userid, String did, String text) throws Exception {
		if (Demands.verify(did, mid) == null) {
			return false;
		}
		Chat.reply(did, mid, 4);
		demandIQ(connection, userid, " id=\"" + StringUtils.escapeForXML(did) + "\" action=\"verify\"",
				StringUtils.escapeForXML(text));
		return true;
	}

	/** The release IQ of a demand to its user, with the number of merchants it went to. */
	public void release(String userid, String did) throws Exception {
		held(did);
		demandIQ(connection, userid, " id=\"" + StringUtils.escapeForXML(did) + "\" action=\"release\" count=\""
				+ offering(did, true).size() + "\"", "");
	}

	/** Only demands the stand-in holds (Demands, "demands") have events. */
	private static void held(String did) throws Exception {
		if (Demands.find("demands", "id", did) == null) {
			throw new IllegalArgumentException("no demand " + did);
		}
	}

	/** Metres from a demand within which its merchants are reached: the nearby search's widest range. */
	static final double REACH = 10000;

	/**
	 * The merchants offering the service of demand did within REACH of its place (inReach true) or
	 * beyond it, by the distance /api/demand/near computes.
	 */
	static List<JsonObject> offering(String did, boolean inReach) throws Exception {
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (BackendServer.class) {
			JsonObject demand = Demands.find("demands", "id", did);
			String sid = demand == null ? "" : Demands.text(demand, "sid");
			for (JsonElement e : Demands.list("merchants")) {
				JsonObject merchant = e.getAsJsonObject();
				if (merchant.has("sids") && merchant.getAsJsonArray("sids").toString().contains("\"" + sid + "\"")
						&& inReach == Didi.distance(Double.parseDouble(Demands.text(demand, "latitude")),
								Double.parseDouble(Demands.text(demand, "longitude")), merchant.get("latitude").getAsDouble(),
								merchant.get("longitude").getAsDouble()) <= REACH) {
					list.add(merchant);
				}
			}
		}
		return list;
	}

	/** resultdemand(did) from a thread of its own, once the XMPP server runs. */
	static void resultdemandLater(final String did) {
		new Thread(() -> {
			try {
				if (serverUp()) {
					resultdemand(did);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "resultdemand " + did).start();
	}

	/**
	 * The backend's resultdemand IQ for demand did to its user: the merchants offering its
	 * service within reach, online (logged in here) and offline, and under other those beyond.
	 */
	public static synchronized void resultdemand(String did) throws Exception {
		JsonObject demand = Demands.find("demands", "id", did);
		if (demand == null) {
			throw new IllegalArgumentException("no demand " + did);
		}
		if (push == null || !push.connection.isAuthenticated()) {
			push = login("", PUSH);
		}
		StringBuilder online = new StringBuilder();
		StringBuilder offline = new StringBuilder();
		List<JsonObject> list = offering(did, true);
		int offlineCount = 0;
		for (JsonObject m : list) {
			ChatMerchant logged = merchants.get(Demands.text(m, "mid"));
			boolean on = logged != null && logged.connection.isAuthenticated();
			if (!on) {
				offlineCount++;
			}
			(on ? online : offline).append(info(m));
		}
		StringBuilder other = new StringBuilder();
		List<JsonObject> beyond = offering(did, false);
		for (JsonObject m : beyond) {
			other.append(info(m));
		}
		String body = "<business all=\"" + list.size() + "\" offline=\"" + offlineCount + "\"><online>" + online
				+ "</online><offline>" + offline + "</offline></business><other all=\"" + beyond.size() + "\">"
				+ other + "</other>";
		demandIQ(push.connection, Demands.text(demand, "userid"), " id=\"" + StringUtils.escapeForXML(did)
				+ "\" action=\"resultdemand\" count=\"" + list.size() + "\"", body);
	}

	/** A merchant as the IQ names it: <info id address phone stars logo lat lon>name</info>. */
	private static String info(JsonObject m) {
		return "<info id=\"" + esc(m, "mid") + "\" address=\"" + esc(m, "address") + "\" phone=\"" + esc(m, "mobile")
				+ "\" stars=\"" + esc(m, "stars") + "\" logo=\"" + esc(m, "photo") + "\" lat=\"" + esc(m, "latitude")
				+ "\" lon=\"" + esc(m, "longitude") + "\">" + esc(m, "businessname") + "</info>";
	}

	private static String esc(JsonObject o, String key) {
		return StringUtils.escapeForXML(Demands.text(o, key));
	}

	/** <iq type="set" to="<user>/android"><demand xmlns="jabber:iq:demand" attrs>content</demand></iq> */
	private static void demandIQ(XMPPConnection connection, String userid, final String attributes, final String content) {
		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				return "<demand xmlns=\"jabber:iq:demand\"" + attributes + ">" + content + "</demand>";
			}
		};
		iq.setType(IQ.Type.SET);
		iq.setTo(userJid(userid) + "/android");
		connection.sendPacket(iq);
	}

	/** A child element written as given. */
	private static class Element implements PacketExtension {
		private final String name;
		private final String namespace;
		private final String attributes;
		private final String content;

		Element(String name, String namespace, String attributes, String content) {
			this.name = name;
			this.namespace = namespace;
			this.attributes = attributes;
			this.content = content;
		}

		@Override
		public String getElementName() {
			return name;
		}

		@Override
		public String getNamespace() {
			return namespace;
		}

		@Override
		public String toXML() {
			return "<" + name + " xmlns=\"" + namespace + "\"" + attributes + ">" + content + "</" + name + ">";
		}
	}
}
