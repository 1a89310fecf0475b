package com.normetix.api;

import android.text.TextUtils;

public class SipUri {

	/**
	 * Parts of a contact such as "1001", "1001@host", "sip:1001@host;transport=udp" or
	 * "\"Name\" <sip:1001@host>". Empty strings for the parts not given.
	 */
	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String userName = "";
		public String domain = "";
		public String scheme = "";

		/** scheme:user@domain, with the quoted display name in front if asked and known. */
		public String toString(boolean includeDisplayName) {
			StringBuilder sb = new StringBuilder();
			boolean display = includeDisplayName && !TextUtils.isEmpty(displayName);
			if (display) {
				sb.append('"').append(displayName).append("\" <");
			}
			sb.append(scheme).append(':');
			if (!TextUtils.isEmpty(userName)) {
				sb.append(userName).append('@');
			}
			sb.append(domain);
			if (display) {
				sb.append('>');
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			return toString(true);
		}
	}

	public static ParsedSipContactInfos parseSipContact(String contact) {
		ParsedSipContactInfos parsed = new ParsedSipContactInfos();
		if (contact == null) {
			return parsed;
		}
		String uri = contact.trim();
		int open = uri.indexOf('<');
		int close = uri.indexOf('>', open + 1);
		if (open >= 0 && close > open) {
			parsed.displayName = uri.substring(0, open).trim().replace("\"", "");
			uri = uri.substring(open + 1, close);
		}
		int at = uri.lastIndexOf('@');
		int colon = uri.indexOf(':');
		if (colon > 0 && (at < 0 || colon < at) && uri.substring(0, colon).matches("[A-Za-z]+")) {
			parsed.scheme = uri.substring(0, colon);
			uri = uri.substring(colon + 1);
			at = uri.lastIndexOf('@');
		}
		if (at >= 0) {
			parsed.userName = uri.substring(0, at);
			parsed.domain = uri.substring(at + 1);
		} else if (TextUtils.isEmpty(parsed.scheme)) {
			parsed.userName = uri;
		} else {
			parsed.domain = uri;
		}
		// URI parameters after the host are dropped; a ';' before the '@' belongs to the user part.
		int params = parsed.domain.indexOf(';');
		if (params >= 0) {
			parsed.domain = parsed.domain.substring(0, params);
		}
		return parsed;
	}

	/** The user part of a contact (the number that was dialled), or the contact itself if it has none. */
	public static String getDisplayedSimpleContact(String remoteContact) {
		String userName = parseSipContact(remoteContact).userName;
		return TextUtils.isEmpty(userName) ? remoteContact : userName;
	}
}
