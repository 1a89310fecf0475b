/*
 * Stand-in for org.jivesoftware.smack.packet.Message of the changed Smack 3.2.1 that the app was
 * built with: the served Message (type, subjects, bodies, thread, language, toXML) plus getTime(),
 * getContentType(), getInfo(), getDemand() and getSystemNode(). Compiled from stubs/java, so it
 * sits on the class path ahead of the served smack jar.
 *
 * The added data travels as child elements of <message>, one element each, all in the namespace
 * "didi:message" (the app's SubMessage writes them when sending; this class reads them back when
 * Smack parses an incoming stanza, through the providers registered below):
 *
 *   <time xmlns="didi:message">2014-05-06 12:00:00</time>                      getTime()
 *   <bodytype xmlns="didi:message" demandid="123">text</bodytype>              getContentType()
 *        text: text | audio | image | location; demandid: the demand id, "" or absent for none
 *   <info xmlns="didi:message" nick="张三" image="http://host/logo.jpg"/>       getInfo()
 *        nick: the sender's nickname (nickName); image: the sender's photo URL (logoUrl)
 *   <demand xmlns="didi:message" id="<did>" action="confirm"/>                 getDemand()
 *        action: confirm | release | resultdemand | verify
 *   <system xmlns="didi:message" type="..."/>                                  getSystemNode()
 *
 * SubMessage's own name for the sender (setFromname) may go out as
 * <fromname xmlns="didi:message">张三</fromname>; nothing here reads it.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class Message extends Packet {

	/** Namespace of the added child elements. */
	public static final String NAMESPACE = "didi:message";

	static {
		// Registered when the class loads, which is before Smack's parser reads the children of
		// the first incoming message (it creates the Message first).
		ChildProvider provider = new ChildProvider();
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider(Time.ELEMENT, NAMESPACE, provider);
		pm.addExtensionProvider(ContentType.ELEMENT, NAMESPACE, provider);
		pm.addExtensionProvider(Info.ELEMENT, NAMESPACE, provider);
		pm.addExtensionProvider(Demand.ELEMENT, NAMESPACE, provider);
		pm.addExtensionProvider(SystemNode.ELEMENT, NAMESPACE, provider);
	}

	private Type type = Type.normal;
	private String thread = null;
	private String language;

	private final List<Subject> subjects = new ArrayList<Subject>();
	private final List<Body> bodies = new ArrayList<Body>();

	public Message() {
	}

	public Message(String to) {
		setTo(to);
	}

	public Message(String to, Type type) {
		setTo(to);
		setType(type);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		if (type == null) {
			throw new IllegalArgumentException("Type cannot be null.");
		}
		this.type = type;
	}

	public String getSubject() {
		return getSubject(null);
	}

	public String getSubject(String language) {
		Subject subject = findSubject(language);
		return subject == null ? null : subject.subject;
	}

	public Collection<Subject> getSubjects() {
		return Collections.unmodifiableCollection(subjects);
	}

	public void setSubject(String subject) {
		if (subject == null) {
			removeSubject("");
			return;
		}
		addSubject(null, subject);
	}

	public Subject addSubject(String language, String subject) {
		language = determineLanguage(language);
		removeSubject(findSubject(language));
		Subject messageSubject = new Subject(language, subject);
		subjects.add(messageSubject);
		return messageSubject;
	}

	public boolean removeSubject(String language) {
		return removeSubject(findSubject(language));
	}

	public boolean removeSubject(Subject subject) {
		if (subject == null) {
			return false;
		}
		return subjects.remove(subject);
	}

	/** The languages of the subjects other than the message's own language. */
	public Collection<String> getSubjectLanguages() {
		Subject defaultSubject = findSubject(null);
		List<String> languages = new ArrayList<String>();
		for (Subject subject : subjects) {
			if (!subject.equals(defaultSubject)) {
				languages.add(subject.language);
			}
		}
		return Collections.unmodifiableCollection(languages);
	}

	public String getBody() {
		return getBody(null);
	}

	public String getBody(String language) {
		Body body = findBody(language);
		return body == null ? null : body.message;
	}

	public Collection<Body> getBodies() {
		return Collections.unmodifiableCollection(bodies);
	}

	public void setBody(String body) {
		if (body == null) {
			removeBody("");
			return;
		}
		addBody(null, body);
	}

	public Body addBody(String language, String body) {
		language = determineLanguage(language);
		removeBody(findBody(language));
		Body messageBody = new Body(language, body);
		bodies.add(messageBody);
		return messageBody;
	}

	public boolean removeBody(String language) {
		return removeBody(findBody(language));
	}

	public boolean removeBody(Body body) {
		if (body == null) {
			return false;
		}
		return bodies.remove(body);
	}

	/** The languages of the bodies other than the message's own language. */
	public Collection<String> getBodyLanguages() {
		Body defaultBody = findBody(null);
		List<String> languages = new ArrayList<String>();
		for (Body body : bodies) {
			if (!body.equals(defaultBody)) {
				languages.add(body.language);
			}
		}
		return Collections.unmodifiableCollection(languages);
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/** Text of the time element, null when the message has none. */
	public String getTime() {
		PacketExtension time = getExtension(Time.ELEMENT, NAMESPACE);
		if (time instanceof Time) {
			return ((Time) time).value;
		}
		return null;
	}

	/**
	 * The bodytype element. A message without one carries plain text, so it reads as TEXT with no
	 * demand id.
	 */
	public ContentType getContentType() {
		PacketExtension contentType = getExtension(ContentType.ELEMENT, NAMESPACE);
		if (contentType instanceof ContentType) {
			return (ContentType) contentType;
		}
		return new ContentType();
	}

	/** The info element; without one both fields are null. */
	public Info getInfo() {
		PacketExtension info = getExtension(Info.ELEMENT, NAMESPACE);
		if (info instanceof Info) {
			return (Info) info;
		}
		return new Info();
	}

	/** The demand element, null when the message is no demand event. */
	public Demand getDemand() {
		PacketExtension demand = getExtension(Demand.ELEMENT, NAMESPACE);
		if (demand instanceof Demand) {
			return (Demand) demand;
		}
		return null;
	}

	/** The system element, null when the message is no system message. */
	public SystemNode getSystemNode() {
		PacketExtension system = getExtension(SystemNode.ELEMENT, NAMESPACE);
		if (system instanceof SystemNode) {
			return (SystemNode) system;
		}
		return null;
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<message");
		if (getXmlns() != null) {
			buf.append(" xmlns=\"").append(getXmlns()).append("\"");
		}
		if (language != null) {
			buf.append(" xml:lang=\"").append(language).append("\"");
		}
		if (getPacketID() != null) {
			buf.append(" id=\"").append(getPacketID()).append("\"");
		}
		if (getTo() != null) {
			buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
		}
		if (getFrom() != null) {
			buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
		}
		if (type != Type.normal) {
			buf.append(" type=\"").append(type).append("\"");
		}
		buf.append(">");
		// The subject and body in the message's own language go without xml:lang.
		Subject defaultSubject = findSubject(null);
		if (defaultSubject != null) {
			buf.append("<subject>").append(StringUtils.escapeForXML(defaultSubject.subject)).append("</subject>");
		}
		for (Subject subject : subjects) {
			if (subject.equals(defaultSubject)) {
				continue;
			}
			buf.append("<subject xml:lang=\"").append(subject.language).append("\">");
			buf.append(StringUtils.escapeForXML(subject.subject)).append("</subject>");
		}
		Body defaultBody = findBody(null);
		if (defaultBody != null) {
			buf.append("<body>").append(StringUtils.escapeForXML(defaultBody.message)).append("</body>");
		}
		for (Body body : bodies) {
			if (body.equals(defaultBody)) {
				continue;
			}
			buf.append("<body xml:lang=\"").append(body.language).append("\">");
			buf.append(StringUtils.escapeForXML(body.message)).append("</body>");
		}
		if (thread != null) {
			buf.append("<thread>").append(thread).append("</thread>");
		}
		if (type == Type.error) {
			XMPPError error = getError();
			if (error != null) {
				buf.append(error.toXML());
			}
		}
		buf.append(getExtensionsXML());
		buf.append("</message>");
		return buf.toString();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Message message = (Message) o;
		if (!super.equals(message)) {
			return false;
		}
		if (!new HashSet<Body>(bodies).equals(new HashSet<Body>(message.bodies))) {
			return false;
		}
		if (!new HashSet<Subject>(subjects).equals(new HashSet<Subject>(message.subjects))) {
			return false;
		}
		if (language != null ? !language.equals(message.language) : message.language != null) {
			return false;
		}
		if (thread != null ? !thread.equals(message.thread) : message.thread != null) {
			return false;
		}
		return type == message.type;
	}

	public int hashCode() {
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + new HashSet<Subject>(subjects).hashCode();
		result = 31 * result + (thread != null ? thread.hashCode() : 0);
		result = 31 * result + (language != null ? language.hashCode() : 0);
		result = 31 * result + new HashSet<Body>(bodies).hashCode();
		return result;
	}

	/**
	 * "" means the message's own language; null means the message's language, or the default
	 * language when the message has none.
	 */
	private String determineLanguage(String language) {
		if ("".equals(language)) {
			language = null;
		}
		if (language == null && this.language != null) {
			return this.language;
		}
		if (language == null) {
			return getDefaultLanguage();
		}
		return language;
	}

	private Subject findSubject(String language) {
		language = determineLanguage(language);
		for (Subject subject : subjects) {
			if (language.equals(subject.language)) {
				return subject;
			}
		}
		return null;
	}

	private Body findBody(String language) {
		language = determineLanguage(language);
		for (Body body : bodies) {
			if (language.equals(body.language)) {
				return body;
			}
		}
		return null;
	}

	public static class Subject {
		private String subject;
		private String language;

		private Subject(String language, String subject) {
			if (language == null) {
				throw new NullPointerException("Language cannot be null.");
			}
			if (subject == null) {
				throw new NullPointerException("Subject cannot be null.");
			}
			this.language = language;
			this.subject = subject;
		}

		public String getLanguage() {
			return language;
		}

		public String getSubject() {
			return subject;
		}

		public int hashCode() {
			return 31 * language.hashCode() + subject.hashCode();
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			Subject other = (Subject) obj;
			return language.equals(other.language) && subject.equals(other.subject);
		}
	}

	public static class Body {
		private String message;
		private String language;

		private Body(String language, String message) {
			if (language == null) {
				throw new NullPointerException("Language cannot be null.");
			}
			if (message == null) {
				throw new NullPointerException("Message cannot be null.");
			}
			this.language = language;
			this.message = message;
		}

		public String getLanguage() {
			return language;
		}

		public String getMessage() {
			return message;
		}

		public int hashCode() {
			return 31 * language.hashCode() + message.hashCode();
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			Body other = (Body) obj;
			return language.equals(other.language) && message.equals(other.message);
		}
	}

	public enum Type {
		normal, chat, groupchat, headline, error;

		/** The type attribute's value; absent or unknown means normal. */
		public static Type fromString(String name) {
			try {
				return Type.valueOf(name);
			} catch (Exception e) {
				return normal;
			}
		}
	}

	/** <time xmlns="didi:message">...</time> */
	public static class Time implements PacketExtension {
		static final String ELEMENT = "time";
		public String value;

		public String getElementName() {
			return ELEMENT;
		}

		public String getNamespace() {
			return NAMESPACE;
		}

		public String toXML() {
			return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">"
					+ (value == null ? "" : StringUtils.escapeForXML(value)) + "</" + ELEMENT + ">";
		}
	}

	/** <bodytype xmlns="didi:message" demandid="...">text|audio|image|location</bodytype> */
	public static class ContentType implements PacketExtension {
		static final String ELEMENT = "bodytype";

		public enum ContentTypeEnum {
			TEXT("text"), AUDIO("audio"), IMAGE("image"), LOCATION("location");

			private final String value;

			ContentTypeEnum(String value) {
				this.value = value;
			}

			public String toString() {
				return value;
			}

			/** Unknown or absent values read as TEXT, since the body is then shown as it is. */
			public static ContentTypeEnum fromString(String value) {
				for (ContentTypeEnum type : values()) {
					if (type.value.equals(value)) {
						return type;
					}
				}
				return TEXT;
			}
		}

		public ContentTypeEnum type = ContentTypeEnum.TEXT;
		public String demandId;

		public String getElementName() {
			return ELEMENT;
		}

		public String getNamespace() {
			return NAMESPACE;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
			if (demandId != null) {
				buf.append(" demandid=\"").append(StringUtils.escapeForXML(demandId)).append("\"");
			}
			buf.append(">").append(type).append("</").append(ELEMENT).append(">");
			return buf.toString();
		}
	}

	/** <info xmlns="didi:message" nick="..." image="..."/> */
	public static class Info implements PacketExtension {
		static final String ELEMENT = "info";
		public String nickName;
		public String logoUrl;

		public String getElementName() {
			return ELEMENT;
		}

		public String getNamespace() {
			return NAMESPACE;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
			if (nickName != null) {
				buf.append(" nick=\"").append(StringUtils.escapeForXML(nickName)).append("\"");
			}
			if (logoUrl != null) {
				buf.append(" image=\"").append(StringUtils.escapeForXML(logoUrl)).append("\"");
			}
			buf.append("/>");
			return buf.toString();
		}
	}

	/** <demand xmlns="didi:message" id="..." action="confirm|release|resultdemand|verify"/> */
	public static class Demand implements PacketExtension {
		static final String ELEMENT = "demand";

		public enum DemandMessageAction {
			ACTION_CONFIRM("confirm"), ACTION_RELEASE("release"), ACTION_RESULTDEMAND("resultdemand"), ACTION_VERIFY(
					"verify");

			private final String value;

			DemandMessageAction(String value) {
				this.value = value;
			}

			public String toString() {
				return value;
			}

			/** null for an absent or unknown action. */
			public static DemandMessageAction fromString(String value) {
				for (DemandMessageAction action : values()) {
					if (action.value.equals(value)) {
						return action;
					}
				}
				return null;
			}
		}

		private String id;
		private DemandMessageAction action;

		public String getId() {
			return id;
		}

		public DemandMessageAction getAction() {
			return action;
		}

		public String getElementName() {
			return ELEMENT;
		}

		public String getNamespace() {
			return NAMESPACE;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
			if (id != null) {
				buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
			}
			if (action != null) {
				buf.append(" action=\"").append(action).append("\"");
			}
			buf.append("/>");
			return buf.toString();
		}
	}

	/** <system xmlns="didi:message" type="..."/> */
	public static class SystemNode implements PacketExtension {
		static final String ELEMENT = "system";
		public String type;

		public String getElementName() {
			return ELEMENT;
		}

		public String getNamespace() {
			return NAMESPACE;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
			if (type != null) {
				buf.append(" type=\"").append(StringUtils.escapeForXML(type)).append("\"");
			}
			buf.append("/>");
			return buf.toString();
		}
	}

	/**
	 * Reads the five child elements. The parser stands on the element's start tag and is left on
	 * its end tag.
	 */
	private static class ChildProvider implements PacketExtensionProvider {

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			String name = parser.getName();
			if (Time.ELEMENT.equals(name)) {
				Time time = new Time();
				time.value = parser.nextText();
				return time;
			}
			if (ContentType.ELEMENT.equals(name)) {
				ContentType contentType = new ContentType();
				contentType.demandId = parser.getAttributeValue("", "demandid");
				contentType.type = ContentType.ContentTypeEnum.fromString(parser.nextText().trim());
				return contentType;
			}
			PacketExtension extension;
			if (Info.ELEMENT.equals(name)) {
				Info info = new Info();
				info.nickName = parser.getAttributeValue("", "nick");
				info.logoUrl = parser.getAttributeValue("", "image");
				extension = info;
			} else if (Demand.ELEMENT.equals(name)) {
				Demand demand = new Demand();
				demand.id = parser.getAttributeValue("", "id");
				demand.action = Demand.DemandMessageAction.fromString(parser.getAttributeValue("", "action"));
				extension = demand;
			} else {
				SystemNode system = new SystemNode();
				system.type = parser.getAttributeValue("", "type");
				extension = system;
			}
			// Skips anything inside the element, up to its own end tag.
			int depth = parser.getDepth();
			while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				parser.next();
			}
			return extension;
		}
	}
}
