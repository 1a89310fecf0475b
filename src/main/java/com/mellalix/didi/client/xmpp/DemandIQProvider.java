/*
 * Turns a demand IQ from the XMPP stream into a DemandIQ by walking pull-parser events until the
 * demand end tag. The demand element's attributes set id, action and count; a verify action takes
 * the element's text as content and stops there. Otherwise business, online and offline fill an
 * InStation, other fills an OutStation, and each info element becomes a MerchantDetailBean filed
 * under whichever section flag is open. DemandManager registers this provider in its static block.
 */
package com.mellalix.didi.client.xmpp;

import com.mellalix.didi.client.personal.MerchantDetailBean;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DemandIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The parts are built up front but only attached to iq at their end tags, so a reply
		// without business or other leaves them unset.
		DemandIQ iq = new DemandIQ();
		DemandIQ.InStation instation = new DemandIQ.InStation();
		DemandIQ.OutStation outstation = new DemandIQ.OutStation();
		boolean isparseOnline = false;
		boolean isparseOffline = false;
		boolean isparseOther = false;
		boolean done = false;
		int eventType = parser.getEventType();
		while (!done) {
			String elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (elementName.equals("demand")) {
					iq.setId(parser.getAttributeValue("", "id"));
					iq.setAction(DemandIQ.DemandAction.getAction(parser.getAttributeValue("", "action")));
					iq.setCount(parser.getAttributeValue("", "count"));
					if (iq.getAction() == DemandIQ.DemandAction.ACTION_VERIFY) {
						/**
						 * 实名认证
						 */
						iq.setContent(parser.nextText());
						// This break leaves the whole loop, so nothing after a verify demand's
						// text is read.
						break;
					}
				}
				if ("business".equals(elementName)) {
					// Integer.valueOf throws on a missing or non-numeric attribute, which aborts
					// the whole parse.
					instation.allCount = Integer.valueOf(parser.getAttributeValue("", "all"));
					instation.offlineCount = Integer.valueOf(parser.getAttributeValue("", "offline"));
				}
				if ("online".equals(elementName)) {
					isparseOnline = true;
				}
				if ("offline".equals(elementName)) {
					isparseOffline = true;
				}
				if ("info".equals(elementName)) {
					MerchantDetailBean bean = new MerchantDetailBean();
					bean.setMid(parser.getAttributeValue("", "id"));
					bean.setAddress(parser.getAttributeValue("", "address"));
					bean.setMobile(parser.getAttributeValue("", "phone"));
					bean.setStars(parser.getAttributeValue("", "stars"));
					bean.setPhoto(parser.getAttributeValue("", "logo"));
					bean.setLatitude(parser.getAttributeValue("", "lat"));
					bean.setLongitude(parser.getAttributeValue("", "lon"));
					// nextText moves the parser onto the info end tag, so the loop resumes after
					// that element.
					bean.setBusinessname(parser.nextText());
					// An info outside online, offline or other is built but dropped.
					if (isparseOnline) {
						instation.onlines.add(bean);
					} else if (isparseOffline) {
						instation.offlines.add(bean);
					} else if (isparseOther) {
						outstation.merchants.add(bean);
					}
				}
				if ("other".equals(elementName)) {
					outstation.allCount = Integer.valueOf(parser.getAttributeValue("", "all"));
					isparseOther = true;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("demand".equals(elementName)) {
					break;
				}
				if ("business".equals(elementName)) {
					iq.setInstation(instation);
				}
				if ("online".equals(elementName)) {
					isparseOnline = false;
				}
				if ("offline".equals(elementName)) {
					isparseOffline = false;
				}
				if ("other".equals(elementName)) {
					isparseOther = false;
					iq.setOutstaion(outstation);
				}
			}
			eventType = parser.next();
		}
		return iq;
	}

}
