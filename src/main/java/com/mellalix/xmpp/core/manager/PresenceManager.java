package com.mellalix.xmpp.core.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Keeps who is online from the presences the connection receives, and tells the listeners of
 * each change.
 */
public class PresenceManager {
	private static PresenceManager instance;

	/** Full JID of each presence sender: whether it is available. */
	private final Map<String, Boolean> presences = new HashMap<String, Boolean>();
	private final List<PresenceChangedLiestener> listeners = new ArrayList<PresenceChangedLiestener>();

	private PresenceManager() {
	}

	public static synchronized PresenceManager getInstance() {
		if (instance == null) {
			instance = new PresenceManager();
		}
		return instance;
	}

	public synchronized void addPresenceChangedListener(PresenceChangedLiestener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removePresenceChagendLisetener(PresenceChangedLiestener listener) {
		listeners.remove(listener);
	}

	/**
	 * Whether jid is online: a full JID must match exactly, a bare JID is online while any of its
	 * resources is.
	 */
	public synchronized boolean ispresenced(String jid) {
		if (jid == null) {
			return false;
		}
		for (Map.Entry<String, Boolean> entry : presences.entrySet()) {
			String from = entry.getKey();
			if (entry.getValue().booleanValue()
					&& (from.equals(jid) || StringUtils.parseBareAddress(from).equals(jid))) {
				return true;
			}
		}
		return false;
	}

	/** Starts over on a new connection. */
	static void attach(Connection connection) {
		final PresenceManager manager = getInstance();
		synchronized (manager) {
			manager.presences.clear();
		}
		connection.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				manager.received((Presence) packet);
			}
		}, new PacketTypeFilter(Presence.class));
	}

	private void received(Presence presence) {
		String from = presence.getFrom();
		boolean available;
		if (presence.getType() == Presence.Type.available) {
			available = true;
		} else if (presence.getType() == Presence.Type.unavailable) {
			available = false;
		} else {
			// Subscription requests and errors say nothing about being online.
			return;
		}
		if (from == null) {
			return;
		}
		PresenceChangedLiestener[] current;
		synchronized (this) {
			presences.put(from, Boolean.valueOf(available));
			current = listeners.toArray(new PresenceChangedLiestener[listeners.size()]);
		}
		for (PresenceChangedLiestener listener : current) {
			listener.onPresenceChanged(from, available);
		}
	}

	public interface PresenceChangedLiestener {
		/**
		 * @param jid full JID of the sender
		 * @param available true online, false offline
		 */
		public void onPresenceChanged(String jid, boolean available);
	}
}
