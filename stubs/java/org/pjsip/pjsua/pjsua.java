/*
 * Stand-in for org.pjsip.pjsua.pjsua, the Java binding of pjsip's native SIP stack, which no
 * registry serves (a native library driving a device). Nothing goes on the network: the stack keeps
 * its accounts and calls in memory and tells the app of every change through the Callback given to
 * init(), on the thread whose call made the change.
 *  - Registration: acc_add registers the account at once; acc_set_registration renews (1) or ends
 *    (0) it. The registrar accepts an account that has a user name and a password (200, renewed by
 *    the stack before it runs out) and answers 401 otherwise.
 *  - Calls: at most MAX_CALLS at a time; a call's id is the lowest free slot. The app places
 *    (call_make_call), answers (call_answer2: 1xx rings, 2xx connects, 3xx and up refuses), ends
 *    (call_hangup), holds, transfers and sends DTMF on its calls.
 *  - The far side is played by a run: far_call rings the app from a number, far_find gives the live
 *    call with a number, far_ring and far_answer answer a call the app placed, far_end ends any
 *    call (for a call not yet connected, with the SIP code given), far_dtmf gives the digits the far
 *    side heard.
 *  - Media: the audio codecs of this build with the priorities the app sets; no video. No sound
 *    flows, so a recorder writes a WAV file without samples.
 */
