package com.mellalix.xmpp.core.manager;

import android.content.Context;

import com.mellalix.xmpp.core.XmppMessageHandle;
import com.mellalix.xmpp.core.XmppMessageReceiptListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Routes the incoming messages to the app's handler, and the delivery receipts of sent ones to
 * the handler and the receipt listeners.
 * <p>
 * Receipts are XEP-0184: every sent message with a body gets
 * {@code <request xmlns="urn:xmpp:receipts"/>}; a received message that carries one is answered
 * with a message holding {@code <received xmlns="urn:xmpp:receipts" id="<its id>"/>}.
 * <p>
 * Messages that come while no handler is set (right after login, before the app has set it) are
 * kept and handed over when one is set.
 */
public class MessageManager {
	private static final String RECEIPTS = "urn:xmpp:receipts";
	private static MessageManager instance;

	private XmppMessageHandle handler;
	private final List<Message> pending = new ArrayList<Message>();
	private final List<XmppMessageReceiptListener> receiptListeners = new ArrayList<XmppMessageReceiptListener>();
	/** Keeps the messages in order while the pending ones are handed over. */
	private final Object deliverLock = new Object();

	static {
		ProviderManager.getInstance().addExtensionProvider("received", RECEIPTS, new PacketExtensionProvider() {

			@Override
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				Receipt receipt = new Receipt("received", parser.getAttributeValue("", "id"));
				int depth = parser.getDepth();
				while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
					parser.next();
				}
				return receipt;
			}
		});
	}

	private MessageManager() {
	}

	/** The context is not needed; every caller shares one manager. */
	public static synchronized MessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	/** Sets the handler of incoming messages; null holds them back until the next one is set. */
	public void setXmppMessageHandler(XmppMessageHandle handler) {
		synchronized (deliverLock) {
			List<Message> held;
			synchronized (this) {
				this.handler = handler;
				if (handler == null) {
					return;
				}
				held = new ArrayList<Message>(pending);
				pending.clear();
			}
			for (Message message : held) {
				handler.addXmppMessage(message);
			}
		}
	}

	public synchronized void addOnMessageReceiptListener(XmppMessageReceiptListener listener) {
		if (listener != null && !receiptListeners.contains(listener)) {
			receiptListeners.add(listener);
		}
	}

	public synchronized void removeOnMessageReceiptListener(XmppMessageReceiptListener listener) {
		receiptListeners.remove(listener);
	}

	/**
	 * Records the send status of a message through the handler (1 delivered, -1 failed); with
	 * broadcast the receipt listeners are told the message arrived. Returns the handler's result,
	 * false without a handler.
	 */
	public boolean updateReceipt(String msgid, int status, boolean broadcast) {
		XmppMessageHandle current;
		XmppMessageReceiptListener[] listeners;
		synchronized (this) {
			current = handler;
			listeners = receiptListeners.toArray(new XmppMessageReceiptListener[receiptListeners.size()]);
		}
		boolean result = false;
		if (current != null) {
			result = current.updateReceipt(msgid, status, broadcast);
		}
		if (broadcast) {
			for (XmppMessageReceiptListener listener : listeners) {
				listener.onreceiptReceived(msgid);
			}
		}
		return result;
	}

	/** Puts the listeners on a new connection. */
	static void attach(final Connection connection) {
		final MessageManager manager = getInstance(null);
		PacketTypeFilter messages = new PacketTypeFilter(Message.class);
		connection.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				manager.received(connection, (Message) packet);
			}
		}, messages);
		connection.addPacketInterceptor(new PacketInterceptor() {

			@Override
			public void interceptPacket(Packet packet) {
				Message message = (Message) packet;
				if (message.getBody() != null && message.getExtension("request", RECEIPTS) == null) {
					message.addExtension(new Receipt("request", null));
				}
			}
		}, messages);
	}

	private void received(Connection connection, Message message) {
		if (message.getType() == Message.Type.error) {
			return;
		}
		PacketExtension received = message.getExtension("received", RECEIPTS);
		if (received instanceof Receipt && ((Receipt) received).id != null) {
			updateReceipt(((Receipt) received).id, 1, true);
		}
		String id = message.getPacketID();
		if (message.getExtension("request", RECEIPTS) != null && id != null && message.getFrom() != null) {
			Message answer = new Message(message.getFrom());
			answer.addExtension(new Receipt("received", id));
			connection.sendPacket(answer);
		}
		// Receipts and other messages without content (chat states ...) go no further.
		if (message.getBody() == null && message.getDemand() == null && message.getSystemNode() == null) {
			return;
		}
		synchronized (deliverLock) {
			XmppMessageHandle current;
			synchronized (this) {
				current = handler;
				if (current == null) {
					pending.add(message);
					return;
				}
			}
			current.addXmppMessage(message);
		}
	}

	/** request or received of XEP-0184. */
	private static class Receipt implements PacketExtension {
		private final String element;
		private final String id;

		Receipt(String element, String id) {
			this.element = element;
			this.id = id;
		}

		@Override
		public String getElementName() {
			return element;
		}

		@Override
		public String getNamespace() {
			return RECEIPTS;
		}

		@Override
		public String toXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append(element).append(" xmlns=\"").append(RECEIPTS).append("\"");
			if (id != null) {
				buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
			}
			buf.append("/>");
			return buf.toString();
		}
	}
}
