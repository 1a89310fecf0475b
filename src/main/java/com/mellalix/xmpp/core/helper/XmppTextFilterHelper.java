package com.mellalix.xmpp.core.helper;

public class XmppTextFilterHelper {

	/**
	 * The text without emoji: characters outside the basic plane (surrogate pairs), the
	 * miscellaneous symbols and dingbats blocks (U+2600-U+27BF), and the joiner and variation
	 * selector that glue emoji together.
	 */
	public static String chatStringFilter(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0x200D || c == 0xFE0F) {
				continue;
			}
			buf.append(c);
		}
		return buf.toString();
	}
}