package org.pjsip.pjsua;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class pjsua {
	public static final int MAX_CALLS = 4;
	private static final int MAX_ACCOUNTS = 8;

	private static final int PJ_EINVAL = 70004;
	private static final int PJ_ENOTFOUND = 70006;
	private static final int PJ_ETOOMANY = 70010;
	private static final int PJ_ENOTSUP = 70012;
	private static final int PJ_EINVALIDOP = 70013;

	private static final int CALLING = 1, INCOMING = 2, EARLY = 3, CONFIRMED = 5, DISCONNECTED = 6;

	private static final String[] AUDIO_CODECS = { "PCMU/8000/1", "PCMA/8000/1", "GSM/8000/1", "speex/8000/1",
			"speex/16000/1", "G722/16000/1", "G729/8000/1", "iLBC/8000/1", "SILK/8000/1", "SILK/16000/1" };
	private static final String[] VIDEO_CODECS = {};

	private static class Account {
		String id, regUri, username, password;
		int regTimeout;
		int status;
		long registeredAt;
	}

	private static class Call {
		int accId, role, state, mediaStatus;
		String remote, lastStatusText = "";
		StringBuilder dtmf = new StringBuilder();
		List<String> headers = new ArrayList<String>();
	}

	/** 0 nothing, 1 created, 2 initialised, 3 started. */
	private static int stage;
	private static Callback callback;
	private static final Account[] accounts = new Account[MAX_ACCOUNTS];
	private static final Call[] calls = new Call[MAX_CALLS];
	private static final Map<String, Integer> codecPriorities = new HashMap<String, Integer>();
	private static final Map<String, Integer> codecFramesPerPacket = new HashMap<String, Integer>();
	private static final List<File> recorders = new ArrayList<File>();
	private static final Map<Integer, Integer> confLinks = new HashMap<Integer, Integer>();

	// ---- life of the stack

	public static synchronized int create() {
		if (stage != 0)
			return PJ_EINVALIDOP;
		stage = 1;
		for (String codec : AUDIO_CODECS)
			codecPriorities.put(codec, 128);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int init(Callback cb) {
		if (stage != 1)
			return PJ_EINVALIDOP;
		callback = cb;
		stage = 2;
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int start() {
		if (stage != 2)
			return PJ_EINVALIDOP;
		stage = 3;
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** Drops every account, call, recorder and setting without telling the app. */
	public static synchronized int destroy() {
		stage = 0;
		callback = null;
		java.util.Arrays.fill(accounts, null);
		java.util.Arrays.fill(calls, null);
		codecPriorities.clear();
		codecFramesPerPacket.clear();
		recorders.clear();
		confLinks.clear();
		return pjsuaConstants.PJ_SUCCESS;
	}

	// ---- accounts

	public static synchronized int acc_add(pjsua_acc_config cfg, int is_default, int[] p_acc_id) {
		if (stage != 3)
			return PJ_EINVALIDOP;
		for (int i = 0; i < MAX_ACCOUNTS; i++) {
			if (accounts[i] == null) {
				Account acc = new Account();
				acc.id = cfg.id;
				acc.regUri = cfg.reg_uri;
				acc.username = cfg.username;
				acc.password = cfg.password;
				acc.regTimeout = cfg.reg_timeout;
				accounts[i] = acc;
				p_acc_id[0] = i;
				if (acc.regUri.length() > 0)
					register(i, true);
				return pjsuaConstants.PJ_SUCCESS;
			}
		}
		return PJ_ETOOMANY;
	}

	public static synchronized int acc_del(int acc_id) {
		if (account(acc_id) == null)
			return PJ_EINVAL;
		accounts[acc_id] = null;
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int acc_set_registration(int acc_id, int renew) {
		if (account(acc_id) == null)
			return PJ_EINVAL;
		register(acc_id, renew != 0);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int acc_get_info(int acc_id, pjsua_acc_info info) {
		Account acc = account(acc_id);
		if (acc == null)
			return PJ_EINVAL;
		info.status = acc.status;
		// The stack renews a registration before it runs out, so only the current term counts down.
		info.expires = acc.registeredAt == 0 ? 0
				: acc.regTimeout - (int) ((System.currentTimeMillis() - acc.registeredAt) / 1000 % acc.regTimeout);
		return pjsuaConstants.PJ_SUCCESS;
	}

	private static Account account(int acc_id) {
		return acc_id >= 0 && acc_id < MAX_ACCOUNTS ? accounts[acc_id] : null;
	}

	private static void register(int acc_id, boolean renew) {
		Account acc = accounts[acc_id];
		boolean accepted = !renew || (acc.username.length() > 0 && acc.password.length() > 0);
		acc.status = accepted ? 200 : 401;
		acc.registeredAt = renew && accepted ? System.currentTimeMillis() : 0;
		if (callback != null)
			callback.on_reg_state(acc_id);
	}

	// ---- calls, the app's side

	public static synchronized int call_make_call(int acc_id, pj_str_t dst_uri, pjsua_call_setting opt, byte[] user_data,
			pjsua_msg_data msg_data, int[] p_call_id) {
		if (stage != 3 || account(acc_id) == null || verify_sip_url(dst_uri.getPtr()) != 0)
			return PJ_EINVAL;
		int id = freeCallSlot();
		if (id < 0)
			return PJ_ETOOMANY;
		Call call = new Call();
		call.accId = acc_id;
		call.role = 0;
		call.remote = "<" + dst_uri.getPtr() + ">";
		call.state = CALLING;
		call.lastStatusText = reason(100);
		if (msg_data != null)
			call.headers.addAll(msg_data.headers);
		calls[id] = call;
		p_call_id[0] = id;
		callState(id);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int call_answer2(int call_id, pjsua_call_setting opt, int code, pj_str_t reason, pjsua_msg_data msg_data) {
		Call call = call(call_id);
		if (call == null || call.role != 1 || (call.state != INCOMING && call.state != EARLY))
			return PJ_EINVALIDOP;
		if (code < 200) {
			call.state = EARLY;
			call.lastStatusText = reason != null ? reason.getPtr() : reason(code);
			callState(call_id);
		} else if (code < 300) {
			connect(call_id, code);
		} else {
			disconnect(call_id, reason != null ? reason.getPtr() : reason(code));
		}
		return pjsuaConstants.PJ_SUCCESS;
	}

	/**
	 * Code 0 lets the stack choose: a connected call is ended with BYE, an unanswered call the app
	 * placed is cancelled (487), an unanswered incoming one declined (603).
	 */
	public static synchronized int call_hangup(int call_id, int code, pj_str_t reason, pjsua_msg_data msg_data) {
		Call call = call(call_id);
		if (call == null || call.state == DISCONNECTED)
			return PJ_EINVALIDOP;
		if (call.state == CONFIRMED)
			disconnect(call_id, "Normal call clearing");
		else if (call.role == 0)
			disconnect(call_id, reason(487));
		else
			disconnect(call_id, reason != null ? reason.getPtr() : reason(code == 0 ? 603 : code));
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** The far side accepts the transfer and leaves this call. */
	public static synchronized int call_xfer(int call_id, pj_str_t dest, pjsua_msg_data msg_data) {
		Call call = call(call_id);
		if (call == null || call.state != CONFIRMED || verify_sip_url(dest.getPtr()) != 0)
			return PJ_EINVALIDOP;
		disconnect(call_id, "Normal call clearing");
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** The two far sides are joined to each other; both calls end here. */
	public static synchronized int call_xfer_replaces(int call_id, int dest_call_id, int options, pjsua_msg_data msg_data) {
		Call call = call(call_id), other = call(dest_call_id);
		if (call == null || other == null || call.state != CONFIRMED || other.state != CONFIRMED)
			return PJ_EINVALIDOP;
		disconnect(call_id, "Normal call clearing");
		disconnect(dest_call_id, "Normal call clearing");
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int call_set_hold(int call_id, pjsua_msg_data msg_data) {
		Call call = call(call_id);
		if (call == null || call.state != CONFIRMED)
			return PJ_EINVALIDOP;
		call.mediaStatus = 2;
		mediaState(call_id);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int call_reinvite(int call_id, int options, pjsua_msg_data msg_data) {
		Call call = call(call_id);
		if (call == null || call.state != CONFIRMED)
			return PJ_EINVALIDOP;
		if ((options & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0) {
			call.mediaStatus = 1;
			mediaState(call_id);
		}
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** This build has no video. */
	public static synchronized int call_set_vid_strm(int call_id, pjsua_call_vid_strm_op op, Object param) {
		return call(call_id) == null ? PJ_EINVAL : PJ_ENOTSUP;
	}

	public static synchronized int call_dial_dtmf(int call_id, pj_str_t digits) {
		Call call = call(call_id);
		if (call == null || call.state != CONFIRMED)
			return PJ_EINVALIDOP;
		call.dtmf.append(digits.getPtr());
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int call_get_info(int call_id, pjsua_call_info info) {
		Call call = call(call_id);
		if (call == null)
			return PJ_EINVAL;
		info.acc_id = call.accId;
		info.state = call.state;
		info.role = call.role;
		info.remote_info = call.remote;
		info.last_status_text = call.lastStatusText;
		info.media_status = call.mediaStatus;
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** A registered account's message is taken by the registrar. */
	public static synchronized int im_send(int acc_id, pj_str_t to, pj_str_t mime_type, pj_str_t content, pjsua_msg_data msg_data,
			byte[] user_data) {
		Account acc = account(acc_id);
		if (acc == null || acc.registeredAt == 0 || verify_sip_url(to.getPtr()) != 0)
			return PJ_EINVALIDOP;
		return pjsuaConstants.PJ_SUCCESS;
	}

	private static Call call(int call_id) {
		return call_id >= 0 && call_id < MAX_CALLS ? calls[call_id] : null;
	}

	/** A slot is free when empty or when its call has ended. */
	private static int freeCallSlot() {
		for (int i = 0; i < MAX_CALLS; i++) {
			if (calls[i] == null || calls[i].state == DISCONNECTED)
				return i;
		}
		return -1;
	}

	private static void connect(int call_id, int code) {
		Call call = calls[call_id];
		call.state = CONFIRMED;
		call.lastStatusText = reason(code);
		call.mediaStatus = 1;
		callState(call_id);
		mediaState(call_id);
	}

	private static void disconnect(int call_id, String text) {
		Call call = calls[call_id];
		call.state = DISCONNECTED;
		call.lastStatusText = text;
		call.mediaStatus = 0;
		callState(call_id);
	}

	private static void callState(int call_id) {
		if (callback == null)
			return;
		if (calls[call_id].state == INCOMING)
			callback.on_incoming_call(calls[call_id].accId, call_id);
		else
			callback.on_call_state(call_id);
	}

	private static void mediaState(int call_id) {
		if (callback != null)
			callback.on_call_media_state(call_id);
	}

	private static String reason(int code) {
		switch (code) {
		case 100: return "Trying";
		case 180: return "Ringing";
		case 183: return "Session Progress";
		case 200: return "OK";
		case 401: return "Unauthorized";
		case 404: return "Not Found";
		case 408: return "Request Timeout";
		case 480: return "Temporarily Unavailable";
		case 486: return "Busy Here";
		case 487: return "Request Terminated";
		case 603: return "Decline";
		default: return "Status " + code;
		}
	}

	// ---- calls, the far side (for a run)

	/** The far side calls the app's account from number; -1 unless the account is registered. */
	public static synchronized int far_call(int acc_id, String number) {
		Account acc = account(acc_id);
		int id = freeCallSlot();
		if (stage != 3 || acc == null || acc.registeredAt == 0 || id < 0)
			return -1;
		Call call = new Call();
		call.accId = acc_id;
		call.role = 1;
		call.remote = "<sip:" + number + "@" + acc.regUri.replaceFirst("^sips?:", "").replaceFirst(":\\d+$", "") + ">";
		call.state = INCOMING;
		calls[id] = call;
		callState(id);
		return id;
	}

	/** The live call with this number, or -1. */
	public static synchronized int far_find(String number) {
		for (int i = 0; i < MAX_CALLS; i++) {
			if (calls[i] != null && calls[i].state != DISCONNECTED && calls[i].remote.matches("<sips?:" + java.util.regex.Pattern.quote(number) + "@.*"))
				return i;
		}
		return -1;
	}

	public static synchronized int far_ring(int call_id) {
		Call call = call(call_id);
		if (call == null || call.role != 0 || call.state != CALLING)
			return PJ_EINVALIDOP;
		call.state = EARLY;
		call.lastStatusText = reason(180);
		callState(call_id);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int far_answer(int call_id) {
		Call call = call(call_id);
		if (call == null || call.role != 0 || (call.state != CALLING && call.state != EARLY))
			return PJ_EINVALIDOP;
		connect(call_id, 200);
		return pjsuaConstants.PJ_SUCCESS;
	}

	/**
	 * A connected call is ended with BYE. A call the app placed and that is not connected yet gets
	 * code as the final answer (486 busy, 404 not found, 603 declined ...); an incoming one not yet
	 * answered is cancelled by the caller (487).
	 */
	public static synchronized int far_end(int call_id, int code) {
		Call call = call(call_id);
		if (call == null || call.state == DISCONNECTED)
			return PJ_EINVALIDOP;
		if (call.state == CONFIRMED)
			disconnect(call_id, "Normal call clearing");
		else if (call.role == 0)
			disconnect(call_id, reason(code));
		else
			disconnect(call_id, reason(487));
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** The DTMF digits the far side of the call has heard. */
	public static synchronized String far_dtmf(int call_id) {
		Call call = call(call_id);
		return call == null ? "" : call.dtmf.toString();
	}

	// ---- requests and strings

	public static pj_str_t pj_str_copy(String str) {
		return new pj_str_t(str);
	}

	public static pj_pool_t pool_create(String name, long initial_size, long increment_size) {
		return new pj_pool_t();
	}

	public static void pj_pool_release(pj_pool_t pool) {
	}

	public static void msg_data_init(pjsua_msg_data msg_data) {
		msg_data.headers.clear();
	}

	public static synchronized int normetix_init_acc_msg_data(pj_pool_t pool, int acc_id, pjsua_msg_data msg_data) {
		return account(acc_id) == null ? PJ_EINVAL : pjsuaConstants.PJ_SUCCESS;
	}

	/** Only extension headers ("X-...") may be added. */
	public static int normetix_msg_data_add_string_hdr(pj_pool_t pool, pjsua_msg_data msg_data, pj_str_t name, pj_str_t value) {
		if (!name.getPtr().regionMatches(true, 0, "X-", 0, 2))
			return PJ_EINVAL;
		msg_data.headers.add(name.getPtr() + ": " + value.getPtr());
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static void call_setting_default(pjsua_call_setting opt) {
		opt.aud_cnt = 1;
		opt.vid_cnt = 0;
		opt.flag = 0;
	}

	/** 0 for a sip:/sips: URI with a host. */
	public static int verify_sip_url(String url) {
		return url != null && url.matches("sips?:([^@\\s]+@)?[^@\\s:;]+(:\\d+)?(;\\S*)?") ? 0 : PJ_EINVAL;
	}

	// ---- codecs

	public static int codecs_get_nbr() {
		return AUDIO_CODECS.length;
	}

	public static pj_str_t codecs_get_id(int index) {
		return new pj_str_t(AUDIO_CODECS[index]);
	}

	public static int codecs_vid_get_nbr() {
		return VIDEO_CODECS.length;
	}

	public static pj_str_t codecs_vid_get_id(int index) {
		return new pj_str_t(VIDEO_CODECS[index]);
	}

	public static synchronized int codec_set_priority(pj_str_t codec_id, short priority) {
		if (!codecPriorities.containsKey(codec_id.getPtr()))
			return PJ_ENOTFOUND;
		codecPriorities.put(codec_id.getPtr(), (int) priority);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static int vid_codec_set_priority(pj_str_t codec_id, short priority) {
		return PJ_ENOTFOUND;
	}

	public static synchronized int codec_set_frames_per_packet(pj_str_t codec_id, int frames_per_packet) {
		if (!codecPriorities.containsKey(codec_id.getPtr()))
			return PJ_ENOTFOUND;
		codecFramesPerPacket.put(codec_id.getPtr(), frames_per_packet);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static int codec_h264_set_profile(int profile, int level, int width, int height, int fps, int bitrate, long options) {
		return PJ_ENOTFOUND;
	}

	// ---- recording (port 0 is the microphone, 1 + call id a call, 1 + MAX_CALLS + id a recorder)

	public static synchronized int recorder_create(pj_str_t filename, int[] p_id) {
		File file = new File(filename.getPtr());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(wavHeader());
		} catch (IOException e) {
			return PJ_EINVAL;
		}
		recorders.add(file);
		p_id[0] = recorders.size() - 1;
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static int recorder_get_conf_port(int id) {
		return 1 + MAX_CALLS + id;
	}

	public static int call_get_conf_port(int call_id) {
		return 1 + call_id;
	}

	public static synchronized int conf_connect(int source, int sink) {
		if (source < 0 || source > MAX_CALLS || sink <= MAX_CALLS || sink - 1 - MAX_CALLS >= recorders.size())
			return PJ_EINVAL;
		confLinks.put(source, sink);
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** Closes the file; no sound reached it, so it holds no samples. */
	public static synchronized int recorder_destroy(int id) {
		if (id < 0 || id >= recorders.size() || recorders.get(id) == null)
			return PJ_EINVAL;
		recorders.set(id, null);
		confLinks.values().removeAll(java.util.Collections.singleton(recorder_get_conf_port(id)));
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** RIFF header of an empty 8 kHz mono 16-bit PCM file. */
	private static byte[] wavHeader() {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(0);
		return b.array();
	}
}
