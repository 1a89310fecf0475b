package com.mellalix.didi.client.xmpp;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天消息: a chat message with the app's own data, which goes out as child elements of the
 * message in the namespace didi:message (see Message): the send time, the body type with the
 * demand id, the sender's nickname and photo, and the sender's name.
 */
public class SubMessage extends Message {

	/** contenttype: text, image or audio; demandid: the demand the message belongs to ("" none). */
	public static class BodyType {
		public String contenttype;
		public String demandid;
	}

	/** imageInfo: the sender's photo URL; nickInfo: the sender's nickname. */
	public static class InfoNode {
		public String imageInfo;
		public String nickInfo;
	}

	public void setTime(String time) {
		Message.Time node = new Message.Time();
		node.value = time;
		replace(node);
	}

	public void setBodyType(BodyType bodyType) {
		Message.ContentType node = new Message.ContentType();
		node.type = Message.ContentType.ContentTypeEnum.fromString(bodyType.contenttype);
		node.demandId = bodyType.demandid;
		replace(node);
	}

	public void setInfoNode(InfoNode infoNode) {
		Message.Info node = new Message.Info();
		node.nickName = infoNode.nickInfo;
		node.logoUrl = infoNode.imageInfo;
		replace(node);
	}

	/** <fromname xmlns="didi:message">name</fromname> */
	public void setFromname(final String fromname) {
		replace(new PacketExtension() {

			@Override
			public String getElementName() {
				return "fromname";
			}

			@Override
			public String getNamespace() {
				return NAMESPACE;
			}

			@Override
			public String toXML() {
				return "<fromname xmlns=\"" + NAMESPACE + "\">"
						+ (fromname == null ? "" : StringUtils.escapeForXML(fromname)) + "</fromname>";
			}
		});
	}

	/** A second call of a setter replaces the element the first one added. */
	private void replace(PacketExtension node) {
		PacketExtension old = getExtension(node.getElementName(), node.getNamespace());
		if (old != null) {
			removeExtension(old);
		}
		addExtension(node);
	}
}
