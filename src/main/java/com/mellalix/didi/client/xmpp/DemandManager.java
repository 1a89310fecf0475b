/*
 * Delivers demand IQs from the XMPP connection to registered OnDemandEventListener objects. The
 * static block registers DemandIQProvider for the demand element in the jabber:iq:demand
 * namespace, so matching packets arrive parsed as DemandIQ. init must run for each connection to
 * hook demandListener with the DemandIQ-only filter; that listener calls triggerDemandRecive,
 * which snapshots the listener list and notifies each entry.
 */
package com.mellalix.didi.client.xmpp;

import com.mellalix.xmpp.core.manager.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

public class DemandManager {

	/**
	 * Created on the first getInstance call.
	 */
	private static DemandManager instance;

	private List<OnDemandEventListener> adminEventListeners = new ArrayList<OnDemandEventListener>();

	PacketFilter filter = new PacketFilter() {

		@Override
		public boolean accept(Packet packet) {
			if (packet instanceof DemandIQ) {
				return true;
			}
			return false;
		}
	};
	private PacketListener demandListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			DemandIQ iq = (DemandIQ) packet;
			triggerDemandRecive(iq);
		}
	};

	private DemandManager() {

	}

	/**
	 * Removing before adding keeps a single copy of demandListener on the connection when init
	 * runs again; if either call throws XMPPException it is only printed.
	 */
	void init() {
		try {
			ConnectionManager.getConnection().removePacketListener(demandListener);
			ConnectionManager.getConnection().addPacketListener(demandListener, filter);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public static DemandManager getInstance() {
		if (instance == null) {
			instance = new DemandManager();
		}
		return instance;
	}

	/**
	 * 添加 接收需求消息监听
	 * 
	 * @param listener
	 */
	public void addDemandEventListener(OnDemandEventListener listener) {
		// Null is ignored; adding the same listener twice stores it twice, so it is notified
		// twice.
		if (listener == null)
			return;
		if (adminEventListeners == null) {
			adminEventListeners = new ArrayList<OnDemandEventListener>();
		}
		synchronized (adminEventListeners) {
			adminEventListeners.add(listener);
		}
	}

	/**
	 * 删除 接收需求消息监听
	 * 
	 * @param listener
	 */
	public void removeDemandEventListener(OnDemandEventListener listener) {
		if (listener == null)
			return;
		if (adminEventListeners == null) {
			return;
		}
		synchronized (adminEventListeners) {
			// remove drops only the first occurrence, so a listener added twice needs two
			// removals.
			if (adminEventListeners.contains(listener)) {
				adminEventListeners.remove(listener);
			}
		}
	}

	/**
	 * 分发 接收需求消息监听
	 * 
	 * @param iq
	 */
	public void triggerDemandRecive(DemandIQ iq) {
		try {
			// Every dispatch waits 2.5 seconds on the calling thread before any listener runs.
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		OnDemandEventListener[] listeners = null;
		// Copying under the lock lets a listener add or remove listeners inside onReceive without
		// disturbing this loop.
		synchronized (adminEventListeners) {
			listeners = new OnDemandEventListener[adminEventListeners.size()];
			adminEventListeners.toArray(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onReceive(iq);
		}
	}

	public interface OnDemandEventListener {

		public void onReceive(DemandIQ iq);
	}
	
	
	static {
		/**
		 * 注册自定义IQ
		 */
		ProviderManager pm = ProviderManager.getInstance();
		// The element name and namespace here must match what the server sends, or the filter
		// never sees a DemandIQ.
		pm.addIQProvider("demand", "jabber:iq:demand", new DemandIQProvider());
	}
}
