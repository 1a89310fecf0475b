/*
 * SAX handler that builds one DidiXmppGroup: the group element gives action, name and id, an item
 * element opens a new user list, and each user element adds a GroupUser with its id attribute and
 * trimmed text as name. Text under description becomes the group description. Call getGroup after
 * parsing; startDocument replaces any earlier group.
 */
package com.mellalix.didi.client.xmpp;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GroupParserHandler extends DefaultHandler {

	private DidiXmppGroup group = null;
	private List<DidiXmppGroup.GroupUser> groupUsers = null;
	private DidiXmppGroup.GroupUser groupUser = null;
	private String tarName;
	private StringBuilder text = new StringBuilder();

	public DidiXmppGroup getGroup() {
		return group;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		group = new DidiXmppGroup();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Matching uses localName, so the parser must be namespace-aware for these names to be
		// filled in.
		if (localName.equals("group")) {
			group.setAction(attributes.getValue("action"));
			group.setName(attributes.getValue("name"));
			group.setNumber(attributes.getValue("id"));
		}
		if (localName.equals("item")) {
			// A second item element starts a new list, which replaces the first at its end tag.
			groupUsers = new ArrayList<DidiXmppGroup.GroupUser>();
		}
		if (localName.equals("user")) {
			groupUser = new DidiXmppGroup.GroupUser();
			groupUser.setId(attributes.getValue("id"));
		}
		tarName = localName;
		// Clearing text here and tarName at each end tag keeps one element's text out of the next
		// and ignores text after a child closes.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (tarName != null) {
			// Text may come in several chunks, so it accumulates and the setter is called again
			// with the whole trimmed text; the last call holds the full value.
			text.append(ch, start, length);
			String data = text.toString();
			data=data.trim();
			if (tarName.equals("description")) {
				group.setDescription(data);
			} else if (tarName.equals("user")) {
				groupUser.setName(data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("item")) {
			group.setUserList(groupUsers);
		}
		if (localName.equals("user")) {
			// user elements must sit inside an item, since groupUsers is only created there.
			groupUsers.add(groupUser);
			groupUser = null;
		}	
		tarName=null;
	}

}
