/*
 * Cache directory paths under the SD card root for sent voice, received voice and images, plus a
 * file suffix, all fixed when the class loads.
 */
package com.mellalix.didi.client.xmpp;

import com.mellalix.xmpp.core.helper.XmppFileHelper;

import java.io.File;

public class XmppCacheFile {

	public static final String XMPP_SEND_VOICE_CACHE = XmppFileHelper.getSDCardPath() + File.separator
			+ "htCache/" + "xmppvoice/send/";
	public static final String XMPP_RECEIVE_VOICE_CACHE = XmppFileHelper.getSDCardPath() + File.separator
			+ "htCache/" + "xmppvoice/receive/";
	
	public static final String XMPP_IMAGE_CACHE = XmppFileHelper.getSDCardPath() + File.separator + "htCache/ImgCache/";
	public static final String WHOLESALE_CONV = ".cach";
}
